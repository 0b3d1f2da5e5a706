package crypto;

public abstract class BlockCipher {

  /**
   * initialize runs inside this constructor, so subclass overrides run before the subclass's own
   * field initializers.
   */
  public BlockCipher ()
    throws CryptoException {

    initialize ();
  }

  /**
    * Gets the name of the class.
    *
    * @return The name of this encoder/decoder
    */

  public abstract String getName ();

  /**
   * Implementation-specific setup so that block encryption can occur.
   *
   * @return Nothing
   */
     
  public abstract void initialize ()
    throws CryptoException;
  
  /**
    * Implementation-specific way of querying the block size.
    *
    * @return Bytes per block
    */

  public abstract int getBlockSize ();
  
  /**
   * Implementation-specific way to set extra parameters.
   * Default implementation is to do nothing.
   *
   * @return Nothing
   */
     
  public void setParameter (int r) {}

  /**
   * Encrypts l bytes of d from offset s, each block on its own with no chaining. l must be a whole
   * number of blocks: with 8-byte blocks, l = 24 gives three blocks and l = 20 throws. The range
   * is copied first, so a bad s or l throws from arraycopy before the size check.
   */
  public byte[] encryptRange (byte[] d, int s, int l)
    throws CryptoException {
      
    byte[] data = new byte [l];
    int  bs = getBlockSize (),
      p = 0;
    byte[] cA = new byte [bs],
      tB = new byte [bs];

    System.arraycopy (d, s, data, 0, l);
    
    /* Data must be a whole number of blocks */
    
    if (data.length % bs != 0)
      throw new CryptoException ("Data size is not a multiple "
				  + "of block size");
    
    byte[] eB = new byte [data.length];

    while (p < data.length) {
      System.arraycopy (data, p, cA, 0, bs);
      // The result is copied out before cA is refilled, so encryptBlock may return its argument.
      // It must return at least bs bytes.
      System.arraycopy (encryptBlock (cA), 0, eB, p, bs);
      p += bs;
    }

    return eB;
  }

  /**
   * An empty message gives an empty result.
   */
  public byte[] encrypt (byte[] m) throws CryptoException {
    return (encryptRange (m, 0, m.length));
  }
  
  /**
   * Implementation-specific block encryption.
   *
   * @param i A block of text to encrypt
   * @return The encrypted bits
   */

  public abstract byte[] encryptBlock (byte[] i) throws CryptoException;
  
  /**
   * Mirror of encryptRange using decryptBlock, with the same block-multiple rule.
   */
  public byte[] decryptRange (byte[] d, int s, int l)
    throws CryptoException {
      
    byte[] data = new byte [l];
    int  bs = getBlockSize(),
      p = 0;
    byte[] cA = new byte [bs],
    tB = new byte [bs];
    
    System.arraycopy (d, s, data, 0, l);
    
    /* Data must be a whole number of blocks */
    
    if (data.length % bs != 0)
      throw new CryptoException ("Data size is not a multiple "
				  + "of block size");
    
    byte[] eB = new byte [data.length];
    
    while (p < data.length) {
      System.arraycopy (data, p, cA, 0, bs);
      System.arraycopy (decryptBlock (cA), 0, eB, p, bs);
      p += bs;
    }
    
    return eB;
  }

  public byte[] decrypt (byte[] m) throws CryptoException {
    return (decryptRange (m, 0, m.length));
  }
  
  /**
   * Implementation-specific block decryption.
   *
   * @param i A block of cipher text to decrypt
   * @return The decrypted bits
   */

  public abstract byte[] decryptBlock (byte[] i) throws CryptoException;
  
}
