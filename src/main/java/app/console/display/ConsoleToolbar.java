/*
 * Builds the console's toolbar: one GridBag row of image buttons, a read-only or read-write status
 * picture and a terminal-type Choice, plus the popup menus, dialogs and detachable frame those
 * controls open. The constructor loads every image through the applet, createImageButtons waits
 * for them and builds the buttons, and layoutToolbar places them. createMenus must run afterwards,
 * because disableMenus and enableMenus use the menu builder directly. Button clicks reach
 * actionPerformed, which dispatches on the action command, while menu items go through the inner
 * CommandListener to script pages, help, the key map and screen actions. onReset and
 * clearCommunication swap button images and toggle controls, and the shared state readWrite,
 * holdActive and terminalType ties these paths together.
 */
package app.console.display;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import solrenor.console.support.ByteCodec;
import solrenor.console.support.ConfirmDialog;
import solrenor.console.support.ConsoleWriter;
import solrenor.console.support.GridBagHelper;
import solrenor.console.support.TextInputDialog;

/**
 * The toolbar is its own listener for button clicks (ActionListener) and for item changes from
 * both the terminal Choice and the frame-toggle checkbox item (ItemListener).
 */
class ConsoleToolbar extends Panel
      implements ActionListener, ItemListener, ConsoleListener {
  /**
   * DEBUG is a compile-time false, so every diagnostic print in CommandListener that it guards
   * never runs.
   */
  static final boolean DEBUG = false;
  /**
   * Command names. The dispatch code compares against string literals with equalsIgnoreCase, not
   * against these constants, so editing a constant alone does not change which branch runs.
   */
  static final String CONNECT_CMD = "Connect";
  static final String EDIT_CMD = "Edit";
  static final String COMMANDS_CMD = "Commands";
  static final String HELP_CMD = "Help";
  static final String HELP_TOPICS_CMD = "HelpTopicsCommand";
  static final String PRINT_CMD = "Print";
  static final String HOLD_RESUME_CMD = "HoldResume";
  static final String SECURITY_CMD = "Security";
  static final String INFO_CMD = "Info";
  static final String VT_CHANGE_CMD = "VTCHANGE";
  static final String SHOW_HELP_TOPICS_CMD = "SHOW_HELP_TOPICS";
  static final String SHOW_HELP_DLG_CMD = "SHOW_HELP_DLG";
  static final String SELECT_SCR_CMD = "SELECT_SCR";
  static final String SELECT_SCR_HISTORY_CMD = "SELECT_SCR_HISTORY";
  static final String CLEAN_SCR_CMD = "CLEAN_SCR";
  static final String CLEAN_SCR_HISTORY_CMD = "CLEAN_SCR_HISTORY";
  static final String PRINT_SELECTION_CMD = "PRINT_SELECTION";
  static final String PRINT_SCREEN_CMD = "PRINT_SCREEN";
  static final String PRINT_SCR_HISTORY_CMD = "PRINT_SCR_HISTORY";
  /**
   * This is the only public command name, and it contains spaces; CommandListener matches it as
   * the literal "EDIT BUFFER SIZE".
   */
  public static final String EDIT_BUFFER_SIZE_CMD = "EDIT BUFFER SIZE";
  static final String COPY_CMD = "COPY";
  static final String PASTE_CMD = "PASTE";
  static final String STOP_MACRO_CMD = "STOP_MACRO";
  static final String BREAK_CMD = "BREAK";
  static final String RESET_TERM_CMD = "RESET_TERM";
  static final String RESIZE_APPLET_CMD = "RESIZE_APPLET";
  static final String VT420_KEYBOARD_CMD = "VT420_TERM_KEYBOARD";
  static final String HPTERM_KEYBOARD_CMD = "HPTERM_TERM_KEYBOARD";
  static final String VT420_KEY_MAP_CMD = "VT420_TERM_KEY_MAP";
  static final String HP_KEY_MAP_CMD = "HP_TERM_KEY_MAP";
  static final String RQWRITE_CMD = "RQWRITE";
  static final String SCRIPT_CMD = "SCRIPT";
  static final String RUN_SCRIPT_CMD = "RUN_SCRIPT";
  static final String NEW_SCRIPT_CMD = "NEW_SCRIPT";
  static final String DEL_SCRIPT_CMD = "DEL_SCRIPT";
  static final String EDIT_SCRIPT_CMD = "EDIT_SCRIPT";
  static final String TER_SCRIPT_CMD = "TER_SCRIPT";
  static final String VT100_CMD = "VT100";
  static final String HPTERM_CMD = "HPTERM";
  /**
   * The constructor sets this from hostUrl and the applet's help URL, and the HelpTopicsCommand
   * branch opens it.
   */
  private String helpPath;
  ImageButton logoButton;
  ImageButton questionButton;
  ImageButton aboutButton;
  RolloverButton connectButton;
  RolloverButton editButton;
  RolloverButton printButton;
  RolloverButton commandsButton;
  RolloverButton holdButton;
  RolloverButton infoButton;
  RolloverButton helpButton;
  /**
   * Set by setReadWrite, enableMenus and disableMenus. When false, the Edit popup disables copy
   * and paste and the Info dialog reports a shared session.
   */
  private boolean readWrite;
  private Image logoImage;
  private Image readWriteStatusImage;
  private Image aboutLogoImage;
  private Image questionImage;
  private Image infoImage;
  private Image helpImage;
  private Image spareImage;
  private Image connectImage;
  private Image connectMovingImage;
  private Image connectPressImage;
  private Image disconnectImage;
  private Image disconnectMovingImage;
  private Image disconnectPressImage;
  private Image editImage;
  private Image editMovingImage;
  private Image editPressImage;
  private Image commandsImage;
  private Image commandsMovingImage;
  private Image commandsPressImage;
  private Image printImage;
  private Image printMovingImage;
  private Image printPressImage;
  private Image holdImage;
  private Image holdMovingImage;
  private Image holdPressImage;
  private Image resumeImage;
  private Image resumeMovingImage;
  private Image resumePressImage;
  private Image securityImage;
  private Image securityMovingImage;
  private Image securityPressImage;
  private Image unsecuredImage;
  private Image unsecuredMovingImage;
  private Image unsecuredPressImage;
  private Image helpMenuImage;
  private Image helpMenuMovingImage;
  private Image helpMenuPressImage;
  private Image readOnlyStatusImage;
  private Dimension defaultSize;
  private Dimension newSize;
  private Dimension minSize;
  /**
   * True only while hold has been engaged through a keep-alive thread; onReset clears it.
   */
  private boolean holdActive;
  private boolean connecting;
  /**
   * The last terminal name that was accepted. It starts empty, so until setTerminalType seeds it,
   * any Choice selection counts as a change.
   */
  String terminalType;
  /**
   * Holds "HPTERM" then "VT100"; itemStateChanged resets it to terminalType when a change is
   * refused.
   */
  Choice terminalChoice;
  /**
   * Null until createMenus runs. Each menu path in actionPerformed, onReset and clearCommunication
   * checks for null first.
   */
  private MenuBuilder menus;
  LicenseDialog aboutDialog;
  public ConsoleApplet applet;
  GridBagLayout layout;
  static final int BUTTON_SPACING = 10;
  /**
   * Created before the applet null check in the constructor, so getCommandListener returns a
   * listener even when construction stops early.
   */
  private CommandListener commandListener;
  private ConsoleFrame frame;
  /**
   * The container the applet came from before it was moved into the frame; restoreToApplet uses
   * it, and it stays null until the first detach.
   */
  private Container containerParent;
  /**
   * Created lazily on the first onReset. Until then the keyboard-view commands in CommandListener
   * do nothing.
   */
  private KeyViewDialog keyMapDialog;
  Frame parent;
  String hostUrl;
  /**
   * Non-null only while promptBufferSize is waiting on its dialog.
   */
  private BufferSizeDialog bufferSizeDialog;
  ConfirmDialog securityDialog;
  ConfirmDialog terminalDialog;
  ConfirmDialog infoDialog;
  TextInputDialog readWriteDialog;
  private RolloverButton statusButton;

  /**
   * Every field here is set before the null check, so with a null applet the constructor returns
   * with these defaults and no frame, images, buttons or layout.
   */
  public ConsoleToolbar(ConsoleApplet applet, String hostUrl) {
    this.readWrite = false;

    this.helpPath = "";

    this.holdActive = false;

    this.connecting = false;

    this.terminalType = "";

    this.terminalChoice = new Choice();

    this.layout = new GridBagLayout();

    this.commandListener = new CommandListener(this);

    this.hostUrl = "";

    if (applet == null) {
      System.out.println("Error : aplplet object null!");
      return;
    }

    this.applet = applet;
    this.hostUrl = hostUrl;

    // Plain concatenation with no separator inserted: for hostUrl "X/" and help URL "h.htm" the
    // result is "X/./../../../h.htm".
    this.helpPath = hostUrl + "./../../../" + applet.getHelpUrl();
    String sessionKind = "";
    // Access code 2 adds the shared-session prefix to the frame title, 1 adds the primary-console
    // prefix, and any other code adds no prefix.
    if (applet.getAccessCode() == 2) {
      sessionKind = "Shared Session for ";
    }
    else if (applet.getAccessCode() == 1) {
      sessionKind = "Primary Console for ";
    }

    // The frame is built here but only filled and shown when the checkbox item moves the applet
    // out of its page.
    this.frame = new ConsoleFrame(this, applet, "Central Web Console 2.1: " + sessionKind + applet.consoleName);
    this.frame.setLayout(new BorderLayout());
    setLayout(this.layout);

    getInsets();
    setBackground(Color.white);
    // The listener is attached before the items are added. In AWT the first item added, "HPTERM",
    // becomes the initial selection.
    this.terminalChoice.addItemListener(this);
    this.terminalChoice.add("HPTERM");
    this.terminalChoice.add("VT100");
    // If any image load throws, the constructor returns here, leaving the buttons, layout, parent
    // frame and about dialog unset.
    try {
      loadImages();
    }
    catch (Exception e) {
      System.out.println("Error: Images not found.");
      e.printStackTrace();
      return;
    }

    createImageButtons();

    layoutToolbar();

    // This parent frame later owns the about dialog and the key map dialog.
    this.parent = this.applet.windowProvider.getParentFrame();
    // The about dialog is built once here, and showAboutDialog reuses it each time.
    this.aboutDialog = new LicenseDialog(this.applet, "About Central Web Console", this.parent, true, true, this.aboutLogoImage, "Central Web Console 2.1.1", "OK", true, 20);
  }

  /**
   * Builds the popup menus apart from the constructor. Until this runs, the menu branches in
   * actionPerformed show nothing.
   */
  public void createMenus() {
    this.menus = new MenuBuilder(this);
  }

  /**
   * Registers the button images under media-tracker ID 0 and blocks on them, so the button sizes
   * and toolbar height below come from loaded images.
   */
  private void createImageButtons() {
    try {
      MediaTracker tracker = new MediaTracker(this);
      if (tracker == null) {
        System.out.println("Error: Failed to get mediatracker!");
        return;
      }
      tracker.addImage(this.logoImage, 0);
      tracker.addImage(this.questionImage, 0);
      tracker.addImage(this.infoImage, 0);
      tracker.addImage(this.aboutLogoImage, 0);
      tracker.addImage(this.connectImage, 0);
      tracker.addImage(this.connectPressImage, 0);
      tracker.addImage(this.connectMovingImage, 0);
      tracker.addImage(this.disconnectImage, 0);
      tracker.addImage(this.disconnectMovingImage, 0);
      tracker.addImage(this.disconnectPressImage, 0);
      tracker.addImage(this.editImage, 0);
      tracker.addImage(this.editMovingImage, 0);
      tracker.addImage(this.editPressImage, 0);
      tracker.addImage(this.commandsImage, 0);
      tracker.addImage(this.commandsMovingImage, 0);
      tracker.addImage(this.commandsPressImage, 0);
      tracker.addImage(this.printImage, 0);
      tracker.addImage(this.printMovingImage, 0);
      tracker.addImage(this.printPressImage, 0);
      tracker.addImage(this.holdImage, 0);
      tracker.addImage(this.holdMovingImage, 0);
      tracker.addImage(this.holdPressImage, 0);
      tracker.addImage(this.resumeImage, 0);
      tracker.addImage(this.resumeMovingImage, 0);
      tracker.addImage(this.resumePressImage, 0);
      tracker.addImage(this.readOnlyStatusImage, 0);
      tracker.addImage(this.readWriteStatusImage, 0);
      tracker.addImage(this.helpMenuImage, 0);
      tracker.addImage(this.helpMenuMovingImage, 0);
      tracker.addImage(this.helpMenuPressImage, 0);
      try
      {
        // On timeout, waitForAll returns false and construction goes on with images that may still
        // be loading. An interrupt goes to the catch, which only logs.
        tracker.waitForAll(6000L);
      } catch (Exception e) {
        ConsoleWriter.printLine(System.out, "[CwcImageButton]Failed to get mediatracker!");
      }

      // The logo button gets no action listener, so clicking it triggers nothing here.
      this.logoButton = new ImageButton(this.logoImage);

      this.questionButton = new ImageButton(this.questionImage);

      // Each RolloverButton takes a normal, a hover and a pressed image in that order. The tooltip
      // strings equal the names tested in actionPerformed.
      this.connectButton = new RolloverButton(this.connectImage, this.connectMovingImage, this.connectPressImage);
      this.connectButton.addActionListener(this);
      this.connectButton.setTooltip("Connect");
      this.editButton = new RolloverButton(this.editImage, this.editMovingImage, this.editPressImage);
      this.editButton.addActionListener(this);
      this.editButton.setTooltip("Edit");
      this.commandsButton = new RolloverButton(this.commandsImage, this.commandsMovingImage, this.commandsPressImage);
      this.commandsButton.addActionListener(this);
      this.commandsButton.setTooltip("Commands");
      this.printButton = new RolloverButton(this.printImage, this.printMovingImage, this.printPressImage);
      this.printButton.addActionListener(this);
      this.printButton.setTooltip("Print");
      this.holdButton = new RolloverButton(this.holdImage, this.holdMovingImage, this.holdPressImage);
      this.holdButton.addActionListener(this);
      this.holdButton.setTooltip("HoldResume");
      // All three states use the same image, so the info button shows no hover or press change.
      this.infoButton = new RolloverButton(this.infoImage, this.infoImage, this.infoImage);
      this.infoButton.addActionListener(this);
      this.infoButton.setTooltip("Info");
      this.helpButton = new RolloverButton(this.helpMenuImage, this.helpMenuMovingImage, this.helpMenuPressImage);
      this.helpButton.addActionListener(this);
      this.helpButton.setTooltip("Help");
      // The status button is display only: it has no listener, and setAccessMode swaps its
      // picture.
      this.statusButton = new RolloverButton(this.readOnlyStatusImage, this.readOnlyStatusImage, this.readOnlyStatusImage);
    }
    catch (Exception e)
    {
      System.out.println("[CwcToolbar]createImageButtons():Failed to create the Image button." + e);
      e.printStackTrace();
    }

    // Height is the connect image's height plus 10, matching the 5-pixel top and bottom insets in
    // layoutToolbar. A 30-pixel image gives 470x40, the same as the fallback. getHeight(null)
    // returns -1 while the height is unknown, which would give 9.
    if (this.connectImage != null)
      setSize(470, this.connectImage.getHeight(null) + 10);
    else
      setSize(470, 40);
  }

  /**
   * Places the logo across columns 0–1, then connect, edit, commands, print, hold, info, status
   * and help in columns 2 through 9, and the Choice in column 10. The buttons have weight 1.0 and
   * fill BOTH, so they share any extra width equally.
   */
  public void layoutToolbar()
  {
    GridBagConstraints constraints = GridBagHelper.makeConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.logoButton, constraints);
    add(this.logoButton);

    constraints = GridBagHelper.makeConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.connectButton, constraints);
    add(this.connectButton);

    constraints = GridBagHelper.makeConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.editButton, constraints);
    add(this.editButton);

    constraints = GridBagHelper.makeConstraints(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.commandsButton, constraints);
    add(this.commandsButton);

    constraints = GridBagHelper.makeConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.printButton, constraints);
    add(this.printButton);

    constraints = GridBagHelper.makeConstraints(6, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.holdButton, constraints);
    add(this.holdButton);

    constraints = GridBagHelper.makeConstraints(7, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.infoButton, constraints);
    add(this.infoButton);

    constraints = GridBagHelper.makeConstraints(8, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.statusButton, constraints);
    add(this.statusButton);

    constraints = GridBagHelper.makeConstraints(9, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0);
    this.layout.setConstraints(this.helpButton, constraints);
    add(this.helpButton);

    // The Choice has zero weight, so it keeps its preferred width. Its 10-pixel bottom inset
    // replaces the 5/5 insets the buttons use.
    constraints = GridBagHelper.makeConstraints(10, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0);
    this.layout.setConstraints(this.terminalChoice, constraints);
    add(this.terminalChoice);
  }

  /**
   * Changes only the picture; the readWrite flag is set separately. Only exact, case-sensitive
   * "RW" or "RO" has an effect, any other string leaves the picture as it is, and a null mode
   * throws NullPointerException.
   */
  public void setAccessMode(String mode) throws Exception {
    if (mode.equals("RW"))
      this.statusButton.setImages(this.readWriteStatusImage, this.readWriteStatusImage, this.readWriteStatusImage);
    else if (mode.equals("RO"))
      this.statusButton.setImages(this.readOnlyStatusImage, this.readOnlyStatusImage, this.readOnlyStatusImage);
  }

  public void setReadWrite(boolean readWriteFlag)
  {
    this.readWrite = readWriteFlag;
  }

  public boolean isReadWrite() {
    return this.readWrite;
  }

  /**
   * Sets read-only state: all screen-menu items and all but the last terminal-menu item are
   * disabled, and that last item is enabled. For example, with 5 terminal items, indices 0–3 go
   * off and index 4 goes on. An empty terminal menu makes getItem(-1) throw.
   */
  public void disableMenus() throws Exception
  {
    Menu screenMenu = this.menus.getScreenMenu();
    int itemCount = screenMenu.getItemCount();
    for (int x = 0; x < itemCount; x++)
      screenMenu.getItem(x).setEnabled(false);
    Menu terminalMenu = this.menus.getActiveTerminalMenu();
    itemCount = terminalMenu.getItemCount();
    for (int y = 0; y < itemCount - 1; y++)
      terminalMenu.getItem(y).setEnabled(false);
    terminalMenu.getItem(itemCount - 1).setEnabled(true);
    this.terminalChoice.setEnabled(false);
    setReadWrite(false);
    // validate and repaint refresh the disabled look of the Choice and the toolbar.
    validate();
    repaint();
  }

  /**
   * Mirror of disableMenus: with 5 terminal items, indices 0–3 come on and index 4 goes off.
   * readWrite becomes true, which lets the Edit popup offer copy and paste.
   */
  public void enableMenus() throws Exception {
    Menu screenMenu = this.menus.getScreenMenu();
    int itemCount = screenMenu.getItemCount();
    for (int x = 0; x < itemCount; x++)
      screenMenu.getItem(x).setEnabled(true);
    Menu terminalMenu = this.menus.getActiveTerminalMenu();
    itemCount = terminalMenu.getItemCount();
    for (int y = 0; y < itemCount - 1; y++)
      terminalMenu.getItem(y).setEnabled(true);
    terminalMenu.getItem(itemCount - 1).setEnabled(false);
    this.terminalChoice.setEnabled(true);
    setReadWrite(true);
    validate();
    repaint();
  }

  /**
   * Loads each GIF by file name through the applet. If one load throws, the exception goes to the
   * constructor; fields loaded before the failure keep their images and later ones stay null.
   */
  private void loadImages() throws Exception
  {
    this.logoImage = this.applet.loadImage("CwcLogo.gif");

    this.questionImage = this.applet.loadImage("question.gif");

    this.infoImage = this.applet.loadImage("info.gif");

    this.aboutLogoImage = this.applet.loadImage("CwcAboutLogo.gif");

    this.connectImage = this.applet.loadImage("ConnectNormal.gif");

    this.connectPressImage = this.applet.loadImage("ConnectPress.gif");

    this.connectMovingImage = this.applet.loadImage("ConnectMoving.gif");

    this.disconnectImage = this.applet.loadImage("DisconnectNormal.gif");

    this.disconnectMovingImage = this.applet.loadImage("DisconnectMoving.gif");

    this.disconnectPressImage = this.applet.loadImage("DisconnectPress.gif");

    this.editImage = this.applet.loadImage("EditMenuNormal.gif");

    this.editMovingImage = this.applet.loadImage("EditMenuMoving.gif");

    this.editPressImage = this.applet.loadImage("EditMenuPress.gif");

    this.commandsImage = this.applet.loadImage("CommandsMenuNormal.gif");

    this.commandsMovingImage = this.applet.loadImage("CommandsMenuMoving.gif");

    this.commandsPressImage = this.applet.loadImage("CommandsMenuPress.gif");

    this.printImage = this.applet.loadImage("PrintNormal.gif");

    this.printMovingImage = this.applet.loadImage("PrintMoving.gif");

    this.printPressImage = this.applet.loadImage("PrintPress.gif");

    this.holdImage = this.applet.loadImage("HoldNormal.gif");

    this.holdMovingImage = this.applet.loadImage("HoldMoving.gif");

    this.holdPressImage = this.applet.loadImage("HoldPress.gif");

    this.resumeImage = this.applet.loadImage("ResumeNormal.gif");

    this.resumeMovingImage = this.applet.loadImage("ResumeMoving.gif");

    this.resumePressImage = this.applet.loadImage("ResumePress.gif");

    this.securityImage = this.applet.loadImage("SecurityNormal.gif");

    this.securityMovingImage = this.applet.loadImage("SecurityMoving.gif");

    this.securityPressImage = this.applet.loadImage("SecurityPress.gif");

    this.unsecuredImage = this.applet.loadImage("UnsecuredNormal.gif");

    this.unsecuredMovingImage = this.applet.loadImage("UnsecuredMoving.gif");

    this.unsecuredPressImage = this.applet.loadImage("UnsecuredPress.gif");

    this.helpMenuImage = this.applet.loadImage("HelpMenuNormal.gif");

    this.helpMenuMovingImage = this.applet.loadImage("HelpMenuMoving.gif");

    this.helpMenuPressImage = this.applet.loadImage("HelpMenuPress.gif");

    this.readOnlyStatusImage = this.applet.loadImage("ro_st.gif");

    this.readWriteStatusImage = this.applet.loadImage("rw_st.gif");
  }

  /**
   * Dispatches toolbar clicks by case-insensitive action command. Each popup opens at the clicked
   * button's x and at its y plus its height, given as coordinates in the applet, and nothing opens
   * when menus is null.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The same button toggles: it disconnects when connected and connects otherwise.
    if (e.getActionCommand().equalsIgnoreCase("Connect")) {
      if (this.applet.isConnected()) {
        this.applet.disconnect();
        return;
      }
      this.applet.connect();
      return;
    }

    if (e.getActionCommand().equalsIgnoreCase("Edit")) {
      // Copy (item 0) and paste (item 1) are refreshed every time the menu opens. Copy needs a
      // selection, paste needs clipboard text, and both stay off when readWrite is false. The
      // item-count check makes sure both indices exist.
      if ((this.menus != null) && (this.applet.getActiveTerminal() != null) && (this.menus.getActiveMenu().getItemCount() > 1)) {
        CharGridPanel screen = this.applet.getActiveTerminal();
        boolean pasteEnable = screen.hasClipboardText();
        boolean copyEnable = screen.hasSelection();
        if (!isReadWrite()) {
          pasteEnable = false;
          copyEnable = false;
        }
        this.menus.getActiveMenu().getItem(0).setEnabled(copyEnable);
        this.menus.getActiveMenu().getItem(1).setEnabled(pasteEnable);
      }
      int popUpX = this.editButton.getLocation().x;
      int popUpY = this.editButton.getLocation().y;
      if ((this.menus != null) && (this.menus.getActiveMenu() != null)) {
        this.menus.getActiveMenu().show(this.applet, popUpX, popUpY + this.editButton.getSize().height);
        return;
      }
    }

    else if (e.getActionCommand().equalsIgnoreCase("Commands")) {
      int popUpX = this.commandsButton.getLocation().x;
      int popUpY = this.commandsButton.getLocation().y;
      if ((this.menus != null) && (this.menus.getActiveTerminalMenu() != null)) {
        this.menus.getActiveTerminalMenu().show(this.applet, popUpX, popUpY + this.commandsButton.getSize().height);
        return;
      }
    }

    else if (e.getActionCommand().equalsIgnoreCase("Print")) {
      // The first print-menu item is enabled only when the active terminal has a selection.
      boolean selected = (this.applet.getActiveTerminal() != null) && this.applet.getActiveTerminal().hasSelection();
      if (this.menus != null) {
        this.menus.getPrintMenu().getItem(0).setEnabled(selected);
        int popUpX = this.printButton.getLocation().x;
        int popUpY = this.printButton.getLocation().y;
        if (this.menus.getActiveTerminalMenu() != null) {
          this.menus.getPrintMenu().show(this.applet, popUpX, popUpY + this.printButton.getSize().height);
          return;
        }
      }
    }

    else if (e.getActionCommand().equalsIgnoreCase("HoldResume")) {
      // Hold/resume does nothing while disconnected. Engaging shows the resume images, but
      // setKeepAlive(true) runs and holdActive becomes true only when a keep-alive thread exists.
      if (this.applet.isConnected() == false) {
        return;
      }

      if (this.holdActive == false) {
        this.holdButton.setImages(this.resumeImage, this.resumeMovingImage, this.resumePressImage);
        if (this.applet.getKeepAliveThread() != null) {
          this.applet.setKeepAlive(true);
          this.holdActive = true;
          return;
        }
      }
      else {
        // Releasing shows the hold images again first. Keep-alive is switched off and holdActive
        // is cleared only when a keep-alive thread exists.
        this.holdButton.setImages(this.holdImage, this.holdMovingImage, this.holdPressImage);
        if (this.applet.getKeepAliveThread() == null) {
          return;
        }
        this.applet.setKeepAlive(false);
        this.holdActive = false;
        return;
      }
    }
    else if (e.getActionCommand().equalsIgnoreCase("Security")) {
      // Picks one of three message sets: two lines when disconnected, three when encrypted, one
      // otherwise.
      boolean secure = this.applet.isEncrypted();

      String[] infoMessages = null;
      if (this.applet.isConnected() == false) {
        infoMessages = new String[2];
        infoMessages[0] = "Security Settings are not available";
        infoMessages[1] = "unless there is an active connection.";
      } else if (secure == true) {
        infoMessages = new String[3];
        infoMessages[0] = "This is a secure connection";
        infoMessages[1] = "Key Agreement: Deffie Hellman";
        infoMessages[2] = "Encryption Algorithm: Symmetric Cipher";
      } else {
        infoMessages = new String[1];
        infoMessages[0] = "This is not a secure connection.";
      }
      if (infoMessages != null)
      {
        // A new dialog is built on every click and kept in securityDialog so that hideDialogs can
        // close it.
        this.securityDialog = new ConfirmDialog(this.applet, "Central Web Console 2.1", this.applet.windowProvider.getParentFrame(), true, this.infoImage, infoMessages, ByteCodec.DIALOG_TYPE_OK);

        this.securityDialog.setMessages(infoMessages);
        this.applet.windowProvider.getParentFrame().pack();
        this.securityDialog.pack();

        this.securityDialog.show();
        return;
      }
    }
    else if (e.getActionCommand().equalsIgnoreCase("Help")) {
      int popUpX = this.helpButton.getLocation().x;
      int popUpY = this.helpButton.getLocation().y;
      if ((this.menus != null) && (this.menus.getHelpMenu() != null)) {
        this.menus.getHelpMenu().show(this.applet, popUpX, popUpY + this.helpButton.getSize().height);
        return;
      }
    }
    else if (e.getActionCommand().equalsIgnoreCase("Info")) {
      // When connected, fills five lines: session role from readWrite, encryption state, session
      // id, total sessions, and shared sessions as total minus one. For example, 3 total sessions
      // reports 2 shared.
      String[] infoMessages = new String[5];
      int numberOfSessions = 0;
      int totalSessions = 0;
      int sessionId = 0;
      boolean secure = false;

      if (this.applet.isConnected() == false) {
        infoMessages[0] = "Security Settings are not available";
        infoMessages[1] = "unless there is an active connection.";
        infoMessages[2] = "";
        infoMessages[3] = "";
      } else {
        secure = this.applet.isEncrypted();
        if (secure == true) {
          infoMessages[1] = "This is a secure connection";
        }
        else {
          infoMessages[1] = "This is not a secure connection.";
        }
        if (!isReadWrite()) {
          infoMessages[0] = "This is a Shared  Session";
        }
        else
        {
          infoMessages[0] = "This is the Console Session";
        }
        sessionId = this.applet.getSessionId();
        infoMessages[2] = "Session Id: " + sessionId;
        totalSessions = this.applet.getCurrentSessions();
        infoMessages[3] = "No of total sessions: " + totalSessions;
        numberOfSessions = totalSessions - 1;
        infoMessages[4] = "No of shared sessions: " + numberOfSessions;
      }
        // The dialog is built and shown on every click, connected or not, and kept in infoDialog.
        this.infoDialog = new ConfirmDialog(this.applet, "Central Web Console 2.1", this.applet.windowProvider.getParentFrame(), false, this.infoImage, infoMessages, ByteCodec.DIALOG_TYPE_OK);

        this.infoDialog.setMessages(infoMessages);
        this.applet.windowProvider.getParentFrame().pack();
        this.infoDialog.pack();

        this.infoDialog.show();
        return;
    }
  }

  /**
   * For the Choice, picking the type already in terminalType does nothing. Otherwise the user must
   * confirm and the applet must accept the mode change; on either refusal the Choice goes back to
   * previousTerminal, and terminalType is updated only after both succeed.
   */
  public void itemStateChanged(ItemEvent e) {
    Object item = e.getItem();

    if ((e.getSource() instanceof Choice))
    {
      if ((item instanceof String)) {
        String selectedTerminal = (String)item;
        String previousTerminal = this.terminalType;
        if (this.terminalType.equalsIgnoreCase(selectedTerminal)) {
          return;
        }
        if (selectedTerminal.equalsIgnoreCase("VT100")) {
          if (confirmTerminalChange())
          {
            if (!this.applet.setTerminalMode(ConsoleApplet.MODE_VT100, true)) {
              this.terminalChoice.select(previousTerminal);
              return;
            }
          }
          else
          {
            this.terminalChoice.select(previousTerminal);
            return;
          }

        }
        else if (selectedTerminal.equalsIgnoreCase("HPTERM")) {
          if (confirmTerminalChange())
          {
            if (!this.applet.setTerminalMode(ConsoleApplet.MODE_HP, true)) {
              this.terminalChoice.select(previousTerminal);
              return;
            }
          }
          else
          {
            this.terminalChoice.select(previousTerminal);
            return;
          }
        }

        this.terminalType = selectedTerminal;
      }return; }
    // Moves the applet between its page container and a separate frame.
    if ((e.getSource() instanceof CheckboxMenuItem)) {
      if ((item instanceof String)) {
        // An applet already inside a ConsoleFrame goes back to its page container. Otherwise it is
        // moved into the frame at its current size.
        if ((this.applet.getParent() instanceof ConsoleFrame)) {
          this.applet.setBackground(Color.white);
          setBackground(Color.white);
          restoreToApplet();
          
          return;
        }this.containerParent = this.applet.getParent();
        Dimension dConsole = this.applet.getSize();
        this.frame.setBounds(0, 0, dConsole.width, dConsole.height);
        this.frame.add(this.applet, "Center");
        // The applet turns light gray while detached and goes back to white when re-docked. pack()
        // then sizes the frame to its preferred layout, so setBounds mainly fixes the position at
        // 0,0.
        this.applet.setBackground(Color.lightGray);
        setBackground(Color.white);
        this.frame.pack();
        this.frame.show();
      }
    }
  }

  /**
   * Re-adds the applet at "Center", giving the saved container a BorderLayout so that constraint
   * applies. The frame is hidden rather than disposed, so it can be shown again. If the applet was
   * never detached, nothing happens.
   */
  public void restoreToApplet()
  {
    if (this.containerParent != null) {
      this.containerParent.setLayout(new BorderLayout());
      this.containerParent.add(this.applet, "Center");
      this.containerParent.validate();
      this.containerParent.doLayout();
      this.frame.setVisible(false);
    }
  }

  /**
   * Reached through the SHOW_HELP_DLG command; it packs and shows the dialog built in the
   * constructor.
   */
  private void showAboutDialog()
  {
    this.applet.windowProvider.getParentFrame().pack();
    this.aboutDialog.pack();
    this.aboutDialog.show();
  }

  /**
   * Syncs the Choice and terminalType from a mode code without asking for confirmation; any code
   * other than MODE_VT100 maps to "HPTERM". In AWT, a programmatic select raises no ItemEvent, so
   * itemStateChanged is not re-entered.
   */
  public void setTerminalType(int type) {
    String newTerminal = type == ConsoleApplet.MODE_VT100 ? "VT100" : "HPTERM";
    if (this.terminalChoice != null) {
      this.terminalChoice.select(newTerminal);
    }
    this.terminalType = newTerminal;
  }

  /**
   * Keeps the toolbar out of keyboard focus traversal.
   */
  public boolean isFocusTraversable()
  {
    return false;
  }

  /**
   * Builds a new yes/no dialog on each call and returns isYesPressed as soon as show() returns, so
   * the answer depends on show() blocking until the dialog closes.
   */
  public boolean confirmTerminalChange()
  {
    String[] confirmMessages = new String[3];
    confirmMessages[0] = "Terminal type should be changed ";

    confirmMessages[1] = "only at the command prompt.";
    confirmMessages[2] = "Do you want to change the terminal type?";
    this.terminalDialog = new ConfirmDialog(this.applet, "Central Web Console 2.1", this.applet.windowProvider.getParentFrame(), true, this.questionImage, confirmMessages, ByteCodec.DIALOG_TYPE_YES_NO);

    this.terminalDialog.setMessages(confirmMessages);
    this.applet.windowProvider.getParentFrame().pack();
    this.terminalDialog.pack();
    this.terminalDialog.show();

    return this.terminalDialog.isYesPressed();
  }

  public CommandListener getCommandListener()
  {
    return this.commandListener;
  }

  /**
   * Creates the key map dialog on the first call and keeps it afterwards. Re-enables the Choice,
   * resets the menus if they exist, and sets the connect button to its disconnect images. It also
   * returns the hold button to hold and clears holdActive.
   */
  public void onReset() {
    if (this.keyMapDialog == null) {
      this.keyMapDialog = new KeyViewDialog(this.parent, "Key View Map", false, this.applet, null, null);
    }

    this.terminalChoice.setEnabled(true);
    if (this.menus != null) {
      this.menus.onReset();
    }
    this.connectButton.setImages(this.disconnectImage, this.disconnectMovingImage, this.disconnectPressImage);

    this.holdButton.setImages(this.holdImage, this.holdMovingImage, this.holdPressImage);

    this.holdActive = false;
  }

  /**
   * Locks the Choice, clears menu state if the menus exist, and restores the connect images.
   * Unlike onReset, it leaves holdActive and the hold images as they are.
   */
  public void clearCommunication() {
    this.terminalChoice.setEnabled(false);
    if (this.menus != null) {
      this.menus.clearCommunication();
    }
    this.connectButton.setImages(this.connectImage, this.connectMovingImage, this.connectPressImage);
  }

  public Image getLogoImage()
  {
    return this.logoImage;
  }

  /**
   * Returns the menu builder despite the method name; it is null before createMenus.
   */
  public MenuBuilder getTerminal() {
    return this.menus;
  }

  public KeyViewDialog getKeyMapDialog() {
    return this.keyMapDialog;
  }

  /**
   * Opens the URL in target t only when isStandalone() is true. In any other case, and for a
   * malformed URL, it returns without doing anything.
   */
  public void showDocument(String p, String t)
  {
    if (!this.applet.isStandalone()) {
      return;
    }

    try {
      this.applet.getBrowserContext().showDocument(new URL(p), t);
    }
    catch (MalformedURLException mu) {
    }
  }

  /**
   * Joins the base URL, "../../cgi-bin", c and the console name. For base "B/", c
   * "/ScriptDlg.cgi/?RUN+" and console "c1", the result is
   * "B/../../cgi-bin/ScriptDlg.cgi/?RUN+c1".
   */
  public void showCgiPage(String c, String t) {
    if (!this.applet.isStandalone()) {
      return;
    }
    String webUrl = this.applet.getBaseUrl().toString();
    webUrl = webUrl + "../../cgi-bin";
    try {
      webUrl = webUrl + c + this.applet.consoleName;
      this.applet.getBrowserContext().showDocument(new URL(webUrl), t);
    }
    catch (MalformedURLException mu) {
    }
  }

  /**
   * Same isStandalone gate as showDocument, but uses the one-argument showDocument with no named
   * target.
   */
  public void showHelpPage(String p) {
    if (!this.applet.isStandalone()) {
      return;
    }
    try {
      this.applet.getBrowserContext().showDocument(new URL(p));
    }
    catch (MalformedURLException mu)
    {
    }
  }

  /**
   * Shows a buffer-size dialog seeded with defaultValue and reads the result after show() returns.
   * If hideBufferDialog clears the field while the dialog is up, the result is -1. The field is
   * reset to null in every case.
   */
  public int promptBufferSize(String[] dialogHeader, boolean showStatus, Image popImage, int defaultValue)
  {
    this.bufferSizeDialog = new BufferSizeDialog(this.applet, "Edit Buffer Size", this.applet.windowProvider.getParentFrame(), showStatus, popImage, dialogHeader, defaultValue);

    this.bufferSizeDialog.setOptions(dialogHeader);
    this.applet.windowProvider.getParentFrame().pack();
    this.bufferSizeDialog.pack();
    this.bufferSizeDialog.show();

    int result = -1;
    if (this.bufferSizeDialog != null) {
      result = this.bufferSizeDialog.getResult();
    }
    this.bufferSizeDialog = null;
    return result;
  }

  /**
   * Acts only on a visible dialog. Clearing the field makes a pending promptBufferSize return -1.
   */
  public void hideBufferDialog()
  {
    if ((this.bufferSizeDialog != null) && (this.bufferSizeDialog.isVisible())) {
      this.bufferSizeDialog.setVisible(false);
      this.bufferSizeDialog = null;
    }
  }

  /**
   * Hides any open dialog. The key map and security dialogs are also disposed; the about and
   * terminal dialogs are only hidden, and the about dialog is reused later.
   */
  public void hideDialogs()
  {
    hideBufferDialog();
    if ((this.keyMapDialog != null) && (this.keyMapDialog.isVisible())) {
      this.keyMapDialog.setVisible(false);
      this.keyMapDialog.dispose();
    }
    if ((this.aboutDialog != null) && (this.aboutDialog.isVisible())) {
      this.aboutDialog.setVisible(false);
    }
    if ((this.securityDialog != null) && (this.securityDialog.isVisible())) {
      this.securityDialog.setVisible(false);
      this.securityDialog.dispose();
    }
    if ((this.terminalDialog != null) && (this.terminalDialog.isVisible()))
      this.terminalDialog.setVisible(false);
  }

  /**
   * Top-level window that holds the applet while it is detached. It keeps references to its
   * toolbar and applet and registers a ConsoleFrameCloser as its window listener.
   */
  static class ConsoleFrame extends Frame
  {
    ConsoleToolbar owner;
    ConsoleApplet applet;

    public ConsoleFrame(ConsoleToolbar owner, ConsoleApplet applet, String frameTitle)
    {
      this.owner = owner;
      this.applet = applet;
      setTitle(frameTitle);
      addWindowListener(new ConsoleFrameCloser(this));
    }
  }

  /**
   * Routes menu commands by case-insensitive name. The active screen is fetched once per event,
   * and the later screen branches use it.
   */
  class CommandListener implements ActionListener {
    ConsoleToolbar owner;

    public CommandListener(ConsoleToolbar owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent ae) {
      String comParm = ae.getActionCommand();

      CharGridPanel screen = ConsoleToolbar.this.applet.getActiveTerminal();

      // Each script command opens a CGI page whose query prefix names the operation, followed by
      // the console name. These tests are separate ifs; since the names differ, at most one
      // matches, and control then goes on to the later tests.
      if (comParm.equalsIgnoreCase("RUN_SCRIPT")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("src invoked");
        }
        ConsoleToolbar.this.showCgiPage("/ScriptDlg.cgi/?RUN+", "Run Script");
      }

      if (comParm.equalsIgnoreCase("NEW_SCRIPT")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("snc invoked");
        }
        ConsoleToolbar.this.showCgiPage("/ScriptDlg.cgi/?ADD+", "New Script");
      }

      if (comParm.equalsIgnoreCase("EDIT_SCRIPT")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("sec invoked");
        }
        ConsoleToolbar.this.showCgiPage("/ScriptDlg.cgi/?MOD+", "Edit Script");
      }

      if (comParm.equalsIgnoreCase("DEL_SCRIPT")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("sdc invoked");
        }
        ConsoleToolbar.this.showCgiPage("/ScriptDlg.cgi/?DEL+", "Del Script");
      }

      if (comParm.equalsIgnoreCase("TER_SCRIPT")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("stc invoked");
        }
        ConsoleToolbar.this.showCgiPage("/ScriptAction.cgi/?TERM+", "Term Script");
      }

      // Asks for an identification message. When the dialog reports isNoPressed, the typed text is
      // sent to the applet as a write request. This branch always returns, so no later test runs.
      if (comParm.equalsIgnoreCase("RQWRITE")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("Menu selected to make rw req to cm ...");
        }
        String[] messages = new String[1];

        messages[0] = "Please enter identification message";
        try {
          ConsoleToolbar.this.readWriteDialog = new TextInputDialog(ConsoleToolbar.this.applet, "Central Web Console 2.1", ConsoleToolbar.this.applet.windowProvider.getParentFrame(), true, ConsoleToolbar.this.infoImage, messages, 3);

          ConsoleToolbar.this.readWriteDialog.setMessages(messages);
          ConsoleToolbar.this.applet.windowProvider.getParentFrame().pack();

          ConsoleToolbar.this.readWriteDialog.pack();

          ConsoleToolbar.this.readWriteDialog.show();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        if (ConsoleToolbar.this.readWriteDialog.isNoPressed()) {
          if (ConsoleToolbar.DEBUG) {
            System.out.println("Sent a req for readwrite access from applet to cm");
          }
          ConsoleToolbar.this.applet.sendWriteRequest(ConsoleToolbar.this.readWriteDialog.getInputText());
        }return;
      }

      // Opens helpPath, built in the constructor, in the "Help Topics" target, subject to
      // showDocument's isStandalone gate.
      if (comParm.equalsIgnoreCase("HelpTopicsCommand")) {
        if (ConsoleToolbar.DEBUG) {
          System.out.println("[CwcToolbar]actionListener():invoking help." + ConsoleToolbar.this.helpPath);
        }
        ConsoleToolbar.this.showDocument(ConsoleToolbar.this.helpPath, "Help Topics");
        return;
      }

      if (comParm.equalsIgnoreCase("SHOW_HELP_DLG")) {
        ConsoleToolbar.this.showAboutDialog();
        return;
      }
      if (comParm.equalsIgnoreCase("BREAK"))
      {
        // Sends a break with an empty payload.
        byte[] charBuffer = new byte[0];
        if (charBuffer != null) {
          // The key listener's current input-lock flag is passed along with the empty buffer and
          // the prefix byte.
          ConsoleToolbar.this.applet.getKeyListener().sendDataWithPrefix(charBuffer, ConsoleToolbar.this.applet.getKeyListener().isInputLocked(), (byte)8);

          return;
        }
      }
      else if (!comParm.equalsIgnoreCase("STOP_MACRO")) {
        if (comParm.equalsIgnoreCase("RESET_TERM")) {
          screen.clearScreen();
        }
        else if (comParm.equalsIgnoreCase("VT420_TERM_KEYBOARD")) {
          // Only takes effect after onReset has created keyMapDialog.
          if (ConsoleToolbar.this.keyMapDialog != null) {
            ConsoleToolbar.this.keyMapDialog.showKeyboard("VT420_FULL");
            ConsoleToolbar.this.keyMapDialog.setShown(true);
          }
        }
        else if (comParm.equalsIgnoreCase("VT420_TERM_KEY_MAP"))
        {
          if (ConsoleToolbar.DEBUG) {
            System.out.println("[CwcToolbar]actionListener():invoking help of vt420 term key map view.");
          }

          // Built by plain concatenation like helpPath, and opened only when isStandalone() is
          // true.
          String keyHelpPath = ConsoleToolbar.this.hostUrl + "./../../../default_vt.htm";

          ConsoleToolbar.this.showHelpPage(keyHelpPath);
        }
        else if (comParm.equalsIgnoreCase("HP_TERM_KEY_MAP"))
        {
          if (ConsoleToolbar.DEBUG) {
            System.out.println("[CwcToolbar]actionListener():invoking help of hpterm term key map view.");
          }

          String keyHelpPath = ConsoleToolbar.this.hostUrl + "./../../../hptermmap.htm";

          ConsoleToolbar.this.showHelpPage(keyHelpPath);

        }
        else if (comParm.equalsIgnoreCase("HPTERM_TERM_KEYBOARD")) {
          if (ConsoleToolbar.this.keyMapDialog != null) {
            ConsoleToolbar.this.keyMapDialog.showKeyboard("HPTERM_FULL");
            ConsoleToolbar.this.keyMapDialog.setShown(true);
          }
        }
        else if (comParm.equalsIgnoreCase("SELECT_SCR")) {
          screen.selectVisiblePage();
        }
        else if (comParm.equalsIgnoreCase("SELECT_SCR_HISTORY")) {
          screen.selectScreenAndHistory();
        }
        else if (comParm.equalsIgnoreCase("CLEAN_SCR")) {
          screen.clearAll();
        }
        else if (comParm.equalsIgnoreCase("CLEAN_SCR_HISTORY")) {
          screen.compactBuffer();
        }
        else if (comParm.equalsIgnoreCase("EDIT BUFFER SIZE")) {
          try {
            // 512 is the value shown first in the dialog. A returned -1, or any value outside
            // 24..8000, leaves the buffer size as it is. For example, 100 is applied while 10 and
            // 9000 are ignored.
            int ret = 512;
            String[] msg = new String[4];
            msg[0] = "Minimum number of lines: 24.";
            msg[1] = "Maximum number of lines: 8000.";
            msg[2] = "Warning: History will be purged, if you change the number of lines.";

            msg[3] = "Enter buffer size: ";
            ret = ConsoleToolbar.this.promptBufferSize(msg, true, null, ret);

            if ((ret >= 24) && (ret <= 8000) && (screen != null))
              screen.setBufferSize(ret);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        else if (comParm.equalsIgnoreCase("COPY")) {
          screen.copySelection();
        }
        else if (comParm.equalsIgnoreCase("PASTE")) {
          screen.pasteClipboard();
        }
        else if (comParm.equalsIgnoreCase("PRINT_SELECTION")) {
          // The printArea argument follows the command name: 0 for PRINT_SELECTION, 1 for
          // PRINT_SCREEN, 2 for PRINT_SCR_HISTORY.
          screen.printArea(0);
        }
        else if (comParm.equalsIgnoreCase("PRINT_SCREEN")) {
          screen.printArea(1);
        }
        else if (comParm.equalsIgnoreCase("PRINT_SCR_HISTORY"))
          screen.printArea(2);
      }
    }
  }
}
