/*
 * Base for byte generators: subclasses supply entropy intake and single bytes, and the shared
 * methods build byte arrays and big numbers from repeated nextByte calls.
 */
package crypto;

import app.math.BigNum;

public abstract class RandomSource {

  public abstract void addEntropy (byte[] h);

  public abstract byte nextByte ();

  public synchronized byte[] nextBytes (byte[] b) {
    // Fills the given array in place and returns that same array.
    for (int idx = 0; idx < b.length; idx++)
      b[idx] = nextByte ();

    return (b);
  }

  /* No estimate of seed bits by default */

  public int getSeedBits () {

    return (0);
  }

  public synchronized BigNum nextBigInteger (int bits) {

    BigNum num = new BigNum (0);

    // Runs ceil(bits / 8) times: bits 12 gives (11 / 8) + 1 = 2 iterations.
    for (int bit = 0; bit < ((bits - 1) / 8) + 1; bit++) {

      num.shiftLeft (8);

      nextByte ();

      num.add (new BigNum (nextByte () & 0xff));
    }
    
    return (num);
  }
}
