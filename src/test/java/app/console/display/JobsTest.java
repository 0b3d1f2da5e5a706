package app.console.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import netscape.security.PrivilegeManager;
import solrenor.console.parser.EscapeParser;
import solrenor.console.parser.TerminalEmulator;
import solrenor.console.support.TextInputDialog;

/** The jobs, run through the applet in the browser stand-in against the server stand-in. */
public class JobsTest {

    static Harness.Server server;
    Harness console;
    Harness shared;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Harness.Server(false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closePages() throws Exception {
        closePages(true);
        server.waitFor("session ended", server.count("session joined"));
    }

    private void closePages(boolean clearLine) throws Exception {
        if (shared != null) {
            shared.close();
            if (console != null) {
                // answered here, the notice cannot outlive its page into the next test
                Harness.answer("A session left the console", "Ok");
            }
        }
        if (console != null) {
            // a line a failed test left unfinished must not run into the next test's
            if (clearLine) {
                console.type("\u0003");
            }
            console.close();
        }
        shared = null;
        console = null;
    }

    /** Opens the console page, then a shared page, answering the console's notice. */
    private void openBoth(Harness.Server server) throws Exception {
        String encrypt = "ENCRYPT=" + (server.encrypt ? "YES" : "NO");
        console = Harness.open(server, encrypt);
        shared = Harness.open(server, "ACCESS=2", encrypt);
        Harness.answer("Another session joined the console", "Ok");
    }

    /** Closes the pages opened on an encrypted server, and the server. */
    private void closeOn(Harness.Server secure) throws Exception {
        closePages(false);
        secure.stop();
    }

    @Test
    public void job01ConnectsAndShowsTheConsole() throws Exception {
        console = new Harness(server);
        server.waitFor("session joined: console1 user operator read-write");
        console.type("echo hel''lo\n");
        console.waitText("\nhello\n");
        console.type("cat -v\n");
        console.press(KeyEvent.VK_UP);
        console.press(KeyEvent.VK_F1);
        console.type("\n");
        console.waitText("^[OA^[[11~\n^[OA^[[11~\n");
    }

    @Test
    public void job01FailedConnectShowsItsMessage() throws Exception {
        console = new Harness(null);
        assertFalse(console.console.isConnected());
        console.waitText("CWC Error : Failed to make connection to server.");
        assertTrue(console.screen().isShowing());
    }

    @Test
    public void job01ConnectsWhenTheClipboardIsRefused() throws Exception {
        PrivilegeManager.refused = "UniversalSystemClipboardAccess";
        try {
            console = new Harness(server);
        } finally {
            PrivilegeManager.refused = null;
        }
        Harness.until("connected", () -> console.console.isConnected());
    }

    @Test
    public void job02EncryptedConnection() throws Exception {
        Harness.Server secure = new Harness.Server(true);
        try {
            console = Harness.open(secure, "ENCRYPT=YES");
            console.type("echo sec''ret\n");
            console.waitText("\nsecret\n");
        } finally {
            closeOn(secure);
        }
    }

    @Test
    public void job02HandshakeRefusedByThePeerFailsTheConnection() throws Exception {
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = peer.accept()) {
                new DataInputStream(socket.getInputStream()).readFully(new byte[64]);
                byte[] answer = new byte[64 + 4];
                Arrays.fill(answer, 0, 64, (byte) 0x11);
                // a key, then an empty record where the greeting belongs
                socket.getOutputStream().write(answer);
                while (socket.getInputStream().read() >= 0) {
                }
            } catch (Exception e) {
            }
        }).start();
        try {
            console = new Harness(null, "PORT=" + peer.getLocalPort(), "ENCRYPT=YES");
            console.waitText("CWC Error : Failed to make connection to server.");
            assertFalse(console.console.isConnected());
        } finally {
            peer.close();
        }
    }

    @Test
    public void job03HpEmulationAndFunctionKeys() throws Exception {
        console = new Harness(server, "TERMTYPE=HPTERM");
        assertTrue(console.console.getCurrentTerminal() instanceof EscapeParser);
        console.type("printf 'ab\\033Dc\\n\\033&jB\\033&f0a1k4d7LLISTecho fk\\033&f0a2k3d11LTWOecho 2digit'\n");
        console.waitText("\nac\n");
        FunctionKeyPanel keys = null;
        for (java.awt.Component c : console.console.getComponents()) {
            keys = c instanceof FunctionKeyPanel ? (FunctionKeyPanel) c : keys;
        }
        FunctionKeyPanel panel = keys;
        FunctionKeyPanel.FunctionKeyButton f1 = panel.keyButtons[0];
        Harness.until("F1 labelled", () -> panel.isVisible() && "LIST".equals(f1.labelStr));
        Harness.until("F2 labelled, its key string of two digits' length", () -> "TWO".equals(panel.keyButtons[1].labelStr));
        Harness.until("F1 as tall as laid out", () -> f1.getSize().height > 0);
        Harness.post(f1, new ActionEvent(f1, ActionEvent.ACTION_PERFORMED, "F1"));
        console.waitText("# echo fk");
        console.type("ey\n");
        console.waitText("\nfkey\n");
    }

    @Test
    public void job04SwitchesTerminalType() throws Exception {
        console = new Harness(server);
        Choice choice = console.toolbar().terminalChoice;
        Harness.post(choice, new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, "HPTERM", ItemEvent.SELECTED));
        Harness.answer("Do you want to change the terminal type?", "Yes");
        server.waitFor("terminal type hp");
        assertTrue(console.console.getCurrentTerminal() instanceof EscapeParser);
        server.command("term vt100");
        Harness.until("VT100 from the server", () -> console.console.getCurrentTerminal() instanceof TerminalEmulator);
        assertEquals("VT100", choice.getSelectedItem());
    }

    @Test
    public void job05EditMenu() throws Exception {
        console = new Harness(server);
        console.type("echo copy''me\n");
        console.waitText("\ncopyme\n");
        // dragged left of where it started, then back right but still left of it
        CharGridPanel screen = console.screen();
        int row = Arrays.asList(console.text().split("\n")).indexOf("copyme");
        int[][] drag = {{MouseEvent.MOUSE_PRESSED, 5}, {MouseEvent.MOUSE_DRAGGED, 1}, {MouseEvent.MOUSE_DRAGGED, 3},
            {MouseEvent.MOUSE_RELEASED, 3}};
        for (int[] e : drag) {
            Harness.post(screen, new MouseEvent(screen, e[0], System.currentTimeMillis(), 0,
                    e[1] * screen.charWidth + 1, row * screen.lineHeight + 1, 1, false));
        }
        console.menu("COPY");
        Harness.until("the dragged columns copied", () -> clipboard(null).equals("ym\n"));
        console.menu("SELECT_SCR");
        Harness.until("selection", () -> console.screen().hasSelection());
        console.menu("COPY");
        Harness.until("copied", () -> clipboard(null).contains("\ncopyme"));
        console.menu("SELECT_SCR_HISTORY");
        Harness.until("selection with history", () -> console.screen().selectedText.contains("copyme"));

        clipboard("echo past''ed\n");
        console.menu("PASTE");
        console.waitText("\npasted\n");

        console.menu("CLEAN_SCR");
        Harness.until("clear screen", () -> console.text().trim().isEmpty());
        console.type("seq 40\n");
        console.waitText("\n40\n");
        console.menu("CLEAN_SCR_HISTORY");
        Harness.until("history cleared", () -> console.screen().scrollOffset == 0);

        console.menu("EDIT BUFFER SIZE");
        Harness.dialog("Enter buffer size: ");
        Harness.answer("Enter buffer size: ", "Cancel");
        console.menu("EDIT BUFFER SIZE");
        ((BufferSizeDialog) Harness.dialog("Enter buffer size: ")).textField.setText("100");
        Harness.answer("Enter buffer size: ", "Ok");
        Harness.until("buffer of 100 lines", () -> console.screen().bufferRows == 100);
        console.menu("EDIT BUFFER SIZE");
        BufferSizeDialog closed = (BufferSizeDialog) Harness.dialog("Enter buffer size: ");
        Harness.post(closed, new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
        Thread.sleep(500);
        assertEquals(100, console.screen().bufferRows);
    }

    /** Sets the clipboard, or reads it; on the event thread, as the X toolkit needs. */
    private static String clipboard(String text) throws Exception {
        String[] read = new String[1];
        EventQueue.invokeAndWait(() -> {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try {
                if (text != null) {
                    clipboard.setContents(new StringSelection(text), null);
                }
                read[0] = String.valueOf(clipboard.getData(DataFlavor.stringFlavor));
            } catch (Exception e) {
                read[0] = e.toString();
            }
        });
        return read[0];
    }

    @Test
    public void job06PrintReachesThePrintDialog() throws Exception {
        console = new Harness(server);
        for (String print : new String[] {"PRINT_SCREEN", "PRINT_SCR_HISTORY"}) {
            console.menu(print);
            Harness.answer("No print service found.", "OK");
        }
    }

    @Test
    public void job07HoldsAndResumesOutput() throws Exception {
        console = new Harness(server);
        Harness.click(console.toolbar().holdButton);
        Thread.sleep(300);
        console.type("echo held$((40+2))\n");
        Thread.sleep(1500);
        assertFalse(console.text().contains("held"));
        Harness.click(console.toolbar().holdButton);
        console.waitText("\nheld42\n");
    }

    @Test
    public void job08DisconnectsAndConnectsAgain() throws Exception {
        console = new Harness(server);
        int ended = server.count("session ended");
        Harness.click(console.toolbar().connectButton);
        Harness.until("disconnected", () -> !console.console.isConnected());
        server.waitFor("session ended", ended + 1);
        int joined = server.count("session joined");
        Harness.click(console.toolbar().connectButton);
        server.waitFor("session joined", joined + 1);
        console.type("echo again''2\n");
        console.waitText("\nagain2\n");
    }

    @Test
    public void job09ResizableWindow() throws Exception {
        console = new Harness(server);
        java.awt.CheckboxMenuItem resize = (java.awt.CheckboxMenuItem) Harness.find(
                console.toolbar().getTerminal().getActiveTerminalMenu(), "RESIZE_APPLET");
        Harness.post(resize, new ItemEvent(resize, ItemEvent.ITEM_STATE_CHANGED, resize.getLabel(), ItemEvent.SELECTED));
        Harness.until("own frame", () -> console.console.getParent() instanceof ConsoleToolbar.ConsoleFrame
                && console.console.getParent().isVisible());
        Harness.post(resize, new ItemEvent(resize, ItemEvent.ITEM_STATE_CHANGED, resize.getLabel(), ItemEvent.DESELECTED));
        Harness.until("back in the page", () -> console.console.getParent() == console.host.applet);

        Harness.post(resize, new ItemEvent(resize, ItemEvent.ITEM_STATE_CHANGED, resize.getLabel(), ItemEvent.SELECTED));
        Harness.until("own frame", () -> console.console.getParent() instanceof ConsoleToolbar.ConsoleFrame);
        Frame frame = (Frame) console.console.getParent();
        Harness.post(frame, new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        Harness.until("back when closed", () -> console.console.getParent() == console.host.applet);
    }

    @Test
    public void job10ViewsTheTerminalKeyboard() throws Exception {
        console = new Harness(server);
        console.menu("VT420_TERM_KEYBOARD");
        KeyViewDialog keyboard = console.toolbar().getKeyMapDialog();
        Harness.until("full VT keyboard", () -> keyboard.isVisible() && width(keyboard) == 480);
        java.awt.EventQueue.invokeLater(() -> keyboard.actionPerformed(
                new ActionEvent(keyboard, ActionEvent.ACTION_PERFORMED, "VT420_PART")));
        Harness.until("partial VT keyboard", () -> width(keyboard) == 320);
        server.command("term hp");
        Harness.until("HP keyboard", () -> width(keyboard) == 520);
    }

    private static int width(KeyViewDialog keyboard) {
        return keyboard.getComponentCount() == 0 ? 0 : keyboard.getComponent(0).getPreferredSize().width;
    }

    @Test
    public void job11ViewsTheKeyboardMap() throws Exception {
        console = new Harness(server);
        console.menu("VT420_TERM_KEY_MAP");
        Harness.until("VT key map", () -> console.shown.size() == 1 && console.shown.get(0).endsWith("default_vt.htm _self"));
        server.command("term hp");
        Harness.until("HP key map item", () -> Harness.find(
                console.toolbar().getTerminal().getActiveTerminalMenu(), "HP_TERM_KEY_MAP") != null);
        console.menu("HP_TERM_KEY_MAP");
        Harness.until("HP key map", () -> console.shown.size() == 2 && console.shown.get(1).endsWith("hptermmap.htm _self"));
    }

    @Test
    public void job12SendsBreakAndResetsTheTerminal() throws Exception {
        console = new Harness(server);
        console.type("sleep 60; echo slept\n");
        Thread.sleep(500);
        console.menu("BREAK");
        console.waitText("^C");
        console.type("echo bro''ke\n");
        console.waitText("\nbroke\n");
        console.menu("RESET_TERM");
        Harness.until("reset", () -> console.text().trim().isEmpty());
    }

    @Test
    public void job13OpensTheScriptPages() throws Exception {
        console = new Harness(server);
        String[][] pages = {{"RUN_SCRIPT", "ScriptDlg.cgi/?RUN+console1 Run Script"},
            {"NEW_SCRIPT", "ScriptDlg.cgi/?ADD+console1 New Script"}, {"EDIT_SCRIPT", "ScriptDlg.cgi/?MOD+console1 Edit Script"},
            {"DEL_SCRIPT", "ScriptDlg.cgi/?DEL+console1 Del Script"}, {"TER_SCRIPT", "ScriptAction.cgi/?TERM+console1 Term Script"}};
        for (int i = 0; i < pages.length; i++) {
            console.menu(pages[i][0]);
            final int n = i + 1;
            Harness.until(pages[i][0], () -> console.shown.size() == n);
            assertTrue(console.shown.get(i), console.shown.get(i).endsWith("/web/applet/../../cgi-bin/" + pages[i][1]));
        }
    }

    private void requestWrite(String message) throws Exception {
        shared.menu("RQWRITE");
        ((TextInputDialog) Harness.dialog("Please enter identification message")).setInputText(message);
        Harness.answer("Please enter identification message", "Ok");
    }

    private void assertReadWrite(Harness page, boolean readWrite) throws Exception {
        Harness.until("read-write " + readWrite, () -> page.console.getKeyListener().isInputLocked() != readWrite
                && page.toolbar().isReadWrite() == readWrite
                && page.console.getStatusBar().sessionMode.equals(readWrite ? "Read Write Session" : "Read Only Session"));
        Menu menu = page.toolbar().getTerminal().getActiveTerminalMenu();
        assertEquals(readWrite, menu.getItem(0).isEnabled());
        assertEquals(!readWrite, menu.getItem(menu.getItemCount() - 1).isEnabled());
    }

    @Test
    public void job14RequestsWriteAccess() throws Exception {
        // through the encrypted connection, whose handling of the answers did less
        Harness.Server secure = new Harness.Server(true);
        openBoth(secure);
        assertReadWrite(shared, false);
        requestWrite("first");
        Harness.answer("The Message is: first", "No");
        Harness.answer("Your read write req is denied", "Ok");
        assertReadWrite(shared, false);

        requestWrite("second");
        Harness.dialog("User \"operator\" is asking for read-write access to the console.");
        Harness.answer("The Message is: second", "Yes");
        Harness.answer("You are granted read write request", "Ok");
        assertReadWrite(shared, true);
        shared.type("echo gran''ted\n");
        shared.waitText("\ngranted\n");
        closeOn(secure);
    }

    @Test
    public void job15WriteAccessGivenAndRevokedByTheServer() throws Exception {
        Harness.Server secure = new Harness.Server(true);
        for (Harness.Server each : new Harness.Server[] {server, secure}) {
            openBoth(each);
            each.command("give 1");
            assertReadWrite(shared, true);
            each.command("revoke 1");
            assertReadWrite(shared, false);
            closePages(false);
        }
        secure.stop();
    }

    @Test
    public void job16NoticesSessionsJoiningAndLeaving() throws Exception {
        openBoth(server);
        int ended = server.count("session ended");
        Harness.click(shared.toolbar().connectButton);
        server.waitFor("session ended", ended + 1);
        Harness.answer("A session left the console", "Ok");

        // the shared page that connects again joins as a fresh one: no notice of its own
        Harness.click(shared.toolbar().connectButton);
        Harness.answer("Another session joined the console", "Ok");
        Harness.until("the rejoined page counted", () -> shared.console.getCurrentSessions() == 2);
        Thread.sleep(1000);
        for (Window w : Window.getWindows()) {
            assertFalse(w.isVisible() && Harness.texts(w).contains("left the console"));
        }
    }

    @Test
    public void job17ShowsInfo() throws Exception {
        console = new Harness(server);
        Harness.click(console.toolbar().infoButton);
        String info = Harness.texts(Harness.dialog("This is the Console Session"));
        assertTrue(info, info.contains("This is not a secure connection.\nSession Id: 0\nNo of total sessions: 1\nNo of shared sessions: 0"));
        Harness.answer("This is the Console Session", "Ok");
        Harness.click(console.toolbar().connectButton);
        Harness.until("disconnected", () -> !console.console.isConnected());
        Harness.click(console.toolbar().infoButton);
        Harness.answer("unless there is an active connection.", "Ok");
    }

    @Test
    public void job18HelpTopicsAndAbout() throws Exception {
        console = new Harness(server);
        console.menu("HelpTopicsCommand");
        Harness.until("help page", () -> console.shown.size() == 1);
        assertTrue(console.shown.get(0), console.shown.get(0).endsWith("/web/applet/./../../../help/index.htm Help Topics"));
        console.menu("SHOW_HELP_DLG");
        Harness.answer("Central Web Console 2.1.1", "OK");
    }

    @Test
    public void job19StatusBar() throws Exception {
        openBoth(server);
        assertEquals("Read Write Session", console.console.getStatusBar().sessionMode);
        assertEquals("Read Only Session", shared.console.getStatusBar().sessionMode);
        assertFalse(console.console.isEncrypted());
    }
}
