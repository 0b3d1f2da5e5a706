/*
 * Turns AWT key events into terminal byte sequences and sends them to the connection. keyTyped
 * handles printable characters, Enter and Shift-Tab, and keyPressed handles action keys and Delete
 * by looking them up in keyMap. Both pass their bytes to sendData, which wraps them with the
 * session's packet encoder and writes them to the connection while holding this listener's
 * monitor. keyMap and communication must be set through setKeyMap and setCommunication before
 * anything goes out, and inputLocked stops every path before any bytes are sent.
 */
package app.console.display;

import solrenor.console.parser.EscapeParser;
import solrenor.console.parser.TerminalInput;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ConsoleKeyListener implements KeyListener, ConsoleListener {
    /**
     * Debug threshold: -1 silences every print guarded by it, 0 and above logs errors and outgoing
     * data, and values above 1 add per-key traces.
     */
    private static int debugLevel = -1;
    private SocketConnection communication;
    public ConsoleApplet session;
    private TerminalInput keyMap;
    /**
     * Reset at the start of each keyTyped call, then filled with the text for the current
     * character only.
     */
    private String pendingText = "";
    private boolean enabled = false;
    private boolean inputLocked = false;

    public ConsoleKeyListener(ConsoleApplet s) {
        session = s;
    }

    public void setKeyMap(TerminalInput km) {
        this.keyMap = km;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setInputLocked(boolean v) {
        this.inputLocked = v;
    }

    /**
     * Handles character-producing keys; without a keyMap nothing is sent, because even plain
     * characters are gated on it.
     */
    public void keyTyped(KeyEvent e) {
        if (inputLocked) return;
        if (keyMap == null) return;
        pendingText  = "";
        char unichar = e.getKeyChar();
        // A zero key char has nothing to send, so the event is dropped before any modifier checks.
        if (unichar == 0) {
            return;
        }
        boolean ctrl  = (e.getModifiers() & InputEvent.CTRL_MASK)  != 0;
        boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        boolean alt   = (e.getModifiers() & InputEvent.ALT_MASK)   != 0;
        if (debugLevel >= 1) {
            System.out.println("********************[CwcKeyListener]keytyped()");
        }
        System.out.flush();
        byte[] chars = null;

        // Enter sends the keyMap's KEY_ENTER sequence, not the raw CR or LF. If the map has none,
        // pendingText stays empty and an empty payload still reaches sendData.
        if (unichar == '\r' || unichar == '\n') {
            if (debugLevel >= 1) {
                System.out.println("[CwcKeyListener]keytyped(): In Enter-\\n\\r");
            }
            chars = keyMap.getKeySequence(TerminalInput.KEY_ENTER);
            if(chars != null)
            pendingText = new String(chars);
        }
        else {
           // Any other char is sent as itself. For example, typing 'a' gives pendingText "a",
           // which becomes one byte through getBytes.
           pendingText = String.valueOf(unichar);
        }

        // shift-tab sends its own sequence
        if ((shift) && "\t".equalsIgnoreCase(pendingText) &&
            (keyMap instanceof EscapeParser)) {
            // Only an EscapeParser map supplies the back-tab sequence. The return ensures the
            // plain tab is not sent as well, even when no sequence exists.
            chars = ((EscapeParser)keyMap).getKeySequence(EscapeParser.KEY_BACK_TAB);
            if(chars != null) {
            sendData(chars, inputLocked);
            }
            return;
        }

        // Without a session packet encoder the key is dropped with a diagnostic, since sendData
        // would need that encoder.
        if (pendingText != null && session != null &&
            session.getPacketEncoder() != null) {
            if (debugLevel > 1) {
                System.out.println("[keyTyped] Typed Char : " + unichar + " , keycode : " + e.getKeyCode());
            }
            // getBytes uses the platform default charset, so non-ASCII characters may encode to
            // several bytes.
            sendData(pendingText.getBytes(), inputLocked);
        }
        else {
            if (debugLevel >= 0) {
                System.out.println("[CwcKeyInputListener]keyTyped() : keyinputs or appplet or header object null");
            }
            System.out.flush();
        }
    }

    /**
     * A null connection is accepted; sendData then silently skips every send until a non-null one
     * is set.
     */
    public void setCommunication(SocketConnection cObj) {
        if (cObj == null && debugLevel >= 0) {
            System.out.println(
               "[CwcKeyListener] setCommunicationObj():Communication object null, communication not set.");
        }
        communication = cObj;
    }

    /**
     * Handles keys that map to escape sequences. Each key code selects a TerminalInput constant,
     * and keyMap supplies the bytes for it.
     */
    public void keyPressed(KeyEvent e) {
        if (inputLocked) return;
        byte[] keyStr = null;
        if (keyMap == null) return;

        if (e.isActionKey()) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_TAB:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_TAB);
                e.consume();
                break;
            case KeyEvent.VK_F1:
                if (debugLevel > 1) {
                    System.out.println("F1");
                }
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F1);
                break;
            case KeyEvent.VK_F2:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F2);
                break;
            case KeyEvent.VK_F3:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F3);
                break;
            case KeyEvent.VK_F4:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F4);
                break;
            case KeyEvent.VK_F5:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F5);
                break;
            case KeyEvent.VK_F6:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F6);
                break;
            case KeyEvent.VK_F7:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F7);
                break;
            case KeyEvent.VK_F8:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F8);
                break;
            case KeyEvent.VK_F9:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F9);
                break;
            case KeyEvent.VK_F10:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F10);
                break;
            case KeyEvent.VK_F11:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F11);
                break;
            case KeyEvent.VK_F12:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_F12);
                break;
            case KeyEvent.VK_INSERT:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_INSERT);
                break;
            case KeyEvent.VK_HOME:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_HOME);
                break;
            case KeyEvent.VK_UP:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_UP);
                break;
            case KeyEvent.VK_DOWN:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_DOWN);
                break;
            case KeyEvent.VK_RIGHT:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_RIGHT);
                break;
            case KeyEvent.VK_LEFT:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_LEFT);
                break;
            case KeyEvent.VK_END:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_END);
                break;
            case KeyEvent.VK_PAGE_UP:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_PAGE_UP);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                keyStr = keyMap.getKeySequence(TerminalInput.KEY_PAGE_DOWN);
                break;
            default:
                break;
            }
        }
        else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            keyStr = keyMap.getKeySequence(TerminalInput.KEY_DELETE);
        }
        else if (e.getKeyCode() == KeyEvent.VK_TAB) {
            e.consume();
        }
        // Unlisted key codes, and keys the map returns null for, send nothing.
        if (keyStr == null) return;

        if (debugLevel > 0) {
            String input = new String(keyStr);
            if (input != null && input.length() > 0) {
                System.out.println("[Keypressed] - Input data" + input);
            }
            System.out.flush();
        }
        sendData(keyStr, inputLocked);
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Encodes the key bytes under header byte 0 and sends them. The parameter shadows the field,
     * and callers in this class pass the field. Any exception from encoding or sending is
     * swallowed and printed only when debugLevel is at least 0.
     */
    public void sendData(byte[] key, boolean inputLocked) {
        if (inputLocked) return;
        byte[] data_msg = null;
        try {
            if (key != null && communication != null) {
                data_msg = session.getPacketEncoder().encode((byte) 0, key);
                if (debugLevel >= 0) {
                    System.out.println("[CwcKeyListener] data to be sent is : " + new String(data_msg) +
                                   " ,data_msg" + key);
                }
                System.out.flush();
                // The send runs under this listener's monitor, the same lock clearCommunication
                // takes, so clearing the connection and sending do not interleave inside it.
                synchronized (this) {
                    communication.send(data_msg);
                }
            }
        } catch (Exception e) {
            if (debugLevel >= 0) {
                System.out.println("[CwcKeyListener]: Exception: " + e);
                e.printStackTrace();
                System.out.flush();
            }
        }
    }

    /** Send the message with the specified id in the header */
    public void sendDataWithPrefix(byte[] key, boolean inputLocked, byte prefix) {
        // Same steps as sendData, but the caller chooses the header byte instead of 0.
        if (inputLocked) return;
        byte[] data_msg = null;
        try {
            if (key != null && communication != null) {
                data_msg = session.getPacketEncoder().encode(prefix, key);
                if (debugLevel >= 0) {
                    System.out.println("[CwcKeyListener] data to be sent is : " + new String(data_msg) +
                                   " ,data_msg" + key);
                }
                System.out.flush();
                synchronized (this) {
                    communication.send(data_msg);
                }
            }
        } catch (Exception e) {
            if (debugLevel >= 0) {
                System.out.println("[CwcKeyListener]: Exception: " + e);
                e.printStackTrace();
                System.out.flush();
            }
        }
    }

    /**
     * Reset needs no work here, since the listener keeps no per-session state besides pendingText,
     * which each keystroke rebuilds.
     */
    public void onReset() {
    }

    /**
     * After this call sendData and sendDataWithPrefix quietly send nothing until setCommunication
     * supplies a new connection.
     */
    public synchronized void clearCommunication() {
        communication = null;
    }
}
