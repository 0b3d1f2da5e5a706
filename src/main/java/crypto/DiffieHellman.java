package crypto;

import app.math.BigNum;
import app.math.PrimeUtil;

public class DiffieHellman {

  public DiffieHellman (RandomSource r, int bits) {

    /* Create a suitable prime p (preferably strong). */

    do {

      // Each pass draws a new random start. The loop ends only when q shifted left by one, plus 1,
      // is prime.
      BigNum q = PrimeUtil.nextPrime (r.nextBigInteger (bits));

      q.shiftLeft (1);

      prime = BigNum.add (q, new BigNum (1));

    } while (! PrimeUtil.isPrime (prime));

    /* Use 2 as the base g */

    generator = new BigNum (2);

    /* Now generate a private key x */

    do {
      // Redrawn while the public key is 1, since g^x = 1 would make every shared secret g^(xy)
      // equal 1.
      privateKey = r.nextBigInteger (bits);

      /* Public key y = g^x mod p */

      publicKey = BigNum.modPow (generator, privateKey, prime);
      
    } while (BigNum.compare (publicKey, new BigNum (1)) == 0);
  }

  /**
   * p and g are used as given. The private key has as many bits as p.
   */
  public DiffieHellman (BigNum p, BigNum g, RandomSource r) {
    
    prime = p;
    generator = g;
    
    /* Generate a private key x */

    privateKey = r.nextBigInteger (prime.bitLength ());
    
    publicKey = BigNum.modPow (generator, privateKey, prime);
  }

  public BigNum getPrime () { return (prime); }
  
  public BigNum getGenerator () { return (generator); }
  
  public BigNum getPublicKey () { return (publicKey); }

  /**
   * Both sides reach g^(xy) mod p only if other was made with the same p and g.
   */
  public BigNum computeSecret (BigNum other) {

    /* Using the other's public key, compute the shared secret */
    
    return (BigNum.modPow (other, privateKey, prime));
  }

  public String toString () {

    return ("p = "  + prime
	    + ", g = " + generator
	    + ", gx = " + publicKey);
  }
  
  protected BigNum prime,
  generator,
  publicKey,
  privateKey;
}
