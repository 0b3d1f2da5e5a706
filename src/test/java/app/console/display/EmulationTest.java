package app.console.display;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import solrenor.console.parser.EscapeParser;
import solrenor.console.parser.TerminalEmulator;

/** Byte strings fed to each parser joined to its screen, the cells read back. */
public class EmulationTest {

    /**
     * Each screen is 24 rows by 80 columns and is fed only through its own parser.
     */
    private final ConsoleScreen vt100 = new ConsoleScreen(null, 24, 80, new ConsoleKeyListener(null));
    private final TerminalEmulator vt100Parser = new TerminalEmulator(vt100);
    private final TerminalScreen hp = new TerminalScreen(null, 24, 80, new ConsoleKeyListener(null), null);
    private final EscapeParser hpParser = new EscapeParser(hp);

    /** The row as shown: empty cells as spaces, trailing ones dropped. */
    static String row(CharGridPanel screen, int row) {
        // Screen rows live in a ring buffer, so a row is found from scrollOffset through
        // wrapIndex.
        char[] cells = screen.cells[screen.wrapIndex(screen.scrollOffset + row, screen.bufferRows)];
        // Unwritten cells hold '\0'. A cleared row therefore reads as "".
        return new String(cells).replace('\0', ' ').replaceAll(" +$", "");
    }

    private int attr(CharGridPanel screen, int row, int col) {
        return screen.cellAttrs[screen.wrapIndex(screen.scrollOffset + row, screen.bufferRows)][col];
    }

    private void vt(String bytes) {
        vt100Parser.feed(bytes.getBytes());
    }

    private void hp(String bytes) {
        hpParser.feed(bytes.getBytes());
    }

    @Test
    public void vt100DrawsTextLineBreaksAndCursorMoves() {
        // Row 2 column 6 puts x at index 5. Up one row at column 7 puts y at index 6 of row 0.
        vt("ab\r\ncd\033[2;6Hx\033[Ay");
        assertEquals("ab    y", row(vt100, 0));
        assertEquals("cd   x", row(vt100, 1));
    }

    @Test
    public void vt100DrawsWhatItsSequencesMean() {
        // text longer than its buffer is drawn and the parser lives on
        StringBuilder text = new StringBuilder();
        // 200 letters fill rows 0 and 1 at 80 each, with 40 left for row 2.
        for (int i = 0; i < 200; i++) {
            text.append((char) ('a' + i % 26));
        }
        vt(text.toString());
        // A 60-digit parameter overflows any int. The parser must survive it and go on to print Z.
        vt("\033[" + repeat('1', 60) + "mZ");
        assertEquals(text.substring(0, 80), row(vt100, 0));
        assertEquals(text.substring(160), row(vt100, 2).substring(0, 40));
        assertEquals('Z', row(vt100, 2).charAt(row(vt100, 2).length() - 1));

        vt100.clearAll();
        // escape sequences end where they should
        vt("ab\0337cd\0338X\r\n\033[6nHello");
        assertEquals("abXd", row(vt100, 0));
        assertEquals("Hello", row(vt100, 1));

        vt100.clearAll();
        // attributes agree with paint and reset clears them all
        vt("\033[1mA\033[mB\033[7mR\033[0m\033[4mU\033[0mN");
        // Attribute values asserted here: bold 1, underline 2, reverse 4, and 0 after a reset.
        assertEquals(1, attr(vt100, 0, 0));
        assertEquals(0, attr(vt100, 0, 1));
        assertEquals(4, attr(vt100, 0, 2));
        assertEquals(2, attr(vt100, 0, 3));
        assertEquals(0, attr(vt100, 0, 4));

        vt100.clearAll();
        // tab stops every eight columns
        vt("q\tr\tz");
        // Tab stops fall at columns 8 and 16.
        assertEquals("q       r       z", row(vt100, 0));

        vt100.clearAll();
        // deletes characters at the cursor
        vt("abcdef\033[1;2H\033[2P");
        assertEquals("adef", row(vt100, 0));

        vt100.clearAll();
        // erase below on the last row keeps the cursor's left
        vt("top\033[24;1Hxyz\033[24;2H\033[J");
        assertEquals("x", row(vt100, 23));
        assertEquals("top", row(vt100, 0));

        vt100.clearAll();
        // erase below from home clears the last column too
        vt(repeat('Z', 80) + "\033[H\033[Jcleared");
        assertEquals("cleared", row(vt100, 0));

        vt100.clearAll();
        // a charset designation moves no cursor, and an unknown final byte ends its sequence
        vt("ab\033(Bcd\033(0e\033[5Gf");
        assertEquals("abcdef", row(vt100, 0));

        vt100.clearAll();
        // deleting at the last column with a wrap pending scrolls nothing
        vt("top\033[24;1H" + repeat('x', 80) + "\033[P");
        assertEquals("top", row(vt100, 0));
        assertEquals(repeat('x', 79), row(vt100, 23));

        vt100.clearAll();
        // inserts lines at the cursor
        vt("1\r\n2\r\n3\r\n4\033[2;1H\033[2L");
        assertEquals("1", row(vt100, 0));
        assertEquals("", row(vt100, 1));
        assertEquals("", row(vt100, 2));
        assertEquals("2", row(vt100, 3));
        assertEquals("3", row(vt100, 4));
        assertEquals("4", row(vt100, 5));
        // Inserting on the last row only clears it. The rows above stay put.
        vt("\033[24;1Hlast\033[24;1H\033[L");
        assertEquals("", row(vt100, 23));
        assertEquals("1", row(vt100, 0));
    }

    @Test
    public void aFrameArrivingInTwoReadsIsDrawnOnce() throws Exception {
        // Port 0 picks a free port. The backlog is 1 and it listens on loopback only.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread sender = new Thread() {
            public void run() {
                try (Socket socket = listener.accept()) {
                    socket.getOutputStream().write("abc".getBytes());
                    socket.getOutputStream().flush();
                    Thread.sleep(300);
                    socket.getOutputStream().write("def".getBytes());
                } catch (Exception e) {
                }
            }
        };
        sender.start();
        StreamedConnection connection = new StreamedConnection(listener.getLocalPort(), "127.0.0.1");
        // Six bytes are asked for. The row reads "abcdef" only if both reads, 300 ms apart, reach
        // the parser.
        connection.readStream(6, vt100Parser);
        connection.close();
        listener.close();
        assertEquals("abcdef", row(vt100, 0));
    }

    @Test
    public void hpDrawsWhatItsSequencesMean() {
        // cursor right at the margin wraps without scrolling
        hp("top\033&a79c0Y\033CZ");
        assertEquals("top", row(hp, 0));
        assertEquals("Z", row(hp, 1));

        hp.clearAll();
        // tabs erase below and insert line
        hp("q\tr\r\n");
        assertEquals("q       r", row(hp, 0));
        // Column 0 row 23, then erase below from column 1, which keeps x.
        hp("\033&a0c23Yxyz\033&a1c23Y\033J");
        assertEquals("x", row(hp, 23));
        hp("\033L");
        assertEquals("", row(hp, 23));
        assertEquals("q       r", row(hp, 0));
        // Inserting at row 0 moves its text to row 1.
        hp("\033&a0c0Y\033L");
        assertEquals("", row(hp, 0));
        assertEquals("q       r", row(hp, 1));

        hp.clearAll();
        // an ESC in an unfinished sequence starts the next one
        hp("\033&a0c23Yxyz\033&a1c23Y\033&\033J");
        assertEquals("x", row(hp, 23));

        hp.clearAll();
        // deleting at the last column of the last row scrolls nothing
        hp("top\033&a79c23Y\033P");
        assertEquals("top", row(hp, 0));
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(c);
        }
        return b.toString();
    }
}
