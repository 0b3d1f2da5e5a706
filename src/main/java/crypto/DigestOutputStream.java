package crypto;

/**
 * This class implements an output stream that computes the message digest
 * of the data being written on the fly.
 *
*/

public class DigestOutputStream 
extends java.io.FilterOutputStream {

  /**
   * Open up a new message digest output stream, where the output goes
   * to the indicated underlying stream.
   * @param o The underlying output stream
   * @param d The message digester to use
   */
     
  public DigestOutputStream (java.io.OutputStream o,
			     MessageDigest d) {

    super (o);

    digester = d;
  }

  /**
   * Writes one byte of data.
   * @param b The byte to write.
   */
     
  public synchronized void write (int b) 
    throws java.io.IOException {
    digester.update ((byte) b);
    out.write (b);
  }

  /**
   * Writing the data.
   * @param b The buffer to write from.
   * @param s The start from that buffer
   * @param l The number of bytes to write
   */
     
  public void write (byte[] b, int s, int l) throws java.io.IOException {

    for (int idx = s; idx < s + l; idx++)
      write (b[idx]);
  }

  /**
   * Gets the message digest computed from the data that was written.
   * This finishes the underlying message digest.
   * @return The digest
   */
     
  public byte[] getDigest () {

    digester.finish ();

    return (digester.digest);
  }

  /**
   * Gets the message digest this object is using for digestion.
   * @return The digester object
   */
     
  public MessageDigest getDigester () { return (digester); }
  
  /**
   * Sets the message digest this object is using for digestion.
   * @param d The digester to use
   */
     
  public void setDigester (MessageDigest d) { digester = d; }
  
  /* the digest */

  protected MessageDigest digester;

 }
