package app.console.display;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import solrenor.console.support.GridBagHelper;

/**
 * Class FunctionKeyPanel - display and manage the function keys.
 */
public class FunctionKeyPanel extends Panel implements ActionListener, ConsoleListener, FocusListener {
  private static final int      DEBUG_LEVEL             =   -1;
  private GridBagLayout         layout            = new GridBagLayout();
  private int                   defaultKeyCount   = 8;
  private int                   keyCount          = defaultKeyCount;
  private Button                overlayButton     = new Button("");
  public  FunctionKeyButton[]   keyButtons;

  // Multiple labels are needed because of the special buttons.
  private FunctionKeyButton     spareButton1;
  private FunctionKeyButton     spareButton2;
  private FunctionKeyButton     spareButton3;
  private FunctionKeyButton     spareButton4;
  private FunctionKeyButton     spareButton5;
  private FunctionKeyButton     spareButton6;
  private FunctionKeyButton     spareButton7;
  private FunctionKeyButton     spareButton8;
  private String                deviceControlsLabel;
  private String                marginsLabel;
  private String                serviceKeysLabel;
  private String                modesLabel;
  private String                enhanceVideoLabel;
  private String                defineFieldsLabel;
  private String                emptyLabel;
  private String                configKeysLabel;
  private String                f1Label;
  private String                f2Label;
  private String                f3Label;
  private String                f4Label;
  private String                f5Label;
  private String                f6Label;
  private String                f7Label;
  private String                f8Label;
  private Button                upKeyButton;
  private Button                bottomKeyButton;
  private static final String   upKeyCommand      = "MIDDLE_UP_KEY_ACTIONCMD";
  private static final String   bottomKeyCommand  = "MIDDLE_BOTTOM_ACTIONCMD";
  private static final boolean  enabledFlag       = true;
  private static final boolean  disabledFlag      = false;
  private boolean               expanded          = false;
  private ConsoleApplet         host;
  private SocketConnection      sink;

  /**
   * Each key's action command is fixed to "F1" … "F8" here and never changed, so actionPerformed
   * can map a press back to a key number even after setKeyLabel or expand changes the visible
   * text.
   */
  public FunctionKeyPanel(ConsoleApplet host) {
    this.host   = host;     // Set reference to controlling Applet.
    keyButtons  = new FunctionKeyButton[keyCount];

    // keyCount is 8; layoutKeys, expand, collapse and setOverlay index keyButtons[0] to [7]
    // directly, so a smaller count would throw ArrayIndexOutOfBoundsException.
    for (int i = 0;i < keyCount;i++) {
      // Each key has a label, and uses the label as its action command.
      String keyLabel = "F" + (i + 1);
      keyButtons[i] = new FunctionKeyButton(this, keyLabel);
      keyButtons[i].setActionCommand(keyLabel);
      keyButtons[i].addActionListener(this);
    }

    new String("jdoe-example-com");
    // The special keys are not stored in the array.
    upKeyButton      = new Button("hpterm");
    bottomKeyButton  = new Button("");
    // Add the keys.  They are arranged using a GridBagLayout.
    this.setLayout(layout);
    // layoutKeys adds upKeyButton and bottomKeyButton, so both must be created before this call.
    layoutKeys();

    // Add the focus listener so that keystrokes can 
    // be passed back to the active terminal.
    addFocusListener(this);

    // Set up the command buttons
    upKeyButton.addActionListener(this);
    upKeyButton.setActionCommand(upKeyCommand);
    bottomKeyButton.addActionListener(this);
    bottomKeyButton.setActionCommand(bottomKeyCommand);

    // expand shows these texts, and collapse shows the f-labels. setKeyLabel overwrites the
    // f-labels, so collapse restores the latest custom text, not plain F1-F8.
    deviceControlsLabel = "Device Controls";
    marginsLabel        = "Margins/tabs/cols";
    serviceKeysLabel    = "Service Keys";
    modesLabel          = "modes";
    enhanceVideoLabel   = "Enhance Video";
    defineFieldsLabel   = "Define Fields";
    emptyLabel          = "";
    configKeysLabel     = "Config Keys";
    f1Label             = "F1";
    f2Label             = "F2";
    f3Label             = "F3";
    f4Label             = "F4";
    f5Label             = "F5";
    f6Label             = "F6";
    f7Label             = "F7";
    f8Label             = "F8";
  }

  public void setSink(SocketConnection sink) { this.sink = sink;}

  /**
   * Column 4 holds the up key over the bottom key, each one row high, while every F-key spans two
   * rows to match the pair. F1-F4 sit left of that column and F5-F8 to its right.
   */
  public void layoutKeys() {
    // F1
    GridBagConstraints gc =
      GridBagHelper.makeConstraints(0,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[0],gc);

    // F2
    gc =
      GridBagHelper.makeConstraints(1,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[1],gc);

    // F3
    gc =
      GridBagHelper.makeConstraints(2,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[2],gc);

    // F4
    gc =
      GridBagHelper.makeConstraints(3,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[3],gc);

    // Up key
    gc =
      GridBagHelper.makeConstraints(4,0,1,1,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,0, 0),
                      0,0);
    // The up key has no bottom inset because the bottom key sits directly below it; the bottom
    // key's 10-pixel inset lines the pair up with the F-keys.
    add(upKeyButton,gc);

    // Bottom key
    gc =
      GridBagHelper.makeConstraints(4,1,1,1,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(bottomKeyButton,gc);

    // F5
    gc =
      GridBagHelper.makeConstraints(5,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[4],gc);

    // F6
    gc =
      GridBagHelper.makeConstraints(6,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[5],gc);

    // F7
    gc =
      GridBagHelper.makeConstraints(7,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[6],gc);

    // F8
    gc =
      GridBagHelper.makeConstraints(8,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                      GridBagConstraints.BOTH, new Insets(0,0,10, 0),
                      0,0);
    add(keyButtons[7],gc);
  }

  /**
   * Set the label on one of the F1 - F8 keys.
   */
  public void setKeyLabel(int keyNumber, String keyName) {
    // Numbers 1-8 map to keyButtons[0..7]; any other value, including 0 or negative, relabels F1.
    // The button is relabelled even while expanded, replacing the special label until the next
    // expand.
    switch(keyNumber) {
      case 1:
        f1Label = keyName;
        keyButtons[0].setLabel(f1Label);
        return;
      case 2:
        f2Label = keyName;
        keyButtons[1].setLabel(f2Label);
        return;
      case 3:
        f3Label = keyName;
        keyButtons[2].setLabel(f3Label);
        return;
      case 4:
        f4Label = keyName;
        keyButtons[3].setLabel(f4Label);
        return;
      case 5:
        f5Label = keyName;
        keyButtons[4].setLabel(f5Label);
        return;
      case 6:
        f6Label = keyName;
        keyButtons[5].setLabel(f6Label);
        return;
      case 7:
        f7Label = keyName;
        keyButtons[6].setLabel(f7Label);
        return;
      case 8:
        f8Label = keyName;
        keyButtons[7].setLabel(f8Label);
        return;
      default:
        f1Label = keyName;
        keyButtons[0].setLabel(f1Label);
        return;
    }
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * Expand to display the special keys.
   */
  public void expand() {
    // Only the visible text changes; the action commands stay F1-F8, and actionPerformed sends
    // nothing while expanded.
    expanded = true;
    keyButtons[0].setLabel(deviceControlsLabel);
    keyButtons[1].setLabel(marginsLabel);
    keyButtons[2].setLabel(serviceKeysLabel);
    keyButtons[3].setLabel(modesLabel);
    keyButtons[4].setLabel(enhanceVideoLabel);
    keyButtons[5].setLabel(defineFieldsLabel);
    keyButtons[6].setLabel(emptyLabel);
    keyButtons[7].setLabel(configKeysLabel);
  }

  /**
   * Collapse to display the standard F1 - F8 keys.
   */
  public void collapse() {
    expanded = false;
    keyButtons[0].setLabel(f1Label);
    keyButtons[1].setLabel(f2Label);
    keyButtons[2].setLabel(f3Label);
    keyButtons[3].setLabel(f4Label);
    keyButtons[4].setLabel(f5Label);
    keyButtons[5].setLabel(f6Label);
    keyButtons[6].setLabel(f7Label);
    keyButtons[7].setLabel(f8Label);
  }



  /**
   * setOverlay switches between overlay mode, which shows a single
   * overlay button, and the normal key layout.
   */
  public void setOverlay(boolean  overlayMode) {
    // Overlay mode removes all ten key components and shows only overlayButton; leaving it removes
    // the overlay and adds the keys back through layoutKeys.
    if(overlayMode == true) {
      // Remove all the buttons.
      remove(keyButtons[0]);
      remove(keyButtons[1]);
      remove(keyButtons[2]);
      remove(keyButtons[3]);
      remove(keyButtons[4]);
      remove(keyButtons[5]);
      remove(keyButtons[6]);
      remove(keyButtons[7]);
      remove(upKeyButton);
      remove(bottomKeyButton);

      // Add the overlay button.
      GridBagConstraints gc =
        GridBagHelper.makeConstraints(0,0,1,2,1.0,1.0,GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0,0,10, 0),
                        0,0);
      add(overlayButton,gc);
    }
    else {
      // Remove the overlay button.
      remove(overlayButton);

      // Re-layout the button frame.
      layoutKeys();
    }
  }

  /**
   * getOverlayButton returns the overlay button so that
   * callers can register any actionListeners.
   */
  public Button  getOverlayButton() { return overlayButton;}

  /**
   * FunctionKeyPanel implements the ActionListener interface.  The actionPerformed()
   * method is called when the mouse is clicked on a button.
   *
   * This method decides which button was pressed, then calls the
   * appropriate method.
   */
  public void actionPerformed(ActionEvent e) {
    String keyLabel = e.getActionCommand();
    if(keyLabel == null) return;

    // The up and bottom commands are checked first so they are never sent as function keys. Up
    // only collapses and bottom only expands; each is a no-op if already in that state.
    if(keyLabel.equalsIgnoreCase(upKeyCommand)) {
      if(expanded == true) this.collapse();
      return;
    }
    if(keyLabel.equalsIgnoreCase( bottomKeyCommand)) {
      if(expanded == false) this.expand();
      return;
    }
    // While expanded, the eight keys send nothing; the press only repaints the button.
    if(expanded == false) this.sendFunctionKey(keyLabel);

    // Repaint the button to show it is no longer pressed
    if(e.getSource() instanceof FunctionKeyButton)
      ((FunctionKeyButton) e.getSource()).repaint();
  }

  /**
   * sendFunctionKey is used when one of the F1 - F8 buttons is pressed.
   * An unknown key name is sent as F1.
   */
  public void sendFunctionKey(String keyName) {
    // keyName must not be null, because equalsIgnoreCase is called on it; actionPerformed filters
    // out null commands.
    int keyNumber = 1;

    if(keyName.equalsIgnoreCase("F1"))       keyNumber = 1;
    else if(keyName.equalsIgnoreCase("F2"))  keyNumber = 2;
    else if(keyName.equalsIgnoreCase("F3"))  keyNumber = 3;
    else if(keyName.equalsIgnoreCase("F4"))  keyNumber = 4;
    else if(keyName.equalsIgnoreCase("F5"))  keyNumber = 5;
    else if(keyName.equalsIgnoreCase("F6"))  keyNumber = 6;
    else if(keyName.equalsIgnoreCase("F7"))  keyNumber = 7;
    else if(keyName.equalsIgnoreCase("F8"))  keyNumber = 8;

    // With no current terminal the key press is dropped.
    if(this.host.getCurrentTerminal() == null) return;
    this.sendBytes(this.host.getCurrentTerminal().getKeySequence(keyNumber));
  }

  /**
   * sendBytes is used to send a sequence of bytes over the
   * connection.  The bytes are encoded by the host's packet encoder first.
   */
  public void sendBytes(byte[] bytes) {
    // A null sequence, or no connection set through setSink, drops the bytes.
    if(bytes == null || sink == null) return;

    byte[] encodedBytes = this.host.getPacketEncoder().encode((byte)0,bytes);
    try {
      sink.send(encodedBytes);
    }
    catch(Exception e) {
      // Send errors are ignored here.
    }
  }


  public void onStatus(String message) {}
  public void onReset() {}
  public void clearCommunication() {}
  /**
   * Gaining and losing focus both request focus for the active terminal, so this panel never keeps
   * it.
   */
  public void focusGained(FocusEvent e) { this.host.getActiveTerminal().requestFocus();}
  public void focusLost(FocusEvent e) { this.host.getActiveTerminal().requestFocus();}

  /**
   * Override isFocusTraversable() to prevent focus traversal through this component
   * due to tabbing or cursor keys.
   */
  public boolean isFocusTraversable() { return false;}

  /**
   * Class FunctionKeyButton is used for the eight key buttons which can be
   * labelled.  It overrides the Button paint() method to draw the
   * button label itself, wrapping it onto several lines.
   */
  static class FunctionKeyButton extends Button {
    private FunctionKeyPanel outerPanel;
    String labelStr;
    Font   labelFont;
    Rectangle bounds;
    int       labelWidth;
    
    public FunctionKeyButton(FunctionKeyPanel outerPanel, String labelStr) {
      super();
      this.outerPanel = outerPanel;
      this.bounds     = new Rectangle();

      // The label is trimmed here, and a null label would throw NullPointerException.
      this.labelStr   = labelStr.trim();

      // Create a font.  Its FontMetrics is needed to measure each
      // character's width and height.
      this.labelFont = new Font("Courier", Font.PLAIN, 10);
      this.setFont(this.labelFont);
      measureLabel();
    }

    /**
     * The button size is based on the final contents and size of the label.
     * This method uses the label string to measure the required width for
     * the button.
     */
    public void measureLabel() {
      // If there is no font yet, can't get FontMetrics.
      if(labelFont == null) return;
    
      // Get the font's FontMetrics.
      FontMetrics fm = this.getFontMetrics(labelFont);
      if(fm == null) return;

      // Start with the width of one '@' as a margin.
      int cumulative  = fm.charWidth('@');
      // The width is measured as a single line even though paint wraps it. For example, "F1" with
      // every character 6 pixels wide gives 6 ('@' margin) + 6 + 6 = 18.
      char[] chars    = labelStr.toCharArray();
      int maxChars    = labelStr.length();
      int charWidth;

      // Add the width of each character.
      for(int i = 0;i < maxChars;i++) {
        charWidth = fm.charWidth(chars[i]);
        cumulative += charWidth;
      }
      
      // Calculate the width of the string.
      this.labelWidth = cumulative;
    }
    
    public synchronized void paint(Graphics g) {
      super.paint(g);
      
      if(DEBUG_LEVEL >= 1) { System.out.println("[CwcHPBtnPanel]paint(): in paint()"); System.out.flush();}

      // If there is no label, ignore paint request
      if(this.labelStr == null) return;
      // Trimmed again because setLabel stores its argument untrimmed.
      labelStr = labelStr.trim();      

      // Get the label as a character array.
      char[] chars    = labelStr.toCharArray();
      int maxChars    = labelStr.length();
      int charWidth;
      int nextLine    = 0;

      // If there is no font yet, can't get FontMetrics.
      if(this.labelFont == null) return;
    
      // Get the font's FontMetrics.
      FontMetrics fm = this.getFontMetrics(this.labelFont);
      if(fm == null) {
        if(DEBUG_LEVEL >= 1) { System.out.println("[CwcHPBtnPanel]paint(): No fontMetrics()"); System.out.flush();}
        if(this.labelStr == null) return;
      }

      this.getSize();
      int        fontHeight   = fm.getHeight();

      // Each line starts one '@' width from the left edge.
      int nextXpos    = 0;
      int cumulative  = nextXpos = fm.charWidth('@');

      char cmpCh      = '\0';
      int charInLine  = 0;
     
      // Get the width of each character, moving it to the correct
      // x,y position, and displaying it..
      nextXpos    = cumulative;
      // Starting at 1 makes the first line wrap after 8 characters; later lines restart at 0 and
      // wrap after 9.
      charInLine  = 1;
    
      // "Margins/tabs/cols" draws as "Margins/" then "tabs/cols". A space stays at the end of its
      // line and the next character starts a new one, so "Device Controls" becomes "Device " then
      // "Controls".
      for(int i = 0;i < maxChars;i++) {
        charWidth = fm.charWidth(chars[i]);

        // Check to see if we've printed 9 characters or passed a space.
        // If so, move down one line, and move back to left margin.
        if((charInLine == 9) || (cmpCh == ' ')) {
          nextLine++;

          // Move back to left margin
          nextXpos    = cumulative;
          charInLine  = 0;
        }

        if(DEBUG_LEVEL >= 1) { System.out.println("[CwcHPBtnPanel]paint(): drawing chars()"); System.out.flush();}
        // The y value is a baseline, so line n (from 0) is drawn at fontHeight * (n + 1) to keep
        // the first line inside the top edge; with fontHeight 13 the lines fall at 13, 26, 39.
        g.drawChars(chars, i, 1, nextXpos, fontHeight * (nextLine +1));
    
        // Move on to the next position.
        nextXpos += charWidth;
        cmpCh = chars[i];
        charInLine++;
      }
    }

    public synchronized void setLabel(String theLabel) {
      if(DEBUG_LEVEL >= 1) { System.out.println("[CwcHPBtnPanel]setLabel(): in setLabel()"); System.out.flush();}
      // The AWT label stays empty so that only the text drawn by paint shows; the real text lives
      // in labelStr.
      super.setLabel("");
      this.labelStr = theLabel;
      measureLabel();
      if(DEBUG_LEVEL >= 1) { System.out.println("[CwcHPBtnPanel]setLabel(): calling repaint()"); System.out.flush();}
      this.repaint();
    }

    /**
     * The size of a button is the measured label width and the
     * height of its bounds.
     */
    public Dimension getSize() {
      // The width is the measured label width, not the current bounds, so the preferred size
      // follows the label text.
      this.bounds = getBounds();
      return new Dimension(this.labelWidth, this.bounds.height);
    }
    public Dimension getPreferredSize() { return this.getSize(); }

   /**
    * update is overridden to paint without clearing the background first.
    */
    public void update(Graphics g) {
      paint(g);
    }
  }
}
