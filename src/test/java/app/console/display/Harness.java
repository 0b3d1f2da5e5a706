/*
 * Starts a console server in a child JVM, opens the applet page through an AppletHost, and then
 * drives both as a user would. It types into the active screen's key listeners, posts mouse and
 * action events on the event thread, chooses toolbar menu items and answers dialogs. All waiting
 * on asynchronous work goes through until, which polls a Check and fails with an AssertionError
 * after TIMEOUT. A daemon thread gathers the server's output lines, and waitFor counts matching
 * lines. Screen contents are read back row by row through EmulationTest.row.
 */
package app.console.display;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import standin.AppletHost;

/**
 * Runs the console-server stand-in as a user starts it, and opens the applet
 * in the browser stand-in; acts on them as a user does.
 */
class Harness {

    /**
     * Milliseconds that until keeps polling before it gives up: 15 seconds.
     */
    static final long TIMEOUT = 15000;

    /** The console-server stand-in. */
    static class Server {
        final int port;
        final boolean encrypt;
        final Process process;
        /**
         * Every line the child prints, with stdout and stderr merged. The reader thread adds to it
         * while count reads it, so iteration holds the list's own lock.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

        Server(boolean encrypt) throws Exception {
            // Binding port 0 yields a free port number; the socket is closed again so the child
            // process can bind that port itself.
            ServerSocket free = new ServerSocket(0);
            port = free.getLocalPort();
            this.encrypt = encrypt;
            free.close();
            List<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("standin.ConsoleServer");
            command.add("--port");
            command.add(String.valueOf(port));
            if (encrypt) {
                command.add("--encrypt");
            }
            // Merging stderr into stdout lets the single reader thread drain both streams.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        for (String line; (line = in.readLine()) != null; ) {
                            lines.add(line);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // As a daemon, a reader still blocked in readLine does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The constructor returns only after the server has printed "listening", so pages can
            // connect at once.
            waitFor("listening");
        }

        /** A line typed on the server's standard input. */
        void command(String line) throws Exception {
            OutputStream in = process.getOutputStream();
            in.write((line + "\n").getBytes());
            in.flush();
            // The server acknowledges a handled command with "done " followed by the same line.
            waitFor("done " + line);
        }

        /**
         * Matches by substring, so "session joined" also counts "session joined: console1 user
         * operator read-write".
         */
        int count(String text) {
            int n = 0;
            synchronized (lines) {
                for (String line : lines) {
                    n += line.contains(text) ? 1 : 0;
                }
            }
            return n;
        }

        void waitFor(final String text) throws Exception {
            waitFor(text, 1);
        }

        /**
         * Lines are never removed, so times is a running total. If two "session joined" lines
         * exist, waiting for a third one passes 3.
         */
        void waitFor(final String text, final int times) throws Exception {
            until("server said " + text, new Check() {
                public boolean ok() {
                    return count(text) >= times;
                }
            });
        }

        void stop() {
            process.destroy();
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The check runs on the calling thread before any sleep, so a condition already true returns
     * at once. Otherwise it is retried every 50 ms.
     */
    static void until(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    final AppletHost host;
    final ConsoleApplet console;
    final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    /** Opens the page in the browser stand-in, with the given parameters. */
    Harness(Server server, String... parameters) throws Exception {
        // PORT comes first, followed by the caller's parameters. For server port 40000 and
        // {"ENCRYPT=YES"} this gives {"PORT=40000", "ENCRYPT=YES"}.
        String[] overrides = new String[parameters.length + 1];
        // With no server, port 1 is used, so the page's connection attempt fails.
        overrides[0] = "PORT=" + (server == null ? 1 : server.port);
        System.arraycopy(parameters, 0, overrides, 1, parameters.length);
        // Each showDocument call is recorded as "url target" in shown before it is passed on, so
        // tests can check which pages were opened.
        host = new AppletHost(new File("web/applet/console.html").getPath(), overrides) {
            public void showDocument(URL url, String target) {
                shown.add(url + " " + target);
                super.showDocument(url, target);
            }
        };
        host.open();
        console = host.applet.display;
    }

    ConsoleToolbar toolbar() throws Exception {
        return console.getToolbar();
    }

    CharGridPanel screen() {
        return console.getActiveTerminal();
    }

    /** The screen as shown, one line a row. */
    String text() {
        CharGridPanel screen = screen();
        StringBuilder text = new StringBuilder();
        // Each row ends with '\n', so a whole line can be matched as "\nhello\n".
        for (int row = 0; row < screen.getRowCount(); row++) {
            text.append(EmulationTest.row(screen, row)).append('\n');
        }
        return text.toString();
    }

    void waitText(final String text) throws Exception {
        try {
            until("screen shows " + text, new Check() {
                public boolean ok() {
                    return text().contains(text);
                }
            });
        } catch (AssertionError e) {
            // On timeout, the screen as shown is appended to the message.
            throw new AssertionError(e.getMessage() + " in\n" + text());
        }
    }

    /** Types the text on the screen's keyboard; a new line is the Enter key. */
    void type(String text) {
        CharGridPanel screen = screen();
        for (char c : text.toCharArray()) {
            // KEY_TYPED events go straight to the listeners on the calling thread, not through the
            // event queue. A '\n' passes as its own key char.
            KeyEvent e = new KeyEvent(screen, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, c);
            for (KeyListener l : screen.getKeyListeners()) {
                l.keyTyped(e);
            }
        }
    }

    void press(int keyCode) {
        CharGridPanel screen = screen();
        // Keys without a character, such as arrows or F1, carry CHAR_UNDEFINED.
        KeyEvent e = new KeyEvent(screen, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : screen.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    /** Delivers the event on the event thread, as the toolkit does. */
    static void post(final Object target, final AWTEvent event) {
        // invokeLater returns before delivery, so callers wait for the effect through until.
        // MenuComponent is not a Component, hence the two dispatch branches.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (target instanceof Component) {
                    ((Component) target).dispatchEvent(event);
                } else {
                    ((MenuComponent) target).dispatchEvent(event);
                }
            }
        });
    }

    /** Clicks a toolbar button: the pointer moves onto it, presses, releases. */
    static void click(RolloverButton button) {
        // Three events at (2,2) with one click, queued in the order moved, pressed, released, so
        // the event thread delivers them in that order.
        for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            post(button, new MouseEvent(button, id, System.currentTimeMillis(), 0, 2, 2, 1, false));
        }
    }

    /** Chooses the menu item with the given command from the toolbar's menus. */
    void menu(String command) throws Exception {
        MenuBuilder menus = toolbar().getTerminal();
        // Menus are searched in this order and the first match is chosen; an unknown command fails
        // with an AssertionError.
        for (PopupMenu popup : new PopupMenu[] {menus.getScreenMenu(), menus.getActiveTerminalMenu(),
                menus.getPrintMenu(), menus.getHelpMenu()}) {
            MenuItem item = find(popup, command);
            if (item != null) {
                post(item, new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
                return;
            }
        }
        throw new AssertionError("no menu item " + command);
    }

    /**
     * Depth-first search: a submenu is replaced by the result of searching it, so only leaf items
     * are returned, and a null result moves on to the next item.
     */
    static MenuItem find(Menu menu, String command) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (item instanceof Menu) {
                item = find((Menu) item, command);
            }
            if (item != null && command.equals(item.getActionCommand())) {
                return item;
            }
        }
        return null;
    }

    /** Waits for a shown dialog with the text, and returns it. */
    static Window dialog(final String text) throws Exception {
        // A one-element array lets the anonymous Check hand the found window back.
        final Window[] found = new Window[1];
        until("a dialog saying " + text, new Check() {
            public boolean ok() {
                for (Window w : Window.getWindows()) {
                    // Only visible Dialogs count. The first one in Window.getWindows order whose
                    // label text contains the text is taken.
                    if (w instanceof Dialog && w.isVisible() && texts(w).contains(text)) {
                        found[0] = w;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Gathers AWT Label and Swing JLabel texts, one per line, depth-first. A JLabel is itself a
     * Container, so it is also descended into.
     */
    static String texts(Container c) {
        StringBuilder text = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (k instanceof Label) {
                text.append(((Label) k).getText()).append('\n');
            } else if (k instanceof JLabel) {
                text.append(((JLabel) k).getText()).append('\n');
            }
            if (k instanceof Container) {
                text.append(texts((Container) k));
            }
        }
        return text.toString();
    }

    /** Presses the button with the label in the dialog that shows the text. */
    static void answer(String text, String label) throws Exception {
        Window dialog = dialog(text);
        Component button = button(dialog, label);
        // Swing buttons are clicked through doClick; AWT Buttons get an ActionEvent posted on the
        // event thread.
        if (button instanceof AbstractButton) {
            ((AbstractButton) button).doClick();
        } else {
            Button b = (Button) button;
            post(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
        }
        // Waiting until the dialog is hidden keeps a later dialog search from finding it again.
        until("the dialog closes", new Check() {
            public boolean ok() {
                return !dialog.isVisible();
            }
        });
    }

    static Component button(Container c, String label) {
        for (Component k : c.getComponents()) {
            if ((k instanceof Button && label.equals(((Button) k).getLabel()))
                    || (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText()))) {
                return k;
            }
            // The nested search runs twice: once to test for a match and once to return it.
            if (k instanceof Container && button((Container) k, label) != null) {
                return button((Container) k, label);
            }
        }
        return null;
    }

    /** Opens the page and waits for the server to take the session in. */
    static Harness open(Server server, String... parameters) throws Exception {
        // Lines are counted before opening and one more is awaited, so earlier sessions' "session
        // joined" lines cannot satisfy the wait.
        int joined = server.count("session joined");
        Harness page = new Harness(server, parameters);
        server.waitFor("session joined", joined + 1);
        return page;
    }

    /** Closes the page: the browser stops and destroys the applet. */
    void close() {
        // stop comes before destroy, in the order a browser uses; the host frame is disposed last.
        host.applet.stop();
        host.applet.destroy();
        host.frame.dispose();
    }
}
