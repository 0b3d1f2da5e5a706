/*
 * Runs CwcConApplet in a frame as a browser would, with parameters from the page's param tags.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.console.display.CwcConApplet;

/**
 * Stand-in for the web browser that hosts the applet: a frame holding
 * CwcConApplet, with the parameters of the applet tag of the page the browser
 * would open (NAME=VALUE arguments override them). The code base is the
 * page's folder. Documents the applet asks the browser to show are printed.
 *
 * java -cp target/classes standin.AppletHost web/applet/console.html [NAME=VALUE...]
 */
public class AppletHost implements AppletStub, AppletContext {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final URL page;
    private final URL codeBase;
    public final CwcConApplet applet = new CwcConApplet();
    public final Frame frame = new Frame("Central Web Console");

    public AppletHost(String pagePath, String[] overrides) throws Exception {
        File file = new File(pagePath).getAbsoluteFile();
        page = file.toURI().toURL();
        codeBase = file.getParentFile().toURI().toURL();
        String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        Matcher param = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"",
                Pattern.CASE_INSENSITIVE).matcher(html);
        while (param.find()) {
            parameters.put(param.group(1).toUpperCase(), param.group(2));
        }
        for (String override : overrides) {
            int eq = override.indexOf('=');
            parameters.put(override.substring(0, eq).toUpperCase(), override.substring(eq + 1));
        }
        Matcher size = Pattern.compile("width=\"(\\d+)\"\\s+height=\"(\\d+)\"").matcher(html);
        if (size.find()) {
            applet.setPreferredSize(new Dimension(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2))));
        }
        applet.setStub(this);
        frame.add(applet, "Center");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
    }

    /** Loads the applet and shows it, as the browser does when it opens the page. */
    public void open() {
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
    }

    public static void main(String[] args) throws Exception {
        String[] overrides = new String[args.length - 1];
        System.arraycopy(args, 1, overrides, 0, overrides.length);
        AppletHost host = new AppletHost(args[0], overrides);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        host.open();
    }

    // AppletStub

    public boolean isActive() {
        return frame.isVisible();
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name.toUpperCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        // Always null here, where a browser gives a playable clip for the URL.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Null for every name, while a browser returns the named applet on the page.
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.<Applet>singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        // Only prints the URL and target; no document is opened.
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status " + status);
    }

    /**
     * Ignores the stream, and getStream gives null for every key, unlike a browser's context,
     * which keeps streams by key.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
