package app.console.display;

import solrenor.console.support.ByteCodec;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Owns the socket and its streams. The constructor connects at once.
 */
abstract class SocketConnection {
    static final int UNSET = -1;
    protected static final int DEFAULT_PORT        = 1916;
    protected              int port                = DEFAULT_PORT;
    protected              Socket socket;
    protected     String host                  = "";
    static final int DEFAULT_TIMEOUT_MS    = 60 * 1000;
    protected              int timeout             = DEFAULT_TIMEOUT_MS;

    protected              OutputStream outputStream;
    protected              InputStream inputStream;
    protected              BufferedOutputStream bufferedOut;
    static final int BUFFER_SIZE = 512;
    protected              byte [] buffer = new byte[BUFFER_SIZE];

    /* Bail out if port or host are not valid, else connect. */
    public SocketConnection(int p, String h) throws Exception {
        // Port must be positive and host non-empty. connect() is called from here, so subclass
        // overrides run before subclass constructors.
        if (p <= 0 || h.length() == 0) {
            throw new Exception("Port or server address not correct.");
        }
        port = p;
        host = h;
        connect();
    }

    /* Connects the socket and sets up the streams. */
     public void connect() throws Exception {
        socket = new Socket(host, port);

        if (socket == null) {
            throw new IOException("Connection closed.");
        }

        outputStream = socket.getOutputStream();
        inputStream  = socket.getInputStream();

        // Writes go through this buffer and are flushed on every call, so each message leaves at
        // once.
        bufferedOut = new BufferedOutputStream(outputStream);
    }

    /* Send a byte array and flush. */
    public void send(byte[] text) throws Exception {
        if (bufferedOut == null) {
            throw new IOException("Connection closed!.");
        }
        bufferedOut.write(text);
        bufferedOut.flush();
    }

    /* Send a single byte and flush. */
    public void sendByte(byte b) throws Exception {
        if (bufferedOut == null) {
            throw new IOException("Connection closed!.");
        }
        bufferedOut.write(b);
        bufferedOut.flush();
    }

    /* Receive a message: a command byte, a four byte length, then the data. */
    public byte[] receive() throws Exception {
            /* Read the command byte */
            receiveBytes(1);
            /* Read the length bytes, then the data */
            return receiveBytes(ByteCodec.bytesToInt(receiveBytes(4)));
      }

   /** Read exactly rn bytes; throws if the connection closes first. */
    public byte[] receiveBytes(int rn) throws Exception {
        byte[] rbuf = new byte[rn];
        // Reads until exactly rn bytes have arrived, continuing after short reads at offset rs. If
        // rn is 10 and the first read returns 4, the next read asks for 6 at offset 4. When rn is
        // 0, an empty array is returned without reading.
        for (int rs = 0, ln = rn; rs < rn; ln = rn - rs) {
            int i = inputStream.read(rbuf, rs, ln);
            if (i < 0 || inputStream == null) {
                throw new IOException("Connection closed.");
            }
            rs += i; ln -= i;
        }
        return rbuf;
    }

    /* Close the streams and the socket; errors are ignored. */
    public void close() {
        try {
           // A failure at any step skips the steps after it.
           bufferedOut.flush();
           bufferedOut.close();
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            socket.close();
        } catch (Exception es) {
        }
    }

    /* Stores the timeout value; the default is DEFAULT_TIMEOUT_MS. */
    public void setTimeout(int t) {
        // Only stored. This class does not apply it to the socket.
        timeout = t;
    }

    public Socket getSocket() {
        return socket;
    }
}
