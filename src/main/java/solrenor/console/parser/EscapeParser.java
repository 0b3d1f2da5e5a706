/*
 * Interprets a host byte stream as terminal output: ordinary bytes are batched and written to a
 * TerminalScreen, single control bytes move the cursor or ring the bell, and escape sequences
 * drive screen operations. feed is the entry point. While state is STATE_IDLE it buffers text.
 * Once an ESC arrives, each accepted byte is appended to sequence and passed to handleEscape,
 * which advances the state machine and returns to STATE_IDLE when a sequence ends or is rejected.
 * Two forms leave work for later bytes: a frame label length makes feed collect the following
 * bytes as label text, and a function key definition keeps collecting its label and key string
 * before storing them in the static per-key arrays that getKeySequence returns. Replies such as
 * cursor reports go back through the display's sendInput.
 */
package solrenor.console.parser;

import app.console.display.TerminalScreen;
import java.awt.Dimension;
import java.io.PrintWriter;

public class EscapeParser implements TerminalInput {
    /**
     * One of the STATE_ constants. In STATE_IDLE, feed treats bytes as text or control codes; in
     * any other state they are appended to sequence and handed to handleEscape.
     */
    private int state;

    /**
     * Receives every screen effect of parsing, and through sendInput every reply this parser
     * generates.
     */
    private TerminalScreen display;

    /**
     * Bytes of the escape sequence in progress: ESC at index 0, the introducer at 1, the type
     * letter at 2 and parameters from index 3. The byte being handled is always the last one, at
     * sequenceLength - 1.
     */
    private byte[] sequence;

    private int sequenceLength;

    /**
     * Printable bytes waiting to be written to the display in one batch, or the frame label bytes
     * while inString is set.
     */
    private byte[] text;

    private int textLength;

    /**
     * Letter after ESC & that selects how STATE_INTRODUCER reads the following bytes: a, d, f, j,
     * k, s or v.
     */
    private char escapeType;

    /**
     * Function key definition payload size, label plus key string, once its L has arrived. While
     * it is nonzero, an ESC byte is stored as data instead of restarting a sequence.
     */
    private int pendingLength;

    /**
     * Label length of a function key definition, read from the digits before its d.
     */
    private int pendingCount;

    /** Bytes of a function key definition before its label: known when its L arrives. */
    private int headerLength = 11;

    /**
     * True while a function key definition header is still being parsed. It is set false once L
     * has fixed the lengths and only payload bytes remain.
     */
    private boolean idle;

    /**
     * Which of '&', '*' or '[' followed ESC; it decides how STATE_PARAMS reads the next byte.
     */
    private char introducer;

    /**
     * When set, feed stores idle bytes as frame label text instead of interpreting them, until
     * stringLength bytes have arrived.
     */
    private boolean inString = false;

    private int stringLength;

    /**
     * Single digit set by ESC & j <n> D. Modes 0 and 1 pass true as the third setFrameState
     * argument, and modes 1 and 3 ring the bell once a label is complete.
     */
    private int mode;

    private static final boolean traceEnabled = false;

    private PrintWriter log;

    /**
     * A sequence that would grow past this many bytes is dropped in feed, and the parser returns
     * to idle.
     */
    private static final int SEQUENCE_CAPACITY = 40;

    /**
     * When the text buffer fills, it is flushed to the display before more bytes are stored. Frame
     * label lengths are capped to this size.
     */
    private static final int TEXT_CAPACITY = 128;

    /**
     * Flow is IDLE, then ESCAPE after ESC, then PARAMS after '&', '*' or '[', then INTRODUCER
     * after an ESC & type letter, or STRING after ESC * d. Each path ends back in IDLE.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_ESCAPE = 1;

    private static final int STATE_INTRODUCER = 2;

    private static final int STATE_PARAMS = 3;

    private static final int STATE_STRING = 4;

    private static final int STATE_TERMINATOR = 5;

    private static final int NUL = 0x00;

    private static final int BEL = 0x07;

    private static final int TAB = 0x09;

    private static final int LF = 0x0A;

    private static final int ESC = 0x1B;

    private static final int CR = 0x0D;

    private static final int BS = 0x08;

    private static final int SI = 0x0F;

    /**
     * Codes accepted by getKeySequence alongside the key codes; each listed one maps to a fixed
     * outgoing sequence below.
     */
    public static final int CMD_100 = 100;

    public static final int CMD_101 = 101;

    public static final int CMD_102 = 102;

    public static final int KEY_CLEAR_LINE = 103;

    public static final int KEY_CLEAR_DISPLAY = 104;

    public static final int KEY_INSERT_LINE = 105;

    public static final int KEY_DELETE_LINE = 106;

    public static final int KEY_INSERT_CHAR = 107;

    public static final int KEY_DELETE_CHAR = 108;

    public static final int CMD_109 = 109;

    public static final int CMD_110 = 110;

    public static final int CMD_111 = 111;

    public static final int CMD_112 = 112;

    public static final int KEY_BACK_TAB = 113;

    /**
     * Outgoing byte sequences that getKeySequence returns for editing keys and commands.
     */
    private static final byte[] GET_SEQ_100 = { ESC, 'g' };

    private static final byte[] GET_SEQ_101 = { ESC, 'g' };

    private static final byte[] ERASE_LINE_SEQ = { ESC, 'K' }; // Erase to end of line

    private static final byte[] ERASE_DISPLAY_SEQ = { ESC, 'J' };

    private static final byte[] INSERT_LINE_SEQ = { ESC, 'L' };

    private static final byte[] DELETE_LINE_SEQ = { ESC, 'M' }; // Delete Line

    private static final byte[] INSERT_CHAR_SEQ = { ESC, 'Q' };

    private static final byte[] DELETE_CHAR_SEQ = { ESC, 'P' }; // Delete Character

    private static final byte[] KEYPAD_SEQ = { ESC, 'h' }; // Move cursor home

    private static final byte[] COLOR_SEQ = { ESC, '&', 'P' };

    private static final byte[] BACK_TAB_SEQ = { ESC, 'i' };

    /**
     * Default strings sent by the function keys: ESC, a letter, CR and a zero byte, except F9.
     * They are static, so a definition received by any parser instance replaces the F1 to F8
     * arrays for all instances.
     */
    private static byte[] f1Sequence = { ESC, 'p', 13, 0 };

    private static byte[] f2Sequence = { ESC, 'q', 13, 0 };

    private static byte[] f3Sequence = { ESC, 'r', 13, 0 };

    private static byte[] f4Sequence = { ESC, 's', 13, 0 };

    private static byte[] f5Sequence = { ESC, 't', 13, 0 };

    private static byte[] f6Sequence = { ESC, 'u', 13, 0 };

    private static byte[] f7Sequence = { ESC, 'v', 13, 0 };

    private static byte[] f8Sequence = { ESC, 'w', 13, 0 };

    private static byte[] f9Sequence = { ESC, 'p', 13, 48 };

    private static byte[] f10Sequence = { ESC, 'q', 13, 0 };

    private static byte[] f11Sequence = { ESC, 's', 13, 0 };

    private static byte[] f12Sequence = { ESC, 't', 13, 0 };

    private static final byte[] ESC_Q = { ESC, 'Q' };

    private static final byte[] ESC_P = { ESC, 'P' };

    private static final byte[] ESC_H = { ESC, 'h' };

    private static final byte[] CURSOR_REPORT_SEQ = { ESC, '[', '4', '~' };

    private static final byte[] ESC_V = { ESC, 'V' };

    private static final byte[] ESC_U = { ESC, 'U' };

    private static final byte[] CURSOR_UP_SEQ = { ESC, 'A' };

    private static final byte[] CURSOR_DOWN_SEQ = { ESC, 'B' };

    private static final byte[] CURSOR_LEFT_SEQ = { ESC, 'D' };

    private static final byte[] CURSOR_RIGHT_SEQ = { ESC, 'C' };

    private static final byte[] CR_SEQ = { CR };

    private static final byte[] TAB_SEQ = { TAB };

    /**
     * Creates a new EscapeParser object.
     */
    public EscapeParser(TerminalScreen display) {
        // Starts idle with empty buffers, no label pending and no function key definition in
        // progress.
        this.state = STATE_IDLE;
        this.sequence = new byte[SEQUENCE_CAPACITY];
        this.text = new byte[TEXT_CAPACITY];
        this.display = display;
        this.sequenceLength = 0;
        this.textLength = 0;
        this.pendingCount = 0;
        this.pendingLength = 0;
        this.idle = true;
        this.introducer = '&';
        this.inString = false;
        this.stringLength = 0;
        this.mode = 0;
    }

    /**
     * Clears only the parse state and the two buffer lengths; inString, stringLength,
     * pendingLength, idle and mode keep their values.
     */
    public void reset() {
        this.state = STATE_IDLE;
        this.sequenceLength = 0;
        this.textLength = 0;
    }

    /**
     * Walks the bytes in order; each call ends by flushing buffered text unless a frame label is
     * still being collected.
     */
    public void feed(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // Check for any control characters
            if (state == STATE_IDLE) {
                // Check if in text of framelabel
                if (inString) {
                    // Verify that not exceeded buffer
                    if (textLength >= TEXT_CAPACITY) {
                        // Keeps the write index inside the array by reusing the last slot. Because
                        // stringLength is capped at TEXT_CAPACITY, a label completes by the time
                        // the buffer is full.
                        textLength = TEXT_CAPACITY - 1;
                    }

                    // Copy the character into the buffer
                    text[textLength] = data[i];
                    textLength++;

                    // Check if string buffer length has been reached
                    int sliceLength = textLength;

                    // The label is complete once textLength reaches stringLength. For example,
                    // with stringLength 5 the fifth byte after the ESC & j 5 L sequence triggers
                    // display.
                    if (sliceLength > stringLength) {
                        sliceLength = stringLength;
                    }

                    // If entire length has been passed to string get substring and display frame
                    if (sliceLength == stringLength) {
                        inString = false;

                        // Bytes are decoded with the platform default charset, as the
                        // String(byte[], int, int) constructor does.
                        String stringPart = new String(text, 0, sliceLength);

                        boolean typeTrue;

                        typeTrue = false;

                        if ((mode == 0) || (mode == 1)) {
                            typeTrue = true;
                        }

                        display.setFrameState(true, stringPart, typeTrue);

                        if ((mode == 1) || (mode == 3)) {
                            display.ringBell();
                        }

                        // Reset buffer and other variables
                        stringLength = 0;
                        // Clearing all three lengths lets the next byte be read as ordinary text
                        // or a new sequence.
                        sequenceLength = 0;
                        textLength = 0;
                    }
                } else {
                    switch (data[i]) {
                    case NUL:
                        break;

                    // Pending text is written before the sequence starts, so it reaches the screen
                    // ahead of whatever the sequence does.
                    case ESC:
                        sequence[0] = ESC;
                        sequenceLength = 1;
                        state = STATE_ESCAPE;

                        // A single buffered byte goes through typeChar; longer runs are written as
                        // one string.
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;

                        break;

                    // BEL, LF, CR, TAB and BS each flush buffered text first, so the cursor move
                    // or bell happens after the preceding characters are drawn.
                    case BEL:
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;

                        display.ringBell();

                        break;

                    case LF:
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;
                        display.moveDownOrScroll();

                        break;

                    case CR:
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;
                        display.moveCursorLineStart();

                        break;

                    case TAB:
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;
                        display.moveToColumnMark(true);

                        break;

                    case BS:
                        if (textLength == 1) {
                            display.typeChar((char) text[0]);
                        } else if (textLength > 1) {
                            display.writeString(new String(text, 0, textLength));
                        }

                        textLength = 0;
                        display.moveCursorLeftBy(1);

                        break;

                    // SI is swallowed like NUL: nothing is buffered or drawn.
                    case SI:
                        break;

                    default:
                        // A full buffer is written out first, so printable runs longer than 128
                        // bytes are drawn in several writeString calls.
                        if (textLength >= TEXT_CAPACITY) {
                            display.writeString(new String(text, 0, textLength));
                            textLength = 0;
                        }

                        text[textLength++] = data[i];

                        break;
                    }
                }
            } else if ((data[i] < 0) || (data[i] > 0x1A)) {
                // On overflow, all sequence and function-key progress is discarded and the
                // overflowing byte is skipped.
                if (sequenceLength >= SEQUENCE_CAPACITY) {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                    pendingLength = 0;
                    idle = true;

                    continue;
                }

                // The byte is stored before dispatch because handleEscape reads parameters by
                // index from sequence.
                sequence[sequenceLength++] = data[i];
                handleEscape(data[i]);
            }
        }

        // Output any text remaining in text buffer
        if (!inString) {
            if (textLength == 1) {
                display.typeChar((char) text[0]);
            } else if (textLength > 1) {
                display.writeString(new String(text, 0, textLength));
            }

            textLength = 0;
        }
    }

    /**
     * Advances the state machine by one byte, already stored at the end of sequence. It either
     * performs a screen action and returns to STATE_IDLE, keeps collecting, or abandons the
     * sequence by resetting state and sequenceLength.
     */
    private void handleEscape(byte code) {
        int yStop;
        int xStop;
        int Y = 0;
        int X = 0;
        int width;
        int height;
        Dimension size;
        int i;
        String label;
        byte[] reply;

        // A new ESC restarts the sequence, except while a function key payload is being collected;
        // there it is data.
        if ((code == ESC) && (pendingLength == 0)) {
            state = STATE_ESCAPE;
            sequence[0] = ESC;
            sequenceLength = 1;

            return;
        }

        switch (state) {
        // The byte right after ESC, so sequenceLength here is 2.
        case STATE_ESCAPE:

            switch ((char) code) {
            // These three introducers defer the decision to STATE_PARAMS and record which one was
            // seen.
            case '*':
                state = STATE_PARAMS;
                introducer = '*';

                break;

            case '&':
                state = STATE_PARAMS;
                introducer = '&';

                break;

            case '[':
                state = STATE_PARAMS;
                introducer = '[';

                break;

            // Each single-letter command acts only as a bare two-byte sequence, ESC plus the
            // letter, and always returns to idle.
            case 'R':

                if (sequenceLength == 2) {
                    display.setOverwriteMode(false);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'Q':

                if (sequenceLength == 2) {
                    display.setOverwriteMode(true);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'b':

                if (sequenceLength == 2) {
                    display.setKeyLocked(false);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'c':

                if (sequenceLength == 2) {
                    display.setKeyLocked(true);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            // Moves the cursor to 0, 0 through moveCursorTo, unlike ESC H, which calls
            // moveCursorHome.
            case 'h':
                display.moveCursorTo(0, 0);
                sequenceLength = 0;
                state = STATE_IDLE;

                break;

            case 'A':

                if (sequenceLength == 2) {
                    display.moveCursorUpBy(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'B':

                if (sequenceLength == 2) {
                    display.moveCursorDownBy(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'C':

                if (sequenceLength == 2) {
                    display.moveCursorRightBy(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'D':

                if (sequenceLength == 2) {
                    display.moveCursorLeftBy(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'E':

                if (sequenceLength == 2) {
                    display.applyAttributes(false, false, false, false);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'G':

                if (sequenceLength == 2) {
                    display.moveCursorLineStart();
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'H':

                if (sequenceLength == 2) {
                    display.moveCursorHome();
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'J':

                if (sequenceLength == 2) {
                    display.clearToScreenEnd();
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'K':

                if (sequenceLength == 2) {
                    display.clearToLineEnd();
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'L':

                if (sequenceLength == 2) {
                    display.scrollLines(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'M':

                if (sequenceLength == 2) {
                    display.deleteLinesAtCursor(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            case 'P':

                if (sequenceLength == 2) {
                    display.deleteChars(1);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            // Reports the cursor in the same ESC & a <width> c <height> Y form that the 'a' case
            // below parses.
            case '`':

                if (sequenceLength == 2) {
                    size = display.getCursorPosition();
                    reply = new byte[13];
                    reply[0] = ESC;
                    reply[1] = '&';
                    reply[2] = 'a';
                    // Each coordinate becomes three ASCII digits: hundreds, tens and units, adding
                    // 48 to reach '0'. For example, width 42 gives '0', '4', '2'.
                    reply[3] = (byte) ((size.width / 100) + 48);
                    reply[4] = (byte) (((size.width / 10) % 10) + 48);
                    reply[5] = (byte) ((size.width % 10) + 48);
                    reply[6] = 'c';
                    reply[7] = (byte) ((size.height / 100) + 48);
                    reply[8] = (byte) (((size.height / 10) % 10) + 48);
                    reply[9] = (byte) ((size.height % 10) + 48);
                    reply[10] = 'Y';
                    // The reply ends with CR and a zero byte.
                    reply[11] = 13;
                    reply[12] = 0;
                    display.sendInput(reply);
                    sequenceLength = 0;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            // '1', '3' and 'i' set a column mark at the cursor, clear all marks, and move to a
            // mark with false, the opposite flag from the TAB byte.
            case '1':
                display.markColumnAtCursor();
                sequenceLength = 0;
                state = STATE_IDLE;

                break;

            case '3':
                display.resetColumnMarks();
                sequenceLength = 0;
                state = STATE_IDLE;

                break;

            case 'i':

                display.moveToColumnMark(false);
                sequenceLength = 0;
                state = STATE_IDLE;

                break;

            // Any other byte after ESC ends the sequence with no effect.
            default:
                state = STATE_IDLE;
                sequenceLength = 0;

                break;
            }

            break;

        // Sequence so far is ESC & type, plus parameters from index 3. escapeType chooses the
        // grammar.
        case STATE_INTRODUCER:

            switch (escapeType) {
            case 'a':

                // Y ends ESC & a [col] c [row] Y. For ESC & a 1 2 c 5 Y, 'c' sits at index 5, so
                // the column is 12 and the row is 5.
                if ((char) code == 'Y') {
                    size = display.getCursorPosition();
                    xStop = 3;

                    // Finds the 'c' separator. If none is found, xStop equals sequenceLength,
                    // because the last byte is 'Y'.
                    while ((xStop < sequenceLength) && (sequence[xStop] != 'c')) {
                        xStop++;
                    }

                    try {
                        // With no 'c' the column stays where it is. A leading '+' or '-' makes it
                        // relative to the current column; digits only give an absolute value. An
                        // empty digit range counts as 1.
                        if (xStop == sequenceLength) {
                            width = size.width;
                        } else if (((char) sequence[3]) == '+') {
                            width = size.width + parseNumber(sequence, 4, xStop - 4);
                        } else if (((char) sequence[3]) == '-') {
                            width = size.width - parseNumber(sequence, 4, xStop - 4);
                        } else {
                            width = parseNumber(sequence, 3, xStop - 3);
                        }

                        // Without 'c' the row digits start right at index 3. For example, ESC & a
                        // + 3 Y keeps the column and moves the row down 3.
                        if (xStop == sequenceLength) {
                            xStop = 2;
                        }

                        // The row digits run up to the terminating Y, which the lengths exclude.
                        if (((char) sequence[xStop + 1]) == '+') {
                            height = size.height + parseNumber(sequence, xStop + 2, sequenceLength - xStop - 3);
                        } else if (((char) sequence[xStop + 1]) == '-') {
                            height = size.height - parseNumber(sequence, xStop + 2, sequenceLength - xStop - 3);
                        } else {
                            height = parseNumber(sequence, xStop + 1, sequenceLength - xStop - 2);
                        }

                        // moveCursorTo takes the row first, then the column.
                        display.moveCursorTo(height, width);
                    } catch (ArithmeticException | ArrayIndexOutOfBoundsException e) {
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    }

                    sequenceLength = 0;
                    state = STATE_IDLE;

                    break;
                }

                // C ends ESC & a [row] y [col] C. For ESC & a 4 y 10 C, 'y' sits at index 4, so
                // the row is 4 and the column is 10.
                if ((char) code == 'C') {
                    X = 0;
                    Y = 0;
                    size = display.getCursorPosition();
                    yStop = 3;

                    while ((yStop < sequenceLength) && (sequence[yStop] != 'y')) {
                        yStop++;
                    }

                    try {
                        if (yStop == sequenceLength) {
                            Y = size.height;
                        } else if ((((char) sequence[3]) != '+') && (((char) sequence[5]) != '+')) {
                            if ((((char) sequence[3]) != '-') && (((char) sequence[5]) != '-')) {
                                Y = parseNumber(sequence, 3, yStop - 3);
                            } else {
                                Y = size.height - parseNumber(sequence, 4, yStop - 4);
                            }
                        } else {
                            Y = size.height + parseNumber(sequence, 4, yStop - 4);
                        }

                        // Without 'y' the column parse starts at index 3, as in the Y form.
                        if (yStop == sequenceLength) {
                            yStop = 2;
                        }

                        // The column sign is looked for at yStop + 1 or yStop + 3. Relative digits
                        // start at yStop + 2 and stop before the terminating C.
                        if ((((char) sequence[yStop + 1]) != '+') && (((char) sequence[yStop + 3]) != '+')) {
                            if ((((char) sequence[yStop + 1]) != '-') && (((char) sequence[yStop + 3]) != '-')) {
                                X = parseNumber(sequence, yStop + 1, sequenceLength - yStop - 2);
                            } else {
                                X = size.width - parseNumber(sequence, yStop + 2, sequenceLength - yStop - 3);
                            }
                        } else {
                            X = size.width + parseNumber(sequence, yStop + 2, sequenceLength - yStop - 3);
                        }

                        display.moveCursorTo(Y, X);
                    } catch (ArithmeticException | ArrayIndexOutOfBoundsException e) {
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    }

                    sequenceLength = 0;
                    state = STATE_IDLE;

                    break;
                }
                else if ((char) code == 'R') {
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                break;

            // Letters '@' to 'O' encode four flags as the 4-bit offset from '@'. Bit 0 is the
            // first applyAttributes argument and bit 3 the fourth, so 'K' (11 = 8 + 2 + 1) gives
            // true, true, false, true.
            case 'd':

                switch ((char) code) {
                case '@':
                    display.applyAttributes(false, false, false, false);

                    break;

                case 'A':
                    display.applyAttributes(true, false, false, false);

                    break;

                case 'B':
                    display.applyAttributes(false, true, false, false);

                    break;

                case 'C':
                    display.applyAttributes(true, true, false, false);

                    break;

                case 'D':
                    display.applyAttributes(false, false, true, false);

                    break;

                case 'E':
                    display.applyAttributes(true, false, true, false);

                    break;

                case 'F':
                    display.applyAttributes(false, true, true, false);

                    break;

                case 'G':
                    display.applyAttributes(true, true, true, false);

                    break;

                case 'H':
                    display.applyAttributes(false, false, false, true);

                    break;

                case 'I':
                    display.applyAttributes(true, false, false, true);

                    break;

                case 'J':
                    display.applyAttributes(false, true, false, true);

                    break;

                case 'K':
                    display.applyAttributes(true, true, false, true);

                    break;

                case 'L':
                    display.applyAttributes(false, false, true, true);

                    break;

                case 'M':
                    display.applyAttributes(true, false, true, true);

                    break;

                case 'N':
                    display.applyAttributes(false, true, true, true);

                    break;

                case 'O':
                    display.applyAttributes(true, true, true, true);

                    break;

                default:
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                // The first byte after ESC & d always ends the sequence, whether or not it set
                // attributes.
                state = STATE_IDLE;
                sequenceLength = 0;

                break;

            // Frame and label commands: B, A and @ show, expand or hide the frame, and C clears
            // it. L and D carry a number collected through the digit default below.
            case 'j':

                switch ((char) code) {
                case 'B':
                    display.showFrame();

                    break;

                case 'A':
                    display.showFrameExpanded();

                    break;

                case 'R':
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;

                case '@':
                    display.hideFrame();

                    break;

                // Clears the frame using the same mode rule as a completed label.
                case 'C':
                    display.setFrameState(false, "", ((mode == 0) || (mode == 1)));

                    break;

                case 'S':
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;

                // ESC & j <n> L announces a label of n bytes, which feed then collects from the
                // following idle bytes.
                case 'L':

                    try {
                        if (sequenceLength <= 3) {
                            state = STATE_IDLE;
                            sequenceLength = 0;
                        }

                        // Digits lie between index 3 and the L. ESC & j 5 L gives 5, while ESC & j
                        // L has an empty range and gives 1.
                        stringLength = parseNumber(sequence, 3, sequenceLength - 4);

                        // Longer labels are cut to the text buffer size, so only the first 128
                        // bytes are collected.
                        if (stringLength > TEXT_CAPACITY) {
                            stringLength = TEXT_CAPACITY;
                        }

                        if (stringLength > 0) {
                            inString = true;
                        } else {
                            inString = false;
                        }
                    } catch (ArithmeticException e) {
                        state = STATE_IDLE;
                        sequenceLength = 0;
                    }

                    break;

                // Only the single digit at index 3 is read, so ESC & j 3 D sets mode 3.
                case 'D':

                    if (sequenceLength < 5) {
                        state = STATE_IDLE;
                        sequenceLength = 0;
                    } else {
                        mode = sequence[3] - 48;
                    }

                    break;

                // Digits keep the sequence open; return skips the reset below so more parameters
                // can arrive.
                default:

                    if ((code < 48) || (code > 57)) {
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    } else {
                        return;
                    }
                }

                state = STATE_IDLE;
                sequenceLength = 0;

                break;

            // Function key definition: ESC & f [attr a] [key k] <label len> d <string len> L, then
            // the label bytes, then the key string. ESC & f 2k 3d 2L ABCxy labels key 2 "ABC" and
            // makes it send "xy".
            case 'f':

                // Wait until the label and the key string have been received completely
                if (sequenceLength >= (pendingLength + headerLength)) {
                    i = 0;

                    // The label starts right after the header. In the example, headerLength is 11
                    // and pendingCount is 3, so the label is bytes 11 to 13.
                    label = new String(sequence, headerLength, pendingCount);

                    // Index 5 holds the key digit, after the 'd' handling has inserted any missing
                    // default.
                    display.showLabel(sequence[5] - 48, label);

                    // The key string is the last keyLength bytes of the sequence, after the label.
                    int keyLength = pendingLength - pendingCount;

                    // A zero string length only relabels the key and leaves its stored sequence as
                    // it was.
                    if (keyLength == 0) {
                        pendingLength = 0;
                        idle = true;
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    } else {
                        // Only keys 1 to 8 store a new string. Other key numbers show the label
                        // and discard the string.
                        switch (sequence[5] - 48) {
                        case 1:
                            f1Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f1Sequence, 0, keyLength);

                            break;

                        case 2:
                            f2Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f2Sequence, 0, keyLength);

                            break;

                        case 3:
                            f3Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f3Sequence, 0, keyLength);

                            break;

                        case 4:
                            f4Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f4Sequence, 0, keyLength);

                            break;

                        case 5:
                            f5Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f5Sequence, 0, keyLength);

                            break;

                        case 6:
                            f6Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f6Sequence, 0, keyLength);

                            break;

                        case 7:
                            f7Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f7Sequence, 0, keyLength);

                            break;

                        case 8:
                            f8Sequence = new byte[keyLength];
                            System.arraycopy(sequence, sequenceLength - keyLength, f8Sequence, 0, keyLength);

                            break;

                        default:
                            break;
                        }

                        pendingLength = 0;
                        idle = true;
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    }
                } else if (idle) {
                    try {
                        // On d, missing parameters are inserted so later fixed indexes hold. "0a"
                        // goes at index 3 and "1k" at index 5, shifting later bytes right by two
                        // each time. ESC & f 2k 3d becomes ESC & f 0a 2k 3d.
                        if ((char) code == 'd') {
                            if (sequence[4] != 'a') {
                                // Each shift writes up to sequenceLength + 1. Running past the
                                // array throws ArrayIndexOutOfBoundsException, which the catch
                                // below turns into an abandoned sequence.
                                for (i = sequenceLength + 1; i > 4; i--) {
                                    sequence[i] = sequence[i - 2];
                                }

                                sequence[3] = 48;
                                sequence[4] = 'a';
                                sequenceLength += 2;
                            }

                            if (sequence[6] != 'k') {
                                for (i = sequenceLength + 1; i > 6; i--) {
                                    sequence[i] = sequence[i - 2];
                                }

                                sequence[5] = 49;
                                sequence[6] = 'k';
                                sequenceLength += 2;
                            }

                            // Label length digits lie between index 7 and the d; in the example
                            // the single digit 3 gives 3.
                            pendingCount = parseNumber(sequence, 7, sequenceLength - 8);
                            // A nonzero value here makes later ESC bytes count as data rather than
                            // as a restart.
                            pendingLength = 3;

                            return;
                        } else if ((char) code == 'L') {
                            // The string length digits follow the d, at index 9 when the label
                            // length has one digit and at index 10 when it has two. They run up to
                            // the L.
                            if ((pendingCount / 10) == 0) {
                                pendingLength = parseNumber(sequence, 9, sequenceLength - 10);
                            } else {
                                pendingLength = parseNumber(sequence, 10, sequenceLength - 11);
                            }

                            pendingLength += pendingCount;
                            // The label begins at the current length, one past the L. In the
                            // example that is 11, and pendingLength becomes 3 + 2 = 5.
                            headerLength = sequenceLength;

                            // A negative label length, or a total smaller than the label, drops
                            // the definition.
                            if ((pendingCount < 0) || (pendingLength < pendingCount)) {
                                pendingLength = 0;
                                state = STATE_IDLE;
                                sequenceLength = 0;

                                break;
                            }

                            // From now on each byte only counts toward the completion check at the
                            // top of this case.
                            idle = false;

                            return;
                        }
                    } catch (ArithmeticException | ArrayIndexOutOfBoundsException e) {
                        state = STATE_IDLE;
                        sequenceLength = 0;

                        break;
                    }
                }

                break;

            // ESC & k takes two parameter bytes and ends when the sequence reaches 5 bytes, with
            // no effect.
            case 'k':

                if (sequenceLength == 5) {
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                if (sequenceLength > 5) {
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                break;

            // ESC & s <digit> C: digit 0 shows the cursor and 1 hides it. Any other two bytes end
            // the sequence without effect.
            case 's':

                if (sequenceLength == 5) {
                    if (sequence[4] == 'C') {
                        if ((sequence[3] - 48) == 0) {
                            display.setCursorVisible(true);
                        } else if ((sequence[3] - 48) == 1) {
                            display.setCursorVisible(false);
                        }
                    }

                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                if (sequenceLength > 5) {
                    state = STATE_IDLE;
                    sequenceLength = 0;
                }

                break;

            // ESC & v parameters are skipped up to and including the first uppercase letter.
            case 'v':

                if (Character.isUpperCase((char) code)) {
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                break;

            default:

                break;
            }

            break;

        // Third byte of the sequence, read according to the introducer recorded in STATE_ESCAPE.
        case STATE_PARAMS:

            char tempCode = (char) code;

            if (introducer == '&') {
                // Only these type letters open a parameter grammar in STATE_INTRODUCER; any other
                // letter ends the sequence.
                if (((tempCode == 'a') || (tempCode == 'd')) || (tempCode == 'f') || (tempCode == 'j') || (tempCode == 'k') || (tempCode == 's') || (tempCode == 'v')) {
                    state = STATE_INTRODUCER;
                    escapeType = tempCode;

                    break;
                }

                state = STATE_IDLE;
                sequenceLength = 0;

                break;
            }

            // ESC [ c asks for an identification reply; every other byte after ESC [ is discarded.
            if (introducer == '[') {
                if (tempCode == 'c') {
                    reply = new byte[8];
                    reply[0] = 'h';
                    reply[1] = 'p';
                    reply[2] = 't';
                    reply[3] = 'e';
                    reply[4] = 'r';
                    reply[5] = 'm';
                    // Six letters are followed by CR; the eighth byte is left at its default zero.
                    reply[6] = 13;
                    display.sendInput(reply);
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }

                state = STATE_IDLE;
                sequenceLength = 0;

                break;
            }

            // ESC * d enters STRING mode. 's' and '1' leave the state unchanged, so the next byte
            // is read again as a '*' parameter. '1' also sends the same six letters as the ESC [ c
            // reply, without CR.
            if (introducer == '*') {
                if (tempCode == 'd') {
                    state = STATE_STRING;

                    break;
                } else if (tempCode == 's') {
                    break;
                } else if (tempCode == '1') {
                    display.sendInput("hpterm".getBytes());

                    break;
                } else {
                    state = STATE_IDLE;
                    sequenceLength = 0;

                    break;
                }
            }

            break;

        // Skips bytes until Q, R or E ends the string.
        case STATE_STRING:
            tempCode = (char) code;

            if ((tempCode == 'Q') || (tempCode == 'R') || (tempCode == 'E')) {
                state = STATE_IDLE;
                sequenceLength = 0;
            }

            break;
        }
    }

    /**
     * Parses the decimal digits in the given range; an empty range counts as 1.
     */
    public int parseNumber(byte[] sequence, int start, int length) throws ArithmeticException {
        // The rightmost digit has weight 1, and each byte contributes its value minus 48. For
        // example "12" gives 2*1 + 1*10 = 12. A negative length skips the loop and returns 0.
        int number = 0;

        if (length == 0) {
            return 1;
        }

        for (int i = 0; i < length; i++) {
            // Math.pow yields a double; the compound assignment narrows the sum back to int.
            number += (sequence[start + length - i - 1] - 48) * (Math.pow(10, i));
        }

        return number;
    }

    /**
     * Maps a key or command code to the bytes to send to the host, or returns null for END and any
     * unlisted code. F1 to F8 return whatever arrays the latest definitions stored. The array
     * itself is returned, not a copy.
     */
    public byte[] getKeySequence(int key) {
        switch (key) {
        case KEY_F1:
            return f1Sequence;

        case KEY_F2:
            return f2Sequence;

        case KEY_F3:
            return f3Sequence;

        case KEY_F4:
            return f4Sequence;

        case KEY_F5:
            return f5Sequence;

        case KEY_F6:
            return f6Sequence;

        case KEY_F7:
            return f7Sequence;

        case KEY_F8:
            return f8Sequence;

        case KEY_F9:
            return f9Sequence;

        case KEY_F10:
            return f10Sequence;

        case KEY_F11:
            return f11Sequence;

        case KEY_F12:
            return f12Sequence;

        case KEY_INSERT:
            return ESC_Q;

        case KEY_HOME:
            return ESC_H;

        case KEY_DELETE:
            return ESC_P;

        case KEY_PAGE_UP:
            return ESC_V;

        case KEY_PAGE_DOWN:
            return ESC_U;

        case KEY_UP:
            return CURSOR_UP_SEQ;

        case KEY_DOWN:
            return CURSOR_DOWN_SEQ;

        case KEY_LEFT:
            return CURSOR_LEFT_SEQ;

        case KEY_RIGHT:
            return CURSOR_RIGHT_SEQ;

        case KEY_ENTER:
            return CR_SEQ;

        case KEY_TAB:
            return TAB_SEQ;

        case KEY_END:
            return null;

        case CMD_100:
            return GET_SEQ_100;

        case CMD_101:
            return GET_SEQ_101;

        case KEY_CLEAR_LINE:
            return ERASE_LINE_SEQ; // Erase to end of line

        case KEY_CLEAR_DISPLAY:
            return ERASE_DISPLAY_SEQ;

        case KEY_INSERT_LINE:
            return INSERT_LINE_SEQ;

        case KEY_DELETE_LINE:
            return DELETE_LINE_SEQ; // Delete Line

        case KEY_INSERT_CHAR:
            return INSERT_CHAR_SEQ;

        case KEY_DELETE_CHAR:
            return DELETE_CHAR_SEQ; // Delete Character

        case CMD_109:
            return KEYPAD_SEQ; // Move cursor home

        case CMD_110:
            return COLOR_SEQ;

        case KEY_BACK_TAB:
            return BACK_TAB_SEQ;
        }

        return null;
    }

    /**
     * Writes a sequence to log in readable form. Printable letters, digits and punctuation appear
     * as themselves, ESC becomes \E, LF starts a new line, CR is dropped, and other bytes print as
     * their decimal value.
     */
    private void dumpUnhandled(byte[] unhandled) {
        byte character;

        log.println("Unhandled Escape Sequence");

        for (int i = 0; i < unhandled.length; i++) {
            character = unhandled[i];

            if (Character.isLetterOrDigit((char) character) || ((character > 31) && (character < 47)) || ((character > 57) && (character < 65)) || ((character > 90) && (character < 97)) || ((character > 122) && (character < 127))) {
                log.print((char) character);
            } else {
                switch (character) {
                case 126:
                    log.print("~");

                    break;

                case 63:
                    log.print("?");

                    break;

                case 37:
                    log.print("%");

                    break;

                case 10:
                    log.println("");

                    break;

                case 13:
                    break;

                case 27:
                    log.print("\\E");

                    break;

                case 91:
                    log.print("[");

                    break;

                default:
                    log.print(character);

                    break;
                }
            }
        }

        log.flush();
    }
}
