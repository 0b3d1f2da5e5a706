/*
 * Chains three ciphers of equal block size into an encrypt-decrypt-encrypt sequence. Encrypting a
 * block runs cipher1 forward, cipher2 in reverse and cipher3 forward, passing the intermediate
 * results through two scratch buffers. Decrypting undoes these steps in the opposite order. setKey
 * splits one key record into three equal parts, one for each cipher. The scratch buffers are
 * instance fields that every block call reuses.
 */
package crypto;

/**
 * A chain of 3 ciphers with the same block size, applied as follows:
 * <pre>
 * plainText -> cipher1 -> cipher2.inverse -> cipher3
 *</pre>
 *
 */

public class TripleDes extends AbstractCipher {

  public TripleDes (AbstractCipher c1,
		    AbstractCipher c2,
		    AbstractCipher c3)
    throws CryptoException {

    cipher1 = c1;
    cipher2 = c2;
    cipher3 = c3;

    // The sizes must match because both scratch buffers are sized from cipher1, and each
    // intermediate block passes unchanged into the next cipher.
    if (! (cipher1.getBlockSize () == cipher2.getBlockSize ()
	   && cipher2.getBlockSize () == cipher3.getBlockSize ()))
      throw new InvalidDataException ("Ciphers have different block sizes: "
				      + cipher1 + ", "
				      + cipher2 + ", "
				      + cipher3);

    temp1 = new byte [cipher1.getBlockSize ()];
    temp2 = new byte [cipher1.getBlockSize ()];
  }

  public void setupKeys (RandomSource r, int bits)
    throws InvalidDataException {

    if (cipher1 != null) {
      cipher1.setupKeys (r, bits);
      cipher2.setupKeys (r, bits);
      cipher3.setupKeys (r, bits);
    }
  }

  public void initEncrypt (RandomSource r, int rounds) {

    cipher1.initEncrypt (r, rounds);
    cipher2.initEncrypt (r, rounds);
    cipher3.initEncrypt (r, rounds);
  }

  public int getBlockSize () { return (cipher1.getBlockSize ()); }

  public String getName () { return (cipher1.getName () + "-3EDE"); }
    
  /**
   * The key is split into three equal parts, one for each cipher:
   * <pre>
   * K = K1 | K2 | K3 ----> K1
   *                   ----> K2
   *                   ----> K3
   * </pre>
   */
     
  public void setKey (Record k) {

    super.setKey (k);

    byte[] b = k.data;

    // Integer division sets each part's length: a 24-byte key gives three 8-byte parts, and a
    // 25-byte key also gives three 8-byte parts, leaving its final byte unused.
    byte[] k1 = new byte [b.length / 3],
      k2 = new byte [k1.length],
      k3 = new byte [k1.length];

    /* Divide up the key */

    System.arraycopy (b, 0, k1, 0, k1.length);
    System.arraycopy (b, k1.length, k2, 0, k1.length);
    System.arraycopy (b, 2 * k1.length, k3, 0, k1.length);

    cipher1.setKey (new Record (k1));
    cipher2.setKey (new Record (k2));
    cipher3.setKey (new Record (k3));
  }

  public void encryptBlock (byte[] i, int ioi,
			    byte[] o, int ooi)
    throws InvalidDataException {

    // The middle step decrypts with cipher2, so data goes forward, back, then forward again.
    cipher1.encryptBlock (i, ioi, temp1, 0);
    cipher2.decryptBlock (temp1, 0, temp2, 0);
    cipher3.encryptBlock (temp2, 0, o, ooi);
  }
  
  public void decryptBlock (byte[] i, int ioi,
			    byte[] o, int ooi)
    throws InvalidDataException {

    // This runs the inverse of each step in reverse order, so it undoes encryptBlock when the same
    // keys are set.
    cipher3.decryptBlock (i, ioi, temp1, 0);
    cipher2.encryptBlock (temp1, 0, temp2, 0);
    cipher1.decryptBlock (temp2, 0, o, ooi);
  }

  public String toString () {

    return ("3EDE(" + cipher1 + ", " + cipher2 + ", " + cipher3 + ")");
  }
  
  protected AbstractCipher cipher1,
  cipher2,
  cipher3;
  
  protected byte[] temp1,
  temp2;
}
