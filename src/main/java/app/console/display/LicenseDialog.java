/*
 * Builds a dialog around a bordered content panel. The panel holds an optional logo, a large
 * message label and, when showLicense is set, seven fixed notice lines, with an optional OK button
 * row below. All layout happens in the constructor through GridBagLayout, and the dialog registers
 * itself with the console's window provider. Pressing OK or closing the window hides and disposes
 * it. showDialog packs before showing and disposes when hiding, and setMessage replaces the
 * message text.
 */
package app.console.display;

import solrenor.console.support.GridBagHelper;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Dialog showing a message, an optional logo and an optional license notice */
class LicenseDialog
    extends Dialog
    implements ActionListener {

  public static boolean debug = false;
  ConsoleApplet console;
  private String title = "";
  /** Main Image object to be shown. */
  ImageButton logo;
  /** Message to be shown */
  private Label messageLabel = new Label();
  /** OK Button */
  private Button okButton = new Button("OK");
  /** Constraints for adding components */
  GridBagConstraints c;

  /** Button Panel: Contains OK button */
  private Panel buttonPanel = new Panel();

  /** Content Panel contains the default content of the dialog */
  private BorderPanel contentPanel = new BorderPanel(this);

  /** Default Notice displayed*/
  private Label notice1 = new Label();
  private Label notice2 = new Label();
  private Label notice3 = new Label();
  private Label notice4 = new Label();
  private Label notice5 = new Label();
  private Label notice6 = new Label();
  private Label notice7 = new Label();

  /** OK Button Text */
  private String okLabel = "OK";

  /** Constructor */
  public LicenseDialog(ConsoleApplet console,
                       String title,
                       Frame frame,
                       boolean showButton,
                       boolean modal,
                       Image image,
                       String layoutTitle,
                       String okButtonText,
                       boolean showLicense,
                       int fontSize) {

    // The title argument only becomes the window title; the label text comes from layoutTitle.
    super(frame, title, modal);

    this.console = console;

    okLabel = okButtonText;

    okButton.setLabel(okLabel);

    // If creating the ImageButton throws, logo stays null and the layout below simply leaves out
    // the logo cell. With a null image nothing is attempted.
    try {
      if (image != null) {
        logo = new ImageButton(image);
      }
    }
    catch (Exception e) {
      if (debug) {
        System.out.println(
            "[CwcLayoutUtiuls]CwcDialog(): Failed to load logoimage component.");
      }
    }

    // A null or empty layoutTitle is replaced by a fixed default title string, so the message
    // label is never blank at construction.
    this.title = layoutTitle;
    if ( (this.title == null) || (this.title.length() <= 0)) {
      this.title = "Central Web Console 2.1";
    }

    // The notices share a fixed small plain font, while the message label takes its size from
    // fontSize and is bold italic.
    Font font = new Font("Arial", Font.PLAIN, 11);
    notice1.setFont(font);
    notice1.setText("This is a Licensed Software. Use and duplicate only in ");

    notice2.setFont(font);
    notice2.setText("accordance with the terms of the software license ");

    notice3.setFont(font);
    notice3.setText("agreement. ");

    notice4.setFont(font);
    notice4.setText(
        "Copyright (c) 1983-2001 Example Software Inc.,  All Rights Reserved.");
    notice5.setFont(font);
    notice5.setText(
        "This Proprietary and Confidential Software is derived in part");

    notice6.setFont(font);
    notice6.setText(
        "from the Phaos Base Crypto (tm) Toolkit, which is Copyright (c)");

    notice7.setFont(font);
    notice7.setText(
        "1996-2001 by Phaos Technology Corporation, All Rights Reserved");

    messageLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, fontSize));

    messageLabel.setText(this.title);

    setResizable(false);

    // Registration with the console's window provider happens as soon as the dialog exists, before
    // any layout.
    console.windowProvider.registerWindow(this);

    GridBagLayout contentLayout = new GridBagLayout();
    GridBagLayout dialogLayout = new GridBagLayout();
    setLayout(dialogLayout);
    contentPanel.setLayout(contentLayout);

    if (logo != null) {
      // The constraints object c is reused for every component. GridBagLayout.setConstraints
      // stores its own copy, so overwriting c later does not disturb components already placed.
      c = GridBagHelper.makeConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                            GridBagConstraints.VERTICAL,
                            new Insets(15, 5, 15, 5), 0, 0);
      contentLayout.setConstraints(logo, c);
      contentPanel.add(logo);
    }
    // The logo cell spans one column, while the message here and the notices below span two.
    c = GridBagHelper.makeConstraints(0, 1, 2, 1, 1.0, 1.0,
                          GridBagConstraints.NORTH,
                          GridBagConstraints.VERTICAL,
                          new Insets(5, 20, 5, 20), 0, 0);
    contentLayout.setConstraints(messageLabel, c);
    contentPanel.add(messageLabel);

    // Each notice gets its own row value, 2 through 8, under the message at 1. notice4 and notice7
    // carry a 15 pixel bottom inset that splits the lines into two blocks.
    if (showLicense) {
      c = GridBagHelper.makeConstraints(0, 2, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0);
      contentLayout.setConstraints(notice1, c);
      contentPanel.add(notice1);

      c = GridBagHelper.makeConstraints(0, 3, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0);
      contentLayout.setConstraints(notice2, c);
      contentPanel.add(notice2);

      c = GridBagHelper.makeConstraints(0, 4, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0);
      contentLayout.setConstraints(notice3, c);
      contentPanel.add(notice3);

      c = GridBagHelper.makeConstraints(0, 5, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 15, 5), 0, 0);
      contentLayout.setConstraints(notice4, c);
      contentPanel.add(notice4);

      c = GridBagHelper.makeConstraints(0, 6, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0);
      contentLayout.setConstraints(notice5, c);
      contentPanel.add(notice5);

      c = GridBagHelper.makeConstraints(0, 7, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0);
      contentLayout.setConstraints(notice6, c);
      contentPanel.add(notice6);

      c = GridBagHelper.makeConstraints(0, 8, 2, 1, 1.0, 1.0,
                            GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 15, 5), 0, 0);
      contentLayout.setConstraints(notice7, c);
      contentPanel.add(notice7);
    }

    // The content panel takes the dialog's first cell with a 10 pixel margin on every side.
    c = GridBagHelper.makeConstraints(0, 0, 1, 1, 1.0, 1.0,
                          GridBagConstraints.NORTH,
                          GridBagConstraints.BOTH,
                          new Insets(10, 10, 10, 10), 0, 0);
    dialogLayout.setConstraints(contentPanel, c);
    add(contentPanel);

    // The button panel is filled and the button is wired even when showButton is false. In that
    // case the panel is never added, and only the window's close control dismisses the dialog.
    buttonPanel.setLayout(new GridLayout(1, 2, 40, 40));
    buttonPanel.add(okButton);

    if (showButton) {
      c = GridBagHelper.makeConstraints(0, 1, 2, 1, 1.0, 1.0,
                            GridBagConstraints.SOUTH,
                            GridBagConstraints.WEST,
                            new Insets(5, 10, 10, 10), 20, 0);
      dialogLayout.setConstraints(buttonPanel, c);
      add(buttonPanel);
    }
    okButton.addActionListener(this);
    // The action command stays "OK" whatever caption okButtonText supplies, so actionPerformed
    // still recognises the press.
    okButton.setActionCommand("OK");

    // Closing from the window frame does the same as OK: hide, then dispose.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        setVisible(false);
        dispose();
      }
    }

    );

  }

  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    // The case-insensitive compare matches the fixed "OK" command set on the button.
    if (s.equalsIgnoreCase("OK")) {
      setVisible(false);
      dispose();
    }
  }

  /**
   * Replaces the layoutTitle or default text. pack only runs in showDialog, so a change made while
   * the dialog is visible is not re-packed.
   */
  public void setMessage(String msg) {
    messageLabel.setText(msg);
  }

  /**
   * Packing on every show sizes the dialog to its current contents. Hiding always disposes,
   * releasing its native resources.
   */
  public void showDialog(boolean _visible) {
    if (_visible) {
      pack();
    }
    setVisible(_visible);
    if (!_visible) {
      dispose();
    }
  }

  /** Custom Panel for drawing 3D border around the dialog content */
  static class BorderPanel
      extends Panel {

    private LicenseDialog dialog;
    Dimension d;

    public BorderPanel(LicenseDialog dialog) {
      this.dialog = dialog;
      d = new Dimension();
    }

    /**
     * The stored size has no effect on drawing, because paint replaces d with the current size
     * each time.
     */
    public void setDimension(Dimension d) {
      this.d = d;
    }

    public void paint(Graphics g) {
      super.paint(g);

      d = getSize();
      if (d == null) {
        return;
      }

      g.setColor(Color.white);
      // Draws a white lowered 3D rectangle that stops two pixels short of the right and bottom
      // edges.
      g.draw3DRect(0, 0, d.width - 2, d.height - 2, false);

    }
  }
}
