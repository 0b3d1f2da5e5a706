/*
 * Declares the link between a host byte stream and a parser: feed hands over host output, and
 * getKeySequence turns one of the KEY_* codes below into the bytes to send for that key.
 */
package solrenor.console.parser;

public interface TerminalInput {

    /**
     * Key codes run from 1 to 25; TerminalEmulator adds further codes starting at 31.
     */
    public static final int KEY_F1 = 1;
    public static final int KEY_F2 = 2;
    public static final int KEY_F3 = 3;
    public static final int KEY_F4 = 4;
    public static final int KEY_F5 = 5;
    public static final int KEY_F6 = 6;
    public static final int KEY_F7 = 7;
    public static final int KEY_F8 = 8;
    public static final int KEY_F9 = 9;
    public static final int KEY_F10 = 10;
    public static final int KEY_F11 = 11;
    public static final int KEY_F12 = 12;
    public static final int KEY_INSERT = 13;
    public static final int KEY_HOME = 14;
    public static final int KEY_DELETE = 15;
    public static final int KEY_PAGE_UP = 16;
    public static final int KEY_PAGE_DOWN = 17;
    public static final int KEY_UP = 18;
    public static final int KEY_DOWN = 19;
    public static final int KEY_LEFT = 20;
    public static final int KEY_RIGHT = 21;
    public static final int KEY_ENTER = 22;
    public static final int KEY_TAB = 23;
    public static final int KEY_END = 24;
    public static final int KEY_CTRL_BACKSLASH = 25;

    /**
     * The bytes are taken in order, and one call may hold only part of an escape sequence.
     */
    public void feed(byte[] bytes);

    /**
     * TerminalEmulator returns null for a code it has no sequence for.
     */
    public byte[] getKeySequence(int index);
}
