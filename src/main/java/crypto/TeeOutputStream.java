package crypto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes to two output streams.
 */
public class TeeOutputStream
  extends OutputStream {
  protected OutputStream first;
  protected OutputStream second;

  /**
   * Creates a new <code>TeeOutputStream</code> that writes bytes
   * to <code>os1</code> and <code>os2</code>.
   */
  public TeeOutputStream( OutputStream os1, OutputStream os2 ) {
    first = os1;
    second = os2;
  }

  /**
   * Writes the specified byte to both output streams.
   */
  public void write( int i )
    throws IOException {
    first.write( i );
    // Skipped when the first write throws, so the two streams can then differ.
    second.write( i );
    }

  /**
   * Closes both output streams.
   */
  public void close()
    throws IOException {
    try {
      first.close();
      }
    finally {
      // Runs even when first.close() throws; an exception here then replaces the one from first.
      second.close();
      }
    }
}
