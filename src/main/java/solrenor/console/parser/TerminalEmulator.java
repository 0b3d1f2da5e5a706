/*
 * Turns a stream of host output bytes into calls on a ConsoleScreen, and maps local key codes to
 * the byte sequences sent back to the host. feed walks the input through two states. In ground
 * state, printable bytes gather in a text buffer that is written out as one run whenever a control
 * byte, a full buffer or the end of the call arrives, and ESC switches to escape state. In escape
 * state, bytes collect in a second buffer and each one is passed to handleEscape, which acts once
 * a final byte completes a sequence and then returns to ground. The state, both buffers and the
 * shift-out flag live in fields, so a sequence split across two feed calls is resumed by the next
 * call.
 */
package solrenor.console.parser;

import app.console.display.ConsoleScreen;

import java.awt.Dimension;
import java.io.PrintWriter;

public class TerminalEmulator implements TerminalInput {

    /**
     * Either STATE_GROUND or STATE_ESCAPE; it is kept between feed calls so that a sequence cut at
     * a chunk boundary continues in the next chunk.
     */
    private int escapeState = STATE_GROUND;
    private ConsoleScreen screen;
    /**
     * Holds the sequence being parsed: ESC at index 0, then every accepted byte up to and
     * including the final one. For ESC [ forms the parameters therefore sit from index 2 to
     * escapeLength - 2.
     */
    private byte[] escapeBuffer = new byte[ESCAPE_BUFFER_SIZE];
    private int escapeLength;
    /**
     * Holds printable bytes not yet written, so a run of text reaches the screen in one
     * writeStringCursor call instead of one call per byte.
     */
    private byte[] textBuffer = new byte[TEXT_BUFFER_SIZE];
    private int textLength;
    /**
     * Set by SO (14) and cleared by SI (15); while set, some letters are replaced by ASCII line
     * characters. reset() leaves it unchanged.
     */
    private boolean shiftOut;

    private static final boolean DEBUG_ENABLED = false;
    private PrintWriter debugWriter;

    /**
     * A sequence longer than 40 bytes is dropped in feed, and text runs are written out in pieces
     * of at most 128 bytes.
     */
    private static final int ESCAPE_BUFFER_SIZE = 40;
    private static final int TEXT_BUFFER_SIZE = 128;

    private static final int STATE_GROUND = 0;
    private static final int STATE_ESCAPE = 1;

    private static final int NUL = 0;
    private static final int BEL = 7;
    private static final int TAB = 9;
    private static final int LF = 10;
    private static final int ESC = 27;
    private static final int CR = 13;
    private static final int BS = 8;

    /**
     * Key codes beyond those of TerminalInput, for the ESC O P to ESC O S function key forms.
     */
    public static final int KEY_SS3_F1 = 31;
    public static final int KEY_SS3_F2 = 32;
    public static final int KEY_SS3_F3 = 33;
    public static final int KEY_SS3_F4 = 34;

    /**
     * These strings are compared against the whole escape buffer, final byte included, so a
     * sequence with extra or missing parameter digits does not match.
     */
    private static final String CLEAR_SCREEN_HOME = "\033[2J\033[H";
    private static final String ERASE_BELOW = "\033[0J";
    private static final String ERASE_LINE_RIGHT = "\033[0K";
    private static final String ERASE_LINE = "\033[2K";
    private static final String SEQ_CSI_U = "\033[U";
    private static final String CLEAR_TAB_STOP = "\033[3g";
    private static final String RESET_MODE_INSERT = "\033[4l";
    private static final String RESET_APP_CURSOR = "\033[?1l";
    private static final String SHOW_CURSOR = "\033[?25h";
    private static final String SET_MODE_INSERT = "\033[4h";
    private static final String SET_APP_CURSOR = "\033[?1h";
    private static final String SET_AUTOWRAP = "\033[?7h";
    private static final String RESET_AUTOWRAP = "\033[?7l";
    private static final String SOFT_RESET = "\033[!p";
    private static final String HIDE_CURSOR = "\033[?25l";
    private static final String SHOW_CURSOR_ALT = "\033[?25h";
    private static final String CLEAR_SCREEN = "\033[2J";
    private static final String DEVICE_ATTRIBUTES = "\033[c";
    private static final String DEVICE_ATTRIBUTES_ZERO = "\033[0c";

    /**
     * getKeySequence returns these arrays themselves, not copies, so a caller that writes into one
     * changes it for every later call.
     */
    private static final byte[] SEQ_F1 = {
        ESC,
        '[',
        '1',
        '1',
        '~'
    };

    private static final byte[] SEQ_F2 = {
        ESC,
        '[',
        '1',
        '2',
        '~'
    };

    private static final byte[] SEQ_F3 = {
        ESC,
        '[',
        '1',
        '3',
        '~'
    };

    private static final byte[] SEQ_F4 = {
        ESC,
        '[',
        '1',
        '4',
        '~'
    };

    private static final byte[] SEQ_F5 = {
        ESC,
        '[',
        '1',
        '5',
        '~'
    };

    private static final byte[] SEQ_F6 = {
        ESC,
        '[',
        '1',
        '7',
        '~'
    };

    private static final byte[] SEQ_F7 = {
        ESC,
        '[',
        '1',
        '8',
        '~'
    };

    private static final byte[] SEQ_F8 = {
        ESC,
        '[',
        '1',
        '9',
        '~'
    };

    private static final byte[] SEQ_F9 = {
        ESC,
        '[',
        '2',
        '0',
        '~'
    };

    private static final byte[] SEQ_F10 = {
        ESC,
        '[',
        '2',
        '1',
        '~'
    };

    private static final byte[] SEQ_F11 = {
        ESC,
        '[',
        '2',
        '2',
        '~'
    };

    private static final byte[] SEQ_F12 = {
        ESC,
        '[',
        '2',
        '3',
        '~'
    };

    private static final byte[] SEQ_INSERT = {
        ESC,
        '[',
        '2',
        '~'
    };

    private static final byte[] SEQ_END = {
        ESC,
        '[',
        '4',
        '~'
    };

    private static final byte[] SEQ_PAGE_UP = {
        ESC,
        '[',
        '5',
        '~'
    };

    private static final byte[] SEQ_PAGE_DOWN = {
        ESC,
        '[',
        '6',
        '~'
    };

    private static final byte[] SEQ_UP = {
        ESC,
        'O',
        'A'
    };

    private static final byte[] SEQ_DOWN = {
        ESC,
        'O',
        'B'
    };

    private static final byte[] SEQ_LEFT = {
        ESC,
        'O',
        'D'
    };

    private static final byte[] SEQ_RIGHT = {
        ESC,
        'O',
        'C'
    };

    private static final byte[] SEQ_ENTER = {
        CR
    };

    private static final byte[] SEQ_TAB = {
        TAB
    };

    private static final byte[] SEQ_CTRL_BACKSLASH = {
        0x1c
    };

    private static final byte[] SEQ_SS3_F1 = {
        ESC,
        'O',
        'P'
    };

    private static final byte[] SEQ_SS3_F2 = {
        ESC,
        'O',
        'Q'
    };

    private static final byte[] SEQ_SS3_F3 = {
        ESC,
        'O',
        'R'
    };

    private static final byte[] SEQ_SS3_F4 = {
        ESC,
        'O',
        'S'
    };

    /**
     * Starts in ground state with both buffers empty and shift-out off; every later call writes to
     * or queries the given screen.
     */
    public TerminalEmulator(ConsoleScreen scr) {
        screen = scr;
        escapeLength = 0;
        textLength = 0;
        shiftOut = false;
    }

    /**
     * Drops any partly read sequence and any text not yet written, without sending either to the
     * screen; shiftOut keeps its value.
     */
    public void reset() {
        escapeState = STATE_GROUND;
        escapeLength = 0;
        textLength = 0;
    }

    /**
     * Processes one chunk of host output in order. Text left in the buffer is written before
     * returning, while an unfinished escape sequence stays buffered for the next call.
     */
    public void feed(byte bytes[]) {
        for (int i = 0; i < bytes.length; ++i) {
            if (escapeState == STATE_GROUND) {
                switch (bytes[i]) {
                    case TAB:
                        // Every control byte first writes out the pending text, so it takes effect
                        // after the characters that came before it. A single byte goes through
                        // writeChar, and a longer run goes through writeStringCursor, where String
                        // decodes the bytes with the platform default charset.
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;

                        screen.moveToColumnMark(true);
                        break;
                    case BS:
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;
                        // Backspace only moves the cursor one column left; no character is cleared
                        // here.
                        screen.moveCursorLeftBy(1);
                        break;
                    case LF:
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;
                        // LF leaves the column as it is; returning to the line start is done
                        // separately by CR.
                        screen.moveDownOrScroll();
                        break;
                    case ESC:
                        // ESC is stored as buffer byte 0 before the flush; handleEscape and its
                        // parameter offsets rely on index 0 being ESC and index 1 the byte after
                        // it.
                        escapeBuffer[0] = ESC;
                        escapeLength = 1;
                        escapeState = STATE_ESCAPE;
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;
                        break;
                    case BEL:
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;
                        screen.ringBell();
                        break;
                    case CR:
                        if (textLength == 1) {
                            screen.writeChar((char) textBuffer[0]);
                        } else if (textLength > 1) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                        }
                        textLength = 0;
                        screen.moveCursorLineStart();
                        break;
                    case NUL:
                        // NUL is dropped and does not flush the text buffer.
                        break;
                    // SO and SI only toggle shiftOut and, like NUL, leave the pending text in
                    // place.
                    case 14:
                        shiftOut = true;
                        break;
                    case 15:
                        shiftOut = false;
                        break;
                    default:
                        // Writing the buffer out when it already holds TEXT_BUFFER_SIZE bytes
                        // keeps the next store in range. For example, a 300-byte run goes out as
                        // 128, then 128, then 44 at the next control byte or the end of feed.
                        if (textLength >= TEXT_BUFFER_SIZE) {
                            screen.writeStringCursor(new String(textBuffer, 0, textLength));
                            textLength = 0;
                        }
                        // Line-drawing characters are approximated with ASCII while shifted out
                        if (shiftOut) {
                            if (bytes[i] == 'q') {
                                textBuffer[textLength++] = '-';
                            } else if (bytes[i] == 'x') {
                                textBuffer[textLength++] = '|';
                            } else if (bytes[i] == 'j') {
                                textBuffer[textLength++] = '|';
                            } else if (bytes[i] == 'm') {
                                textBuffer[textLength++] = '|';
                            } else if (bytes[i] == 'n') {
                                textBuffer[textLength++] = '+';
                            } else if (bytes[i] == 'k') {
                                textBuffer[textLength++] = '|';
                            } else if (bytes[i] == 'l') {
                                textBuffer[textLength++] = '|';
                            } else {
                                textBuffer[textLength++] = bytes[i];
                            }
                        } else {
                            textBuffer[textLength++] = bytes[i];
                        }
                }
            } else if (bytes[i] < 0 || bytes[i] > 26) {
                // In escape state, bytes 0 to 26 are skipped entirely. ESC (27) and everything
                // above it, including byte values of 128 or more that Java sees as negative, are
                // added to the sequence. A full buffer abandons the sequence and discards the
                // current byte, so parsing resumes in ground state with the byte after it.
                if (escapeLength >= ESCAPE_BUFFER_SIZE) {
                    escapeState = STATE_GROUND;
                    escapeLength = 0;
                    continue;
                }
                // The byte is stored before handleEscape runs, so the handler sees the complete
                // sequence, final byte included, in escapeBuffer[0..escapeLength).
                escapeBuffer[escapeLength++] = bytes[i];
                handleEscape(bytes[i]);
            }
        }
        // Flushing here gets text to the screen even when the chunk ends without a control byte.
        if (textLength == 1) {
            screen.writeChar((char) textBuffer[0]);
        } else if (textLength > 1) {
            screen.writeStringCursor(new String(textBuffer, 0, textLength));
        }
        textLength = 0;
    }

    /**
     * Called once per byte added in escape state. It checks the newest byte and, when that byte
     * completes a known sequence, calls the screen and resets to ground. For a byte that only
     * continues a sequence it returns with the state unchanged, so the buffer keeps growing. Many
     * branches match the full buffer text, so parameters must be written exactly as in the
     * constants.
     */
    private void handleEscape(byte currentByte) {
        int n = -1;
        // A new ESC inside a sequence abandons the old one and starts over with the ESC alone.
        if (currentByte == ESC) {
            escapeState = STATE_ESCAPE;
            escapeBuffer[0] = ESC;
            escapeLength = 1;
            return;
        }
        switch (currentByte) {
            // A space ends and discards the sequence.
            case ' ':
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            // These cases match at any position, so a '=' or '>' inside a longer sequence also
            // ends it, with no screen change.
            case '=':
            case '>':
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case '7':
                // Only ESC 7 saves the cursor; a '7' later in a sequence, such as a parameter
                // digit, breaks out and keeps collecting.
                if (escapeLength == 2) {
                    screen.saveCursor();
                    escapeState = STATE_GROUND;
                    escapeLength = 0;
                    return;
                }
                break;
            case '8':
                // As with '7', only ESC 8 restores; at any other position the byte is kept as part
                // of the sequence.
                if (escapeLength == 2) {
                    screen.restoreCursor();
                    escapeState = STATE_GROUND;
                    escapeLength = 0;
                    return;
                }
                break;
            case 'A':
                // ESC A moves one row; ESC [ Pn A moves Pn rows, Pn being the bytes between '['
                // and the final byte. For ESC [ 1 2 A the buffer holds 5 bytes, so parseDecimal
                // reads 2 bytes from index 2 and returns 12, while ESC [ A reads none and returns
                // 1. Other forms, such as ESC O A, are consumed without moving.
                if (escapeLength == 2) {
                    screen.moveCursorUpBy(1);
                } else if (escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.moveCursorUpBy(pn);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'B':
                // Parameter parsing follows the 'A' case, with the cursor moved down.
                if (escapeLength == 2) {
                    screen.moveCursorDownBy(1);
                } else if (escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.moveCursorDownBy(pn);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'C':
                // Right, and left below, follow the same parameter rules as 'A'.
                if (escapeLength == 2) {
                    screen.moveCursorRightBy(1);
                } else if (escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.moveCursorRightBy(pn);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'D':
                if (escapeLength == 2) {
                    screen.moveCursorLeftBy(1);
                } else if (escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.moveCursorLeftBy(pn);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'H':
                // n starts at index 2, the first parameter byte, for the ';' search below.
                n = 2;
                if (new String(escapeBuffer, 0, escapeLength).equals(CLEAR_SCREEN_HOME)) {
                    screen.clearAll();
                } else if (escapeLength == 2) {
                    screen.moveCursorHome();
                } else if (new String(escapeBuffer, 0, escapeLength).equals("\033[H")) {
                    screen.moveCursorTo(0, 0);
                } else {
                    // Finds the ';' that splits row from column; without one, as in ESC [ 5 H, the
                    // sequence is dropped with no move.
                    while (n < escapeLength && escapeBuffer[n] != ';') {
                        ++n;
                    }
                    if (n == escapeLength) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    int row, col;
                    try {
                        // The row spans index 2 up to the ';', and the column spans the bytes
                        // after it up to the final byte. For ESC [ 1 0 ; 5 H, escapeLength is 7
                        // and ';' is at n = 4, so row = parseDecimal(2, 2) = 10 and column =
                        // parseDecimal(5, 1) = 5. The cursor then moves to (9, 4), because the
                        // sequence counts from 1 and moveCursorTo from 0. ESC [ ; H gives two
                        // empty parameters, each read as 1, so (0, 0).
                        row = parseDecimal(escapeBuffer, 2, n - 2);
                        col = parseDecimal(escapeBuffer, n + 1, escapeLength - n - 2);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.moveCursorTo(row - 1, col - 1);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'J':
                // ESC [ 0 J and ESC [ J erase from the cursor to the end of the screen.
                if (new String(escapeBuffer, 0, escapeLength).equals(ERASE_BELOW) || (escapeLength == 3 && escapeBuffer[1] == '[')) {
                    screen.clearToScreenEnd();
                    escapeState = STATE_GROUND;
                    escapeLength = 0;
                    return;
                } else if (new String(escapeBuffer, 0, escapeLength).equals(CLEAR_SCREEN)) {
                    // ESC [ 2 J clears everything but keeps the cursor where it was, so the
                    // position is read first and restored after clearAll. Here height holds the
                    // row and width the column, matching moveCursorTo(row, column). Other J
                    // parameters are consumed with no change.
                    Dimension pos = screen.getCursorPosition();
                    screen.clearAll();
                    screen.moveCursorTo(pos.height, pos.width);
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'K':
                // The listed erase forms map to clearToLineEnd; any other K form is consumed with
                // no change.
                if (new String(escapeBuffer, 0, escapeLength).equals(ERASE_LINE_RIGHT)
                        || (escapeLength == 3 && escapeBuffer[1] == '[') || new String(escapeBuffer, 0, escapeLength).equals(ERASE_LINE)) {
                    screen.clearToLineEnd();
                }
                escapeLength = 0;
                escapeState = STATE_GROUND;
                return;
            case 'L':
                // Only ESC [ forms act, and the count defaults to 1 when no digits are given: ESC
                // [ L scrolls one line and ESC [ 3 L three. The 'M' and 'P' cases below use the
                // same parsing.
                if (escapeBuffer[0] == ESC && escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.scrollLines(pn);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'M':
                if (escapeBuffer[0] == ESC && escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.deleteLinesAtCursor(pn);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'P':
                if (escapeBuffer[0] == ESC && escapeBuffer[1] == '[') {
                    int pn;
                    try {
                        pn = parseDecimal(escapeBuffer, 2, escapeLength - 3);
                    } catch (ArithmeticException ae) {
                        escapeState = STATE_GROUND;
                        escapeLength = 0;
                        return;
                    }
                    screen.deleteChars(pn);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'c':
                // A device attributes query, with or without the 0 parameter, is answered with the
                // fixed reply below through screen.sendInput.
                if (new String(escapeBuffer, 0, escapeLength).equals(DEVICE_ATTRIBUTES) || new String(escapeBuffer, 0, escapeLength).equals(DEVICE_ATTRIBUTES_ZERO)) {
                    byte[] resp = {ESC, '[', '?', '1', ';', '0', 'c'};
                    screen.sendInput(resp);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'g':
                // Only ESC [ 3 g resets the column marks that TAB moves between; other g forms are
                // ignored.
                if (new String(escapeBuffer, 0, escapeLength).equals(CLEAR_TAB_STOP)) {
                    screen.resetColumnMarks();
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'h':
                // Modes are matched against the complete sequence, and an unknown mode ends the
                // sequence without a screen call; the 'l' case below undoes the same modes.
                if (new String(escapeBuffer, 0, escapeLength).equals(SHOW_CURSOR)) {
                    screen.setCursorVisible(true);
                } else if (new String(escapeBuffer, 0, escapeLength).equals(SET_MODE_INSERT)) {
                    screen.setOverwriteMode(true);
                } else if (new String(escapeBuffer, 0, escapeLength).equals(SET_AUTOWRAP)) {
                    screen.setCursorVisible(true);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'l':
                if (new String(escapeBuffer, 0, escapeLength).equals(HIDE_CURSOR)) {
                    screen.setCursorVisible(false);
                } else if (new String(escapeBuffer, 0, escapeLength).equals(RESET_MODE_INSERT)) {
                    screen.setOverwriteMode(false);
                } else if (new String(escapeBuffer, 0, escapeLength).equals(RESET_AUTOWRAP)) {
                    screen.setCursorVisible(false);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'm':
                boolean finishedReading = false;
                // ESC [ m, with no parameters, resets bold, blink, reverse and underline.
                if (escapeBuffer[1] == '[' && escapeBuffer[2] == 'm') {
                    screen.setBlink(false);
                    screen.setBold(false);
                    screen.setReverse(false);
                    screen.setUnderline(false);
                } else if (escapeBuffer[1] == '[') {
                    // Parameters are read one byte at a time from index 2: each of 0, 1, 4, 5 and
                    // 7 acts as it is met, and ';' is skipped. For ESC [ 1 ; 7 m, bold and then
                    // reverse are set. Any other byte stops the scan, so in ESC [ 1 ; 3 2 ; 4 m
                    // only bold is set. The loop always ends, because the final 'm' is in the
                    // buffer.
                    n = 1;
                    while (!finishedReading) {
                        switch (escapeBuffer[++n]) {
                            case '1':
                                screen.setBold(true);
                                break;
                            case '0':
                                screen.setBlink(false);
                                screen.setBold(false);
                                screen.setReverse(false);
                                screen.setUnderline(false);
                                break;
                            case '4':
                                screen.setUnderline(true);
                                break;
                            case '5':
                                screen.setBlink(true);
                                break;
                            case '7':
                                screen.setReverse(true);
                                break;
                            case 'm':
                                finishedReading = true;
                                break;
                            case ';':
                                break;
                            default:
                                finishedReading = true;
                                break;
                        }
                    }
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'n':
                // Cursor position report: ESC [ row ; col R with three digits each
                Dimension pos = screen.getCursorPosition();
                // Any sequence ending in 'n' gets this reply. Coordinates are made 1-based and
                // each is written as hundreds, tens and units digits: a cursor at row 4, column 11
                // gives yPos 5 and xPos 12, so the reply is ESC [ 0 0 5 ; 0 1 2 R.
                int xPos = pos.width + 1;
                int yPos = pos.height + 1;
                byte[] toSend = new byte[10];
                toSend[0] = ESC;
                toSend[1] = '[';
                toSend[2] = (byte) ((yPos / 100) + '0');
                toSend[3] = (byte) (((yPos / 10) % 10) + '0');
                toSend[4] = (byte) (((pos.height + 1) % 10) + '0');
                toSend[5] = ';';
                toSend[6] = (byte) ((xPos / 100) + '0');
                toSend[7] = (byte) (((xPos / 10) % 10) + '0');
                toSend[8] = (byte) (((pos.width + 1) % 10) + '0');
                toSend[9] = 'R';
                screen.sendInput(toSend);
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'p':
                // Soft reset clears the render flags, turns overwrite mode off and shows the
                // cursor. The cursor is parked at (0, 0) only long enough to save that spot and is
                // then put back, so a later restoreCursor returns to the origin.
                if (new String(escapeBuffer, 0, escapeLength).equals(SOFT_RESET)) {
                    Dimension cursor = screen.getCursorPosition();
                    screen.clearRenderFlags();
                    screen.setOverwriteMode(false);
                    screen.setCursorVisible(true);
                    screen.moveCursorTo(0, 0);
                    screen.saveCursor();
                    screen.moveCursorTo(cursor.height, cursor.width);
                }
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            case 'r':
                // ESC [ ... r is consumed without changing the screen.
                escapeState = STATE_GROUND;
                escapeLength = 0;
                return;
            default:
                // any other final byte ends its sequence: @ to ~ after ESC [, 0 to ~ after ESC alone
                if (currentByte <= '~' && (escapeBuffer[1] == '[' ? escapeLength > 2 && currentByte >= '@' : currentByte >= '0')) {
                    escapeState = STATE_GROUND;
                    escapeLength = 0;
                }
                // A byte that is not a final byte leaves the state at STATE_ESCAPE, so it stays in
                // the buffer as a parameter or intermediate byte.
                break;
        }
    }

    /** An empty parameter counts as 1. */
    public int parseDecimal(byte[] dectext, int start, int length) throws ArithmeticException {
        // Reads length bytes from start as a base-10 number, weighting each byte's value minus '0'
        // by a power of ten counted from the rightmost byte. For the bytes '1', '2', '3' the sum
        // is 3 + 2*10 + 1*100 = 123. Callers pass only the span between '[' or ';' and the final
        // byte.
        int result = 0;
        if (length == 0) {
            return 1;
        }
        for (int i = 0; i < length; ++i) {
            // Math.pow returns a double, so each step is computed in floating point and cast back
            // to int.
            result =  (int)((result + ((dectext[start + length - i - 1] - '0') * Math.pow(10.0,i))));
        }
        return result;
    }

    /**
     * Returns the bytes to send for a TerminalInput key code or a KEY_SS3_* code, or null for any
     * other code, including KEY_HOME and KEY_DELETE. The static arrays are returned directly, so a
     * caller must not write into them.
     */
    public byte[] getKeySequence(int param) {
        switch (param) {
            case KEY_F1:
                return SEQ_F1;
            case KEY_F2:
                return SEQ_F2;
            case KEY_F3:
                return SEQ_F3;
            case KEY_F4:
                return SEQ_F4;
            case KEY_F5:
                return SEQ_F5;
            case KEY_F6:
                return SEQ_F6;
            case KEY_F7:
                return SEQ_F7;
            case KEY_F8:
                return SEQ_F8;
            case KEY_F9:
                return SEQ_F9;
            case KEY_F10:
                return SEQ_F10;
            case KEY_F11:
                return SEQ_F11;
            case KEY_F12:
                return SEQ_F12;
            case KEY_INSERT:
                return SEQ_INSERT;
            case KEY_END:
                return SEQ_END;
            case KEY_PAGE_UP:
                return SEQ_PAGE_UP;
            case KEY_PAGE_DOWN:
                return SEQ_PAGE_DOWN;
            case KEY_UP:
                return SEQ_UP;
            case KEY_DOWN:
                return SEQ_DOWN;
            case KEY_LEFT:
                return SEQ_LEFT;
            case KEY_RIGHT:
                return SEQ_RIGHT;
            case KEY_ENTER:
                return SEQ_ENTER;
            case KEY_TAB:
                return SEQ_TAB;
            case KEY_CTRL_BACKSLASH:
                return SEQ_CTRL_BACKSLASH;
            case KEY_SS3_F1:
                return SEQ_SS3_F1;
            case KEY_SS3_F2:
                return SEQ_SS3_F2;
            case KEY_SS3_F3:
                return SEQ_SS3_F3;
            case KEY_SS3_F4:
                return SEQ_SS3_F4;
            default:
                return null;
        }
    }

    /**
     * Writes a buffer to debugWriter in readable form: printable ASCII as itself, ESC as \E, LF as
     * a line break, CR dropped, and any other byte as its signed decimal value. debugWriter must
     * be set before this is called.
     */
    private void logUnhandledEscape(byte[] buf) {
        debugWriter.println("Unhandled Escape sequence");
        for (int i = 0; i < buf.length; ++i) {
            byte ch = buf[i];
            if (Character.isLetterOrDigit((char) ch) || ch >= 32 && ch < 47
                    || ch >= 58 && ch <= 64 || ch >= 91 && ch <= 96
                    || ch >= 123 && ch <= 126) {
                debugWriter.print((char) ch);
            } else {
                switch (ch) {
                    case 10:
                        debugWriter.println("");
                        break;
                    case 63:
                        debugWriter.print("?");
                        break;
                    case 37:
                        debugWriter.print("%");
                        break;
                    case 91:
                        debugWriter.print("[");
                        break;
                    case 27:
                        debugWriter.print("\\E");
                        break;
                    case 13:
                        break;
                    case 126:
                        debugWriter.print("~");
                        break;
                    default:
                        debugWriter.print(ch);
                        break;
                }
            }
        }
        // Flushing makes each report appear at once, even if the writer buffers its output.
        debugWriter.flush();
    }
}
