/*
 * Shows a terminal keyboard picture in a dialog, choosing the image from a keyboard name passed in
 * directly, as an action command, or derived from a new emulation. The image is loaded through the
 * applet and waited for, then placed in one KeyMapPanel that is created on first use and later
 * only given the new image, and the dialog is repacked. Closing the window only hides it, so it
 * can be shown again.
 */
package app.console.display;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import solrenor.console.support.ByteCodec;

/**
 * The "Key View Map" dialog: shows the picture of the terminal keyboard for
 * the current emulation, full or partial.
 */
class KeyViewDialog extends Dialog implements ActionListener {

  private ConsoleApplet applet;
  private KeyMapPanel keyMap;

  public KeyViewDialog(Frame frame, String title, boolean modal, ConsoleApplet applet,
                       Image image, Vector areas) {
    super(frame, title, modal);
    this.applet = applet;
    setLayout(new BorderLayout());
    if (image != null) {
      keyMap = new KeyMapPanel(image, areas, this);
      add(keyMap, "Center");
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        setShown(false);
      }
    });
  }

  /**
   * Shows the keyboard VT420_FULL, VT420_PART or HPTERM_FULL.
   */
  public void showKeyboard(String keyboard) {
    // Any name other than VT420_PART or HPTERM_FULL, compared ignoring case, falls back to the
    // full VT420 picture.
    String file = ByteCodec.FULL_SMVT_ICON;
    if (keyboard.equalsIgnoreCase("VT420_PART")) {
      file = ByteCodec.PARTIAL_SMVT_ICON;
    } else if (keyboard.equalsIgnoreCase("HPTERM_FULL")) {
      file = ByteCodec.FULL_SMHPTERM_ICON;
    }
    Image image;
    try {
      image = applet.loadImage(file);
    } catch (Exception e) {
      System.err.println("CWC Error: Failed to load the keyboard image " + file);
      // On a load failure the dialog keeps whatever picture it already had.
      return;
    }
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    try {
      // Blocks until the image is loaded so that pack sizes the dialog to the picture; an
      // interrupt leaves the dialog unchanged.
      tracker.waitForAll();
    } catch (InterruptedException e) {
      return;
    }
    if (keyMap == null) {
      keyMap = new KeyMapPanel(image, new Vector(), this);
      add(keyMap, "Center");
    } else {
      keyMap.setImage(image, new Vector());
    }
    pack();
  }

  public void setShown(boolean shown) {
    setVisible(shown);
  }

  /**
   * Follows a change of emulation, HP_TERM or VT100_TERM: an open dialog
   * shows the keyboard of the new one.
   */
  public void setEmulation(String emulation) {
    // A hidden dialog ignores the change; any emulation other than HP_TERM_TYPE maps to the full
    // VT420 picture.
    if (isVisible()) {
      showKeyboard(emulation.equalsIgnoreCase(ByteCodec.HP_TERM_TYPE) ? "HPTERM_FULL" : "VT420_FULL");
    }
  }

  public void actionPerformed(ActionEvent e) {
    showKeyboard(e.getActionCommand());
  }
}
