/*
 * Holds the 16-byte state, 16-byte checksum, 16-byte input buffer and byte count of a running
 * digest; clone copies all of them into a new instance.
 */
package crypto;

class Md2State {

  public Md2State () {

    /* Initialize the 16-byte state */

    state = new byte[16];

    ByteUtils.fill (state, (byte) 0);

    /* Initialize the checksum */

    checksum = new byte[16];

    ByteUtils.fill (checksum, (byte) 0);

    count = 0;

    /* Buffer */

    buffer = new byte [16];
  }

  public Object clone () {

    // The constructor already allocates correctly sized arrays, so the copies below only overwrite
    // their contents.
    Md2State n = new Md2State ();

    n.count = count;

    System.arraycopy (state, 0, n.state, 0, 16);
    System.arraycopy (checksum, 0, n.checksum, 0, 16);
    System.arraycopy (buffer, 0, n.buffer, 0, 16);

    return (n);
  }

    public byte[] state;

    public byte[] checksum; /* 16 bytes */
    
    public int count;
    
    public byte[] buffer;
}
