/*
 * Builds a console display and a status bar tied to it, places the display in the center and the
 * bar along the bottom, then starts the display; destroy hands teardown to the display.
 */
package app.console.display;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;

/*
** CwcConApplet houses the console display and its status bar.
*/
public class CwcConApplet extends Applet
{
    static final boolean debug = false;

    ConsoleApplet display;
    private SecureStatusBar statusbar;

    public void init() 
    {
        setLayout(new BorderLayout());
        setBackground(Color.white);
        display = new ConsoleApplet(this);
        
        // Created before layoutPanels runs, because that method adds the bar only when it is
        // non-null.
        statusbar = new SecureStatusBar(display, getCodeBase().toString());
        layoutPanels();
        // The display is started only after both panels have been added.
        if (display != null) display.init();
    }

    private synchronized void layoutPanels() 
    {
        if (display != null) {
            add(display, BorderLayout.CENTER);
            if (statusbar != null) {
                add(statusbar, BorderLayout.SOUTH);
            }
        }
    }
    
    public void destroy()
    { 
        if (display != null) display.destroy();
    }
    
    public SecureStatusBar getStatusbar()
    {
        return statusbar;
    }
    
}
