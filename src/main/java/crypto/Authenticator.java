package crypto;

/**
  * Holds a hash and a signature and verifies them. The method of
  * signing or verifying is left to subclasses.
  *
*/

public abstract class Authenticator {

  /* Constructors */

  public Authenticator () {}

  public Authenticator (KeyedBlockCipher c) { cipher = c; }

  /**
   * computeHash runs from this constructor, before any subclass field initializers, so it can rely
   * only on cipher and signature.
   */
  public Authenticator (KeyedBlockCipher c, byte[] s)
    throws InvalidDataException {

    cipher = c;
    signature = s;
    computeHash ();
  }
  
  /**
   * Takes every field as given; no hash is computed here.
   */
  public Authenticator (KeyedBlockCipher c,
			Identifier    a,
			byte[]        h,
			byte[]        s) {
    cipher = c;
    algorithm = a;
    hash = h;
    signature = s;
  }

  /**
    * Computes the hash to sign or verify.
   */
  
  public abstract byte[] computeHash ()
    throws InvalidDataException;
  
  /**
    * Verify the signature.
    * @return True if verified.
   */
  
  public abstract boolean verify ()
    throws InvalidDataException, VerifyException;

  /* Accessors */

  public void setCipher (KeyedBlockCipher a) { cipher = a; }
  public KeyedBlockCipher getCipher () { return (cipher); }

  public void setAlgorithm (Identifier i) { algorithm = i; }
  public Identifier getAlgorithm () { return (algorithm); }

  public void setSignature (byte[] s) { signature = s; }
  public byte[] getSignature () { return (signature); }

  public byte[] getHash () { return (hash); }
  public void setHash (byte[] h) { hash = h; }

  /**
   * Byte-by-byte hash comparison; a null hash on either side throws NullPointerException.
   */
  public boolean hashEquals (Authenticator a) {

    return (arraysEqual (hash, a.hash));
  }

  /**
   * Arrays of different length are never equal, and two empty arrays are equal. Stops at the first
   * differing byte.
   */
  protected static boolean arraysEqual (byte[] one, byte[] other) {

    if (one.length != other.length) return (false);

    for (int idx = 0; idx < one.length; idx++)
      if (one[idx] != other[idx]) return (false);

    return (true);
  }

  /**
    * Get the name of this authenticator.
    * @return The name of this object.
   */
  
  public abstract String getName ();

  protected KeyedBlockCipher cipher;
  protected Identifier   algorithm;
  protected byte[] hash;
  protected byte[] signature;
}
