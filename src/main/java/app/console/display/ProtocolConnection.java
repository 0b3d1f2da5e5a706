package app.console.display;

import java.io.IOException;

import solrenor.crypto.SecureChannel;

/**
 * A socket connection whose send and receive go through a SecureChannel built on the socket
 * streams.
 */
class ProtocolConnection extends SocketConnection {
    static final int NO_TIMEOUT = -1;
    static final int MAX_PACKET = 1917;
    /**
     * Must stay without an initializer. connect() runs from the superclass constructor, and an
     * initializer would overwrite the value set there.
     */
    private SecureChannel protocol;

    public ProtocolConnection(int p, String h) throws Exception {
        super(p, h);
    }

    /** Connect the socket, then set up the protocol on its streams. */
    public void connect() throws Exception {
        super.connect();
        if (inputStream == null || outputStream == null) {
            return;
        }
        protocol = new SecureChannel(inputStream, outputStream);

        // A failed handshake closes the socket and throws, so construction fails.
        if(!protocol.performHandshake())
        {
            close();
            throw new IOException("Secure handshake failed.");
        }
    }

    public SecureChannel getProtocol() {
        return protocol;
    }

    /** Send a message through the protocol */
    public void send(byte[] data) throws Exception {
        protocol.sendData(data);
    }

    /** Receive an incoming message through the protocol */
    public byte[] receive() throws Exception {
        byte[] b = protocol.receiveData();
        return b;
    }
}
