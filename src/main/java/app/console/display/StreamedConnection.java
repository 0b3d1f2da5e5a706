package app.console.display;

import java.io.IOException;
import solrenor.console.parser.TerminalInput;

/**
 * Class StreamedConnection - reads streamed bytes from the server for
 * non-secure connections.
 */
class StreamedConnection extends SocketConnection {
  static final int NO_LIMIT   = -1;
  static final int BUFFER_SIZE2 = 1916;

  /**
   * This constructor uses the base class.
   */
  public StreamedConnection(int defaultTermNumber, String theURL) throws Exception 
    { super(defaultTermNumber, theURL); }

  public void readStream(int bytesToRead, TerminalInput terminalInput) throws Exception {
    byte[] theBytes;
    int bytesAvailable;
    int totalRead   = 0;       // Total number of bytes read on the socket.
    int remaining;
    int actuallyRead;
    
    remaining = bytesToRead;

    // Read precisely up to the requested number of bytes.
    theBytes = new byte[bytesToRead];
    while(totalRead < bytesToRead) {
      remaining = bytesToRead - totalRead;
      actuallyRead = inputStream.read(theBytes, totalRead, remaining);
      if(actuallyRead < 0 || this.inputStream == null) {
        // The socket appears to have been broken.
        // Signal it with an exception.
        throw new IOException("[CwcNonSecCommuncation]getStreamedBytes():End of stream Reached, Connection closed.");
      }
      totalRead   += actuallyRead;
      remaining = remaining - actuallyRead;
    }

    // Pass the buffer on to the terminal input.
    if(theBytes != null && theBytes.length > 0) {
      if(terminalInput != null)
        terminalInput.feed(theBytes);
    }
  }
}
