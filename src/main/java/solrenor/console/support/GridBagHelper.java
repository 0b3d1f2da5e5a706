package solrenor.console.support;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

/**
 * Builds GridBagConstraints for the layouts, and provides the windows the
 * applet's dialogs and print jobs are attached to.
 */
public class GridBagHelper {

    /** The applet the windows belong to. */
    private Component owner;

    /** Hidden frame that owns the dialogs, so packing it leaves the page alone. */
    private Frame dialogFrame;

    public GridBagHelper(Component owner) {
        this.owner = owner;
    }

    /**
     * Creates the constraints for a component in a GridBagLayout.
     */
    public static GridBagConstraints makeConstraints(int gridx, int gridy,
            int gridwidth, int gridheight, double weightx, double weighty,
            int anchor, int fill, Insets insets, int ipadx, int ipady) {
        // Arguments follow the order of the GridBagConstraints constructor.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
                weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    /**
     * Returns the frame that owns the applet's dialogs.
     */
    public synchronized Frame getParentFrame() {
        // Created on first use. The lock makes every caller get the same frame.
        if (dialogFrame == null) {
            dialogFrame = new Frame();
        }
        return dialogFrame;
    }

    /**
     * Returns the frame holding the component, or null if it is in none.
     */
    public Frame findParentFrame(Component component) {
        // Walks up the parents. A component that is itself a Frame is returned as is, and a null
        // input gives null.
        while (component != null && !(component instanceof Frame)) {
            component = component.getParent();
        }
        return (Frame) component;
    }

    /** Places the window over the applet. */
    public void registerWindow(Window window) {
        // If the applet is not showing, the window is centred on the screen.
        window.setLocationRelativeTo(owner);
    }
}
