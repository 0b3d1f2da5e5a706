package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import solrenor.console.support.ByteCodec;
import solrenor.crypto.SecureChannel;

/**
 * Stand-in for the console server. It speaks the client's framing (a type
 * byte, a 4-byte big-endian length, the data) and gives one real local shell,
 * shared by every session, as the console. With --encrypt the frames travel
 * in SecureChannel records after its handshake.
 *
 * java -cp target/classes standin.ConsoleServer [--port N] [--encrypt]
 *
 * Lines on standard input: "term hp|vt100" sets every session's terminal
 * type, "give N" / "revoke N" gives or takes session N's write access.
 */
public class ConsoleServer {

    private final boolean encrypt;
    private final List<Session> sessions = new ArrayList<Session>();
    private OutputStream shellInput;
    /** The session whose write request waits for the console's answer. */
    private Session requester;

    public ConsoleServer(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public static void main(String[] args) throws Exception {
        int port = 1916;
        boolean encrypt = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--encrypt")) {
                encrypt = true;
            }
        }
        new ConsoleServer(encrypt).serve(port);
    }

    public void serve(int port) throws Exception {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        startShell();
        Thread commands = new Thread() {
            public void run() {
                readCommands();
            }
        };
        commands.setDaemon(true);
        commands.start();
        System.out.println("listening on 127.0.0.1:" + port + (encrypt ? " encrypted" : ""));
        while (true) {
            new Session(listener.accept()).start();
        }
    }

    /** Starts the shell on a terminal and sends its output to every session. */
    private void startShell() throws IOException {
        ProcessBuilder builder = new ProcessBuilder("script", "-qfc",
                "stty rows 24 cols 80; exec /bin/sh", "/dev/null");
        builder.environment().put("TERM", "vt100");
        builder.redirectErrorStream(true);
        final Process shell = builder.start();
        shellInput = shell.getOutputStream();
        Thread output = new Thread() {
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = shell.getInputStream();
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        byte[] data = new byte[n];
                        System.arraycopy(buffer, 0, data, 0, n);
                        for (Session session : snapshot()) {
                            session.send(0, data);
                        }
                    }
                } catch (IOException e) {
                    System.out.println("shell: " + e);
                }
                System.out.println("shell ended");
            }
        };
        output.setDaemon(true);
        output.start();
    }

    private void readCommands() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words.length != 2) {
                    continue;
                }
                if (words[0].equals("term")) {
                    byte[] type = {(byte) (words[1].equalsIgnoreCase("hp") ? 0 : 1)};
                    for (Session session : snapshot()) {
                        session.send(4, type);
                    }
                } else if (words[0].equals("give") || words[0].equals("revoke")) {
                    Session session = snapshot().get(Integer.parseInt(words[1]));
                    session.readWrite = words[0].equals("give");
                    session.send(session.readWrite ? 33 : 34, new byte[0]);
                }
                System.out.println("done " + line);
            }
        } catch (Exception e) {
            System.out.println("commands: " + e);
        }
    }

    private synchronized List<Session> snapshot() {
        return new ArrayList<Session>(sessions);
    }

    /** Tells each session its index and the number of sessions. */
    private synchronized void announceSessions() {
        for (int i = 0; i < sessions.size(); i++) {
            sessions.get(i).send(35, new byte[] {(byte) i, (byte) sessions.size()});
        }
    }

    private synchronized void addSession(Session session) {
        sessions.add(session);
        if (sessions.size() > 1) {
            announceSessions();
        }
    }

    private synchronized void removeSession(Session session) {
        if (sessions.remove(session) && !sessions.isEmpty()) {
            announceSessions();
        }
    }

    private synchronized void request(Session from, byte[] data) {
        for (Session session : sessions) {
            if (session != from && session.readWrite) {
                requester = from;
                session.send(30, data);
                return;
            }
        }
    }

    private synchronized void answer(int type, byte[] data) {
        if (requester != null) {
            requester.readWrite |= type == 31;
            requester.send(type, data);
            requester = null;
        }
    }

    class Session extends Thread {
        private final Socket socket;
        private OutputStream out;
        private SecureChannel channel;
        boolean readWrite;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                if (encrypt) {
                    channel = new SecureChannel(in, out);
                    if (!channel.performHandshake()) {
                        System.out.println("handshake failed");
                        return;
                    }
                    in = new RecordInputStream(channel);
                }
                DataInputStream frames = new DataInputStream(in);
                int access = frames.readByte();
                String name = new String(readData(frames));
                frames.readByte();
                String user = new String(readData(frames));
                readWrite = access == 1;
                addSession(this);
                System.out.println("session joined: " + name + " user " + user
                        + (readWrite ? " read-write" : " read-only"));
                while (true) {
                    int type = frames.readByte();
                    byte[] data = readData(frames);
                    if (type == 0 && readWrite) {
                        shellInput.write(data);
                        shellInput.flush();
                    } else if (type == 8) {
                        shellInput.write(3);
                        shellInput.flush();
                    } else if (type == 4) {
                        System.out.println("terminal type " + (data[0] == 0 ? "hp" : "vt100"));
                    } else if (type == 30) {
                        request(this, data);
                    } else if (type == 31 || type == 32) {
                        answer(type, data);
                    }
                }
            } catch (Exception e) {
                System.out.println("session ended: " + e);
            } finally {
                removeSession(this);
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        private byte[] readData(DataInputStream frames) throws IOException {
            byte[] data = new byte[frames.readInt()];
            frames.readFully(data);
            return data;
        }

        /** Sends a frame, header and data in one write. */
        synchronized void send(int type, byte[] data) {
            byte[] frame = new byte[5 + data.length];
            frame[0] = (byte) type;
            System.arraycopy(ByteCodec.intToBytes(data.length), 0, frame, 1, 4);
            System.arraycopy(data, 0, frame, 5, data.length);
            try {
                if (channel != null) {
                    channel.sendData(frame);
                } else {
                    out.write(frame);
                    out.flush();
                }
            } catch (Exception e) {
                System.out.println("send failed: " + e);
            }
        }
    }

    /** Reads the data of SecureChannel records as one stream. */
    static class RecordInputStream extends InputStream {
        private final SecureChannel channel;
        private byte[] record = new byte[0];
        private int position;

        RecordInputStream(SecureChannel channel) {
            this.channel = channel;
        }

        public int read() throws IOException {
            while (position == record.length) {
                try {
                    record = channel.receiveData();
                } catch (solrenor.crypto.CryptoException e) {
                    throw new IOException(e.toString());
                }
                position = 0;
            }
            return record[position++] & 0xff;
        }
    }
}
