package app.console.display;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import solrenor.console.parser.EscapeParser;
import solrenor.console.parser.TerminalEmulator;
import solrenor.console.parser.TerminalInput;
import solrenor.console.support.ByteCodec;
import solrenor.console.support.ConfirmDialog;
import solrenor.console.support.GridBagHelper;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * <p>
 * Title: CWC Console Applet
 * </p>
 * <p>
 * Description: This is a Graphical Terminal Client Applet which supports
 * encrypted mode and plain text mode. This class deals with setting up of
 * the layout and the connection to the server. Data sent from the server is
 * received by a ReceiverThread.
 * </p>
 */

public class ConsoleApplet extends Applet
{
   static final boolean DEBUG = false;

   /**
    * The VERBOSE, if set to true makes applet to print some verbose logging to
    * console.
    */
   public static final boolean VERBOSE = false;

   private boolean standalone = true;

   /**
    * The connection to the server.
    */
   private SocketConnection connection;

   /**
    * A flag which is set to true , whenever a connection to the server is setup
    * and vice-versa.
    */
   private boolean connected = false;

   /**
    * The currentTerminal holds reference to the present Terminal used.
    */
   private TerminalInput currentTerminal;

   /**
    * The hpTerminal holds reference to EscapeParser.
    */
   private EscapeParser hpTerminal;

   /**
    * The vt100Terminal holds reference to the TerminalEmulator.
    */
   private TerminalEmulator vt100Terminal;

   /**
    * The terminalType holds type, the default is vt100.
    */
   int terminalType = ConsoleApplet.MODE_VT100;

   private int terminalMode = -1;

   private int lastTerminalMode = -1;

   /**
    * The static final integer value specifying the terminal emulation mode
    * HP/VT100 respectively.
    */
   static final int MODE_HP = 0;
   static final int MODE_VT100 = 1;

   /**
    * keepAliveThread is the thread which also receives the data sent by the
    * server.
    */
   ReceiverThread keepAliveThread;

   /**
    * This holds reference to the encoder class that wraps command code and data.
    */
   private MessageFrame packetEncoder;

   /**
    * The URL the images are loaded from. */
   public URL imageBaseUrl;

   /*
    * These variables hold the applet Parameters
    */
   private String host = "";
   private int portNumber;
   private String port = String.valueOf(1916);
   public String consoleName = "";
   private String accessMode = "1";
   private int accessCode;
   private String encryptMode = ByteCodec.NO_VALUE;
   private boolean encrypted = false;
   private String helpUrl = "";
   private String terminalEmulation = "";
   private String userName = "";
   public ByteCodec settings = new ByteCodec();
   public GridBagHelper windowProvider;
   private ConsoleKeyListener keyListener;

   private Vector listeners = new Vector();

   private FunctionKeyPanel functionKeyPanel;

   /**
    * The toolbar holds reference to the toolbar class, which gives toolbar for
    * the applet
    */
   private ConsoleToolbar toolbar;
   private SecureStatusBar statusBar;

   private CharGridPanel activeTerminal;
   private CharGridPanel vt100Term;
   private CharGridPanel hpTerm;

   private DisplayPanel terminalContainer;
   private LicenseDialog connectDialog;

   private int sessionId;
   private int previousSessionId = sessionId;

   private int currentSessions = 1;
   private int previousSessions = currentSessions;

   private ConfirmDialog sessionDialog;
   private Image infoIcon;
   CwcConApplet parentApplet;
   GridBagLayout layout;

   public ConsoleApplet(CwcConApplet applet) {
      parentApplet = applet;
   }

   /**
    * Runs in a fixed order: image URL, applet parameters, clipboard privilege, then setupApplet.
    * If a required parameter is missing it returns before setupApplet, so no UI is built and no
    * connection is attempted.
    */
   public void init() {

      try {
         imageBaseUrl = parentApplet.getCodeBase();

         if (imageBaseUrl != null) {
            // The images directory is resolved relative to the code base. A code base ending in
            // classes/ gives classes/./../images/, which is the images directory beside it. If
            // this step throws, imageBaseUrl keeps the plain code base.
            imageBaseUrl = new URL(imageBaseUrl.toString() + "./../images/");
         }
      } catch (Exception ex) {
         System.out.println("[CwcClient]init():Failed to get images URL."
               + ex);
      }
      // get all the applet parameters
      boolean configReceived = readParameters();

      if (!configReceived) {
         System.err.println("Failed to get Applet parameters.");
         return;
      }

      // Request access to the client's system clipboard.
      try {
         // A refused clipboard privilege is only logged. Setup still continues, just without copy
         // and paste.
         PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
      } catch (SecurityException se) {
         System.err.println("CWC Error : User denied access to System Clipboard.");
         System.err.println("Copy Paste functionality will not work unless you enable System Clipboard access privilege.");
         System.err.flush();
     } catch (ForbiddenTargetException e) {
         System.err.println("User denied access to System Clipboard.");
     }

      setupApplet(host, port, parentApplet.getCodeBase().toString());
   }

   /**
    * Builds the UI and then connects. Any failure after applyTerminalType is logged rather than
    * thrown, so the applet can remain visible without a connection.
    */
   private synchronized void setupApplet(String hostName, String portNo,
         String baseURL) {

      // arrange the applet Terminal type depending on the
      // TerminalType parameter.
      boolean success = applyTerminalType();

      if (!success) {
         System.err.println("CWC Error: Failed to get One of the applet parameters.");
         return;
      }

      // init the window provider to get the root window associated with the
      // applet. This window is used when creating dialogs.
      windowProvider = new GridBagHelper(this);
      connected = false;
      // create the encoder to be used by the application
      packetEncoder = new MessageFrame();

      // Set the Applet layout to be BorderLayout.
      setLayout(new BorderLayout());

      layout = new GridBagLayout();

      // Create the toolbar and get the status bar.
      try {
         toolbar = new ConsoleToolbar(this, baseURL);
         statusBar = parentApplet.getStatusbar();
         statusBar.init();
      } catch (Exception ex) {
         System.err.println("CWC Error: Failed to load toolbar: "+ex);
         System.err.flush();
      }

      // The key listener and function key panel must exist before createTerminals, because both
      // terminal screens are constructed with them.
      this.keyListener = new ConsoleKeyListener(this);
      functionKeyPanel = new FunctionKeyPanel(this);
      createTerminals();

      // lastTerminalMode is still -1 here, so the setTerminalMode call inside connect() always
      // applies this mode on the first connection.
      terminalMode = terminalType;

      // initialize the listener list
      addListener(keyListener);
      // toolbar is null if its construction threw above. A null entry is stored in that case, and
      // notifyListeners skips it.
      addListener(toolbar);
      addListener(functionKeyPanel);

      setBackground(Color.white);
      layoutComponents();

      // connect to the server
      try {
         connect();
      } catch (Exception ex) {
         System.err.println("CWC Error: Failed to connect to server: "+ex);
         System.err.flush();
      }

   }

   /**
    * Both 24x80 screens are built and registered as listeners, but only the one matching
    * terminalType is shown. Because of this, both screens are notified before the key listener,
    * toolbar and function key panel.
    */
   public void createTerminals() {

      terminalContainer = new DisplayPanel(this);
      vt100Term = new ConsoleScreen(this, 24, 80, keyListener);
      vt100Terminal = new TerminalEmulator((ConsoleScreen) vt100Term);
      addListener(vt100Term);
      terminalContainer.addDisplay(vt100Term, "VT100_TERM");

      hpTerm = new TerminalScreen(this, 24, 80, keyListener, functionKeyPanel);

      hpTerminal = new EscapeParser((TerminalScreen) hpTerm);
      addListener(hpTerm);
      terminalContainer.addDisplay(hpTerm, "HP_TERM");

      if (terminalType == MODE_HP) {
         activeTerminal = hpTerm;
      } else if (terminalType == MODE_VT100) {
         activeTerminal = vt100Term;
      }

      if (activeTerminal != null) {
         terminalContainer.setCurrentDisplay(activeTerminal,
               activeTerminal == hpTerm ? "HP_TERM" : "VT100_TERM");
      }
   }

   /**
    * Returns false if the network privilege is refused or the connection fails. On a failed
    * connection, listeners get clearCommunication(). An existing connection object is reused
    * through connect(), so its plain or encrypted kind is the one chosen when it was first
    * created. disconnect() clears it so the next call builds a new one.
    */
   public synchronized boolean connect() {
      // Request the privilege to connect to the server.
      try {
         PrivilegeManager.enablePrivilege("UniversalConnect");
      } catch (ForbiddenTargetException e) {
         System.err.println("CWC Error: User denied privilege to access Network Connection with the server.");
         System.err.println("Applet won't be able to lauch a session with server unless this privilege is enabled.");
         System.out.flush();
         return false;
      }

      Frame frame = windowProvider.getParentFrame();

      Image logoImage = null;

      // add icons to Dialog
      if (toolbar != null) {
         logoImage = toolbar.getLogoImage();
      }

      // create the dialog shown while connecting
      connectDialog = new LicenseDialog(this,
            "Central Web Console 2.1", frame, false, false,
            logoImage, "Connecting....", "Cancel", false,
            32);

      if (connectDialog != null) {

         connectDialog.showDialog(true);
      }

      // connected becomes true only if the branch below completes without an exception.
      connected = false;

      // first reset the Encoding engine.
      packetEncoder.reset();

      try {
         // a ProtocolConnection is used for encrypted connections, a
         // StreamedConnection otherwise.
         if (!encrypted) {

            if (connection == null) {
               connection = new StreamedConnection(portNumber, host);
            } else {
               connection.connect();
            }
         }
         else {
            if (connection == null) {
               connection = new ProtocolConnection(portNumber, host);
            } else {
               connection.connect();
            }
         }

         connected = true;

      } catch (SecurityException se) {
         System.out
               .println("CWC Error: Applet failed to connect: "+se);
         System.out.flush();
      }

      catch (Exception e) {
         // This is required to show that connection is failed.
         if (e instanceof IOException) {
            // Only an IOException writes the failure text onto the visible screen. Other failures
            // are only logged.
            if (activeTerminal != null) {
               activeTerminal.clearAll();
               activeTerminal.writeString("CWC Error : Failed to make connection to server.");
            }
         }
         System.err
               .println("CWC Error : Applet failed to connect to server."+e);
         System.err.flush();
      }

      finally {

         // The connecting dialog is closed on both the success and failure paths before returning.
         if (connectDialog != null) {
            connectDialog.showDialog(false);
            connectDialog = null;
         }

         if (!connected) {

            notifyListeners(false);
            return false;
         } else if (connectDialog != null) {
            connectDialog.showDialog(false);
            connectDialog = null;
         }
      }

      // Associate the Accel key listener with the SocketConnection.
      keyListener.setCommunication(connection);

      // associate the communication with the function key panel.
      functionKeyPanel.setSink(connection);

      // need to associate "connection" with terminals....
      terminalMode = terminalType;
      // false means no terminal-type packet is sent; only the toolbar is updated. If the mode
      // equals the last applied one, setTerminalMode returns at once and the parser is not reset.
      setTerminalMode(terminalMode, false);

      notifyListeners(true);

      // The Keep Alive thread also receives the data.
      keepAliveThread = new ReceiverThread(String.valueOf(
            connection.getSocket().getLocalPort()), this, connection);
      keepAliveThread.setPriority(Thread.MIN_PRIORITY);
      keepAliveThread.start();

      if (connected) {
         // This has to be done after notifying the listeners[Terminal objects]
         sendInitParameters();

         try {
            // Access mode "2" is read-only: keyboard input is locked and the menus are disabled.
            // Any other value gives read-write.
            if (getAccessMode().equals("2")) {
               keyListener.setInputLocked(true);
               getToolbar().setAccessMode("RO");
               getToolbar().disableMenus();
               statusBar.setSessionMode(false);
            } else {
               keyListener.setInputLocked(false);
               getToolbar().setAccessMode("RW");
               getToolbar().enableMenus();
               statusBar.setSessionMode(true);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      return true;
   }

   /*
    * Method for set terminal mode. The flag indicates whether the terminal
    * type has to be sent to the server: true - send it, false - only update
    * the toolbar.
    */
   public synchronized boolean setTerminalMode(int mode, boolean flag) {

      // An unchanged mode returns true without resetting the parser or sending anything, even when
      // flag is true.
      if (this.lastTerminalMode == mode) {
         return true;
      }
      terminalMode = mode;
      switch (terminalMode) {
      case ConsoleApplet.MODE_HP:
         // The parser is reset each time this mode is entered, so no earlier parse state carries
         // into the new session.
         hpTerminal.reset();
         currentTerminal = hpTerminal;
         terminalContainer.setCurrentDisplay(hpTerm,
               "HP_TERM");
         activeTerminal = hpTerm;

         if (toolbar.getTerminal() != null) {
            toolbar.getTerminal().setTerminalType(
                  "HP_TERM");
         }

         if (toolbar.getKeyMapDialog() != null) {
            toolbar.getKeyMapDialog().setEmulation(
                  "HP_TERM");
         }
         ( (TerminalScreen) hpTerm).refreshFrame();

         break;
      case ConsoleApplet.MODE_VT100:
         vt100Terminal.reset();
         currentTerminal = vt100Terminal;
         terminalContainer.setCurrentDisplay(vt100Term,
               "VT100_TERM");
         activeTerminal = vt100Term;

         if (toolbar.getTerminal() != null) {
            toolbar.getTerminal().setTerminalType(
                  "VT100_TERM");
         }

         if (toolbar.getKeyMapDialog() != null) {
            toolbar.getKeyMapDialog().setEmulation(
                  "VT100_TERM");
         }
         // Switching to VT100 hides the function key panel. The HP branch does not show it here.
         functionKeyPanel.setVisible(false);

         break;
      default:
         System.out
               .println("CWC Error: Unknown Terminal Emulation.");
         return false;
      }

      // The mode is recorded before the send below. If that send fails, a repeat call with the
      // same mode hits the early return and is not resent.
      lastTerminalMode = terminalMode;

      if (currentTerminal != null) {
         keyListener.setKeyMap(currentTerminal);
         try {
            if (flag) {
               if (connection != null) {
                  // Wire values for command 4: HP is 0 and VT100 is 1, the same numbers as MODE_HP
                  // and MODE_VT100.
                  int temp = (mode == ConsoleApplet.MODE_HP) ? 0
                        : 1;
                  byte[] terminalType = new byte[1];
                  terminalType[0] = (byte) temp;
                  byte[] data = packetEncoder.encode(
                        (byte) 4, terminalType);
                  connection.send(data);
               }
            } else {
               if (toolbar != null) {
                  toolbar.setTerminalType(terminalMode);
               }
            }
            return true;
         } catch (Exception e) {
            return false;
         }
      }

      return false;
   }

   /**
    * In standalone mode the parameter is read from the parent applet on every call. Otherwise the
    * value stored by readParameters is returned.
    */
   public String getAccessMode() {
      if (standalone) {
         return parentApplet
               .getParameter(ByteCodec.ACCESS_PARAM);
      }

      else {
         return accessMode;
      }
   }

   /**
    * Returns false only when the count grew and this client holds the newest id. For example, with
    * sessionId 2, currentSessions 3 and previousSessions 2, no dialog is shown. An unchanged count
    * falls through to the "left" message.
    */
   public boolean showSessionChange() {
      String message[] = new String[1];
      if ( ( (getCurrentSessions() - getSessionId()) == 1)
            && ( (getCurrentSessions() - getPreviousSessions()) > 0)) {
         return false;
      } else if ( (getCurrentSessions() - getPreviousSessions()) > 0) {
         message[0] = "Another session joined the console";
      } else {
         message[0] = "A session left the console";
      }

      try {

         // If the icon fails to load, infoIcon keeps its previous value, which may be null.
         infoIcon = loadImage("info.gif");
      } catch (Exception e) {
         e.printStackTrace();
      }

      sessionDialog = new ConfirmDialog(this, "Central Web Console 2.1",
            windowProvider.getParentFrame(), true, infoIcon, message,
            ByteCodec.DIALOG_TYPE_OK);
      sessionDialog.setMessages(message);
      sessionDialog.pack();
      sessionDialog.show();

      return true;
   }

   public void sendWriteRequest(String s) {

      // First byte holds the session count, second byte is zero, followed by
      // the command, a BEL separator and the extra data.
      byte[] head = new byte[2];
      // The cast keeps only the low 8 bits of the session id.
      head[0] = (byte) getSessionId();
      head[1] = 0;

      // With s = "ab" and user name "xyz" the array is 2 + 2 + 3 + 1 = 8 bytes: id, 0, 'a', 'b',
      // 7, 'x', 'y', 'z'. No terminator follows the user name. Both strings use the platform
      // default charset.
      byte[] pktData = s.getBytes();
      byte[] userData = userName.getBytes();

      byte[] array = new byte[head.length + pktData.length
            + userData.length + 1];

      array[0] = head[0];
      array[1] = head[1];

      System.arraycopy(pktData, 0, array, 2,
            pktData.length);
      array[2 + pktData.length] = 7;

      System.arraycopy(userData, 0, array, 2
            + pktData.length + 1, userData.length);

      byte[] pktFrame = packetEncoder
            .encode(MessageFrame.TYPE_WRITE_REQUEST, array);

      try {
         connection.send(pktFrame);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * The payload is passed to the encoder as given.
    */
   public void grantWriteAccess(byte[] data) {
      byte[] pktFrame = packetEncoder.encode(MessageFrame.TYPE_WRITE_GRANTED, data);

      try {
         connection.send(pktFrame);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public void denyWriteAccess(byte[] data) {
      byte[] pktFrame = packetEncoder.encode(MessageFrame.TYPE_WRITE_DENIED, data);

      try {
         connection.send(pktFrame);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public int getSessionId() {
      return sessionId;
   }

   public int getPreviousSessions() {
      return previousSessions;
   }

   public int getPreviousSessionId() {
      return previousSessionId;
   }

   public int getCurrentSessions() {
      return currentSessions;
   }

   /**
    * The byte is signed, so counts above 127 arrive negative. Only the previous value is kept, and
    * showSessionChange compares against it.
    */
   public void updateSessions(byte noOfSessions) {
      System.out.println("noOfSessions:"+noOfSessions);
      previousSessions = getCurrentSessions();
      currentSessions = noOfSessions;
   }

   /**
    * Keeps the old id in previousSessionId before replacing it.
    */
   public void setSessionId(byte sessionId) {
      previousSessionId = getSessionId();
      this.sessionId = sessionId;
   }

   /**
    * Returns false if any required parameter is absent. The terminal type is the only optional
    * one.
    */
   public boolean readParameters() {
      // get the URL address first
      host = parentApplet.getParameter(ByteCodec.CM_URL_PARAM);
      // get the Port number
      port = parentApplet.getParameter(ByteCodec.PORT_PARAM);
      // get the connection name parameter
      consoleName = parentApplet
            .getParameter(ByteCodec.CONNECTION_NAME_PARAM);
      // get the parameter specifying access permission
      accessMode = parentApplet.getParameter(ByteCodec.ACCESS_PARAM);
      // get the parameter that selects the kind of server connection.
      encryptMode = parentApplet
            .getParameter(ByteCodec.ENCRYPT_PARAM);
      // get the help page URL.
      helpUrl = parentApplet
            .getParameter(ByteCodec.HELP_URL_PARAM);
      // get the Terminal Type Parameter
      terminalEmulation = parentApplet
            .getParameter(ByteCodec.TERM_TYPE_PARAM);
      userName = parentApplet
            .getParameter(ByteCodec.AM_USERNAME_PARAM);

      // check for null conditions
      if (host == null || port == null || consoleName == null
            || accessMode == null || encryptMode == null
            || helpUrl == null || userName == null) {
         System.err
               .println("CWC Error: Failed to get One of the applet parameters.");
         return false;
      }

      // A missing or empty terminal type falls back to VT100.
      if (terminalEmulation == null || terminalEmulation.length() <= 0) {
         terminalEmulation = ByteCodec.VT100_VALUE;
      }

      // A parse failure is ignored and leaves the old values, which are 0 on first use. Because
      // both parses share one try, a bad port also skips parsing the access code.
      try {
         portNumber = Integer.parseInt(port);
         accessCode = Integer.parseInt(accessMode);
      } catch (Exception e) {
      }

      // Encryption is enabled only for YES_VALUE, compared case-insensitively. Any other value
      // selects the plain connection.
      encrypted = encryptMode
            .equalsIgnoreCase(ByteCodec.YES_VALUE);

      return true;
   }

   /**
    * An unrecognised value leaves terminalType unchanged, so the default stays VT100.
    */
   public boolean applyTerminalType() {
      if (terminalEmulation.equalsIgnoreCase(ByteCodec.HPTERM_VALUE)) {
         terminalType = ConsoleApplet.MODE_HP;
      } else if (terminalEmulation
            .equalsIgnoreCase(ByteCodec.VT100_VALUE)) {
         terminalType = ConsoleApplet.MODE_VT100;
      }
      return true;
   }

   public synchronized void layoutComponents() {
      // Add the terminal Container first.

      if (terminalContainer != null) {
         add(terminalContainer, "Center");
      }

      if (toolbar != null) {
         add(toolbar, "North");
         toolbar.createMenus();
      }

      if (functionKeyPanel != null) {
         add(functionKeyPanel, "South");
      }

      // status Panel is hidden by default when session starts.
      functionKeyPanel.setVisible(false);
      doLayout();
      doLayout();
   }

   /*
    * This method sends the initial parameters required to the server during
    * connection.
    */
   public void sendInitParameters() {
      // The numeric access code is used as the command byte of the console-name frame. The user
      // name follows as command 12, in that order.
      byte pktData[] = consoleName.getBytes();
      byte type = (byte) accessCode;

      byte nameFrame[] = packetEncoder.encode(type, pktData);
      byte userFrame[] = packetEncoder.encode((byte) 12,
            userName.getBytes());

      // If the first send throws, the user-name frame is not sent.
      try {
         connection.send(nameFrame);
         connection.send(userFrame);
      } catch (Exception ex) {
         System.out
               .println("Failed to send init parameters to server."+ex);
      }
   }

   /*
    * Close the socket connection and stop the thread listening to the
    * server.
    */
   public synchronized void disconnect() {

      // cannot be in connected state since we are closing
      // connection

      if (connectDialog != null) {
         connectDialog.showDialog(false);
         connectDialog = null;
      }

      if (connected || (connection != null)) {
         connection.close();
         connected = false;
         // get all listeners to clear their communication object
         notifyListeners(false);

         // Encryption keys are reset so the next connection starts without them.
         if (connection instanceof ProtocolConnection) {
            ((ProtocolConnection) connection).getProtocol().resetKeys();
         }
         connection = null;
      }

      // stop the thread listening to server
      if (keepAliveThread != null) {
         keepAliveThread.stop();
         keepAliveThread = null;
      }
      // a later connection joins afresh
      previousSessions = currentSessions = 1;
   }

   public void addListener(ConsoleListener listener) {
      listeners.addElement(listener);
   }

   public void removeListener(ConsoleListener listener) {
      listeners.removeElement(listener);
   }

   /*
    * Notifies the Listeners that the connection is ready (true) or that they
    * have to clear their communication object (false).
    */
   public void notifyListeners(boolean makeReady) {
      Object listener = null;
      // The size is read once before the loop, and null entries are skipped.
      int size = listeners.size();

      for (int i = 0; i < size; i++) {
         listener = listeners.elementAt(i);

         if (listener != null) {
            if (makeReady) {
               ( (ConsoleListener) listener).onReset();
            } else {
               ( (ConsoleListener) listener).clearCommunication();
            }
         }
      }
   }

   /*
    * Makes the Keep Alive thread wait or resume.
    */
   public void setKeepAlive(boolean stopAlive) {
      // set the Keep Alive thread flag
      if (stopAlive) {
         keepAliveThread.setSuspended(true);
      } else {
         keepAliveThread.setSuspended(false);
         keepAliveThread.resume();
      }

   }

   public boolean isConnected() {
      return connected;
   }

   public void setConnected(boolean connected) {
      this.connected = connected;
   }

   /**
    * Derives the mode from the type of the current parser and overwrites terminalMode. Throws
    * until setTerminalMode has chosen a parser.
    */
   public int getTerminalMode() throws Exception {

      if (currentTerminal instanceof EscapeParser) {
         terminalMode = ConsoleApplet.MODE_HP;
      } else if (currentTerminal instanceof TerminalEmulator) {
         terminalMode = ConsoleApplet.MODE_VT100;
      } else {
         throw new Exception("Terminal Emulation not set.");
      }

      return terminalMode;
   }

   public TerminalInput getCurrentTerminal() {
      return currentTerminal;
   }

   public MessageFrame getPacketEncoder() {
      return packetEncoder;
   }

   public SocketConnection getConnection() {
      return connection;
   }

   public String getUserName() {
      return userName;
   }

   public String getHelpUrl() {
      return helpUrl;
   }

   /**
    * Returns null when the fallback resource is not found. Throws only if reading that resource
    * fails.
    */
   public Image loadImage(String fileName) throws Exception {

      Image img = null;

      if (standalone) {
         img = parentApplet.getImage(imageBaseUrl, fileName);
      } else {
         img = Toolkit.getDefaultToolkit().getImage("./../images/" + fileName);
      }

      InputStream is = null;
      // The class resource is tried only when the first lookup returns no Image at all.
      if (img == null) {
         try {

            is = parentApplet.getClass().getResourceAsStream(fileName);

            if (is != null) {

               // Pick up the byte from the stream
               int available = is.available();
               byte[] buff = new byte[available];
               is.read(buff);

               Image img1 = Toolkit.getDefaultToolkit().createImage(buff);

               return img1;
            }

            else {

               return null;
            }
         } catch (IOException e) {
            System.err.println("CWC Error: Failed to load images.");
            System.err.flush();
         }
         throw new Exception("[CwcClient]Failed to load the Image !");
      }

      return img;

   }

   public ReceiverThread getKeepAliveThread() {
      return keepAliveThread;
   }

   /**
    * Order matters: dialogs are hidden, the connection and receiver thread are stopped, screen
    * buffers are cleared, and only then are the components removed.
    */
   public void destroy() {

      // Wait a moment before the applet terminates.
      try {
         Thread.sleep(1000);
      } catch (InterruptedException ie) {
      }

      // Make sure that opened dialogs are disposed.
      if (toolbar != null) {
         toolbar.hideDialogs();
      }

      disconnect();

      // Clear the buffers of the Display containers.
      if(terminalContainer != null)
    	  terminalContainer.clearCards();

      if (terminalContainer != null) {
         remove(terminalContainer);
      }
      if (toolbar != null) {
         remove(toolbar);
      }
      if (functionKeyPanel != null) {
         remove(functionKeyPanel);
      }

   }

   public TerminalEmulator getVt100Terminal() {
      return vt100Terminal;
   }

   public EscapeParser getHpTerminal() {
      return hpTerminal;
   }

   public void setKeyListener(ConsoleKeyListener keyListener) {
      this.keyListener = keyListener;
   }

   public ConsoleKeyListener getKeyListener() {
      return this.keyListener;
   }

   public boolean isStandalone() {
      return standalone;
   }

   public CharGridPanel getActiveTerminal() {
      return activeTerminal;
   }

   public void setStandalone(boolean standalone) {
      this.standalone = standalone;
   }

   public boolean isEncrypted() {
      return encrypted;
   }

   /**
    * Declares Exception although the body cannot throw, so callers must catch it, as connect()
    * does.
    */
   public ConsoleToolbar getToolbar() throws Exception {
      return toolbar;
   }

   public URL getBaseUrl() {
      if (parentApplet != null) {
         return parentApplet.getCodeBase();
      } else {
         return null;
      }
   }

   public AppletContext getBrowserContext() {
      if (parentApplet != null) {
         return parentApplet.getAppletContext();
      } else {
         return null;
      }
   }

   public int getAccessCode() {
      return accessCode;
   }
   
   public SecureStatusBar getStatusBar(){
      return statusBar;
   }
}
