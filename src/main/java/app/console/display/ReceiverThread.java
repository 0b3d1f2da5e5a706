/*
 * Reads messages from the server connection on its own thread and turns each into console actions:
 * terminal output, terminal mode changes, session updates and the exchange of read-write access
 * between consoles. run picks one of two readers by connection type. A ProtocolConnection delivers
 * chunks that secureRun reassembles into whole messages before calling handleCommandData. Other
 * connections are read as a stream by plainRun, which reads each header and leaves the body to
 * handleCommand. Both loops stop once the console has no keep-alive thread or is disconnected, and
 * any exception ends the thread after disconnecting the console.
 */
package app.console.display;

import solrenor.console.parser.TerminalInput;
import solrenor.console.support.ByteCodec;
import solrenor.console.support.ConfirmDialog;
import java.awt.Image;
import java.io.IOException;

/**
 * Thread that reads commands and data from the server connection and
 * dispatches them to the console.
 */
class ReceiverThread
    extends Thread
    implements ConsoleListener {

  public static final int NO_VALUE = -1;
  private ConsoleApplet console;
  /** Flag to indicate thread to continue */
  private boolean running = true,suspended=false;

  private MessageFrame messageBuffer;

  private TerminalInput sessionState;
  /** Connection with the CWC Server */
  private SocketConnection transport;
  /**
   * Set in run from the transport cast to its concrete type, so only the field matching the chosen
   * reader is non-null. handleCommand relies on streamedTransport and is reached only from
   * plainRun.
   */
  private StreamedConnection streamedTransport;
  private ProtocolConnection protocolTransport;

  /** Question OK/Cancel Dialog */
  private ConfirmDialog questionDialog;
  /** Info Dialog */
  private ConfirmDialog infoDialog;
  /** Icon for the message dialogs */
  private Image icon;

  public final static String JOIN_MESSAGE = "Another console has joined the session";
  public final static String LEAVE_MESSAGE = "A console has left the session";

  /** Constructor */
  public ReceiverThread(String name, ConsoleApplet console,
                        SocketConnection transport) {
    super(name);
    messageBuffer = new MessageFrame();
    this.console = console;
    this.transport = transport;

    suspended=false;
  }

  /**
   * Reads from the connection until it is closed, using the framed reader
   * for a ProtocolConnection and the streamed reader otherwise.
   */
  public void run() {

    try {
      if (transport instanceof ProtocolConnection) {
        protocolTransport = (ProtocolConnection) transport;
        secureRun();
      }
      else {
        streamedTransport = (StreamedConnection) transport;
        plainRun();
      }
    }
    catch (IOException e) {
      System.err.println("Applet disconnected from server :"+e);
      System.err.flush();
      console.disconnect();
    }
    catch (Exception e) {
      System.err.println("Error in connection with CWC server.");
      System.err.flush();
      console.disconnect();
    }
  }


  /**
   * Reassembles messages from received chunks. msgState counts the bytes of
   * the current message read so far: one type byte, four length bytes, then
   * the body.
   */
  private void secureRun() throws Exception {
    // Parser state declared here persists across receives, so a message may be split over many
    // chunks and one chunk may hold several messages.
    int index = 0;
    int destOffset = 0;
    int headerIndex = 0;
    // msgState 0 expects the type byte and 1 to 4 collect the length bytes into header. From 5 on
    // it counts body bytes, so msgState - 5 is the next body index.
    int msgState = 0;
    int msgLength = 0;
    byte msgType = 0;
    byte[] header = new byte[4];
    byte[] msgData = null;
    while (true) {
      // Checked once per received chunk, so the loop can only end after receive returns.
      if ( (console.getKeepAliveThread() == null) || (!console.isConnected())) {
        break;
      }
      byte[] data = transport.receive();
      // suspended is set from outside through setSuspended. The thread suspends itself here after
      // a receive returns, before handling that chunk.
      if (suspended) {
        suspend();
      }
      // Null or empty chunks are skipped without touching the parser state.
      if (data == null || data.length <= 0) {
        continue;
      }
      index = 0;
      destOffset = 0;

      int totalLength = data.length;

      int availableLength = totalLength;

      while (index < totalLength) {
        availableLength = totalLength - index;
        // The type byte is consumed on its own; the length bytes are taken on the next pass of the
        // inner loop.
        if (msgState == 0) {
          msgType = data[index];
          ++msgState;
          ++index;
          --availableLength;
          header = new byte[4];
        }
        else if (msgState <= 4) {
          // Length bytes are copied until all four are in or the chunk runs out. With the fourth
          // byte the length is decoded and the body buffer reset to empty.
          for (; (msgState <= 4) && (availableLength > 0); --availableLength) {
            header[msgState - 1] = data[index];
            if (msgState == 4) {
              msgLength = ByteCodec.bytesToInt(header);
              if (msgLength < 0) {
                throw new Exception("Invalid message length: " + msgLength);
              }

              msgData = new byte[0];
            }
            ++msgState;
            ++index;
          }
        }
        if (msgState >= 5) {
          if (msgLength <= 0) {
            System.out.println("[ReceiverThread] secureRun(): ******ERROR in msg length.");
          }
          // Grows the body buffer only to what this chunk can fill. With msgLength 1000, 100 body
          // bytes so far and 50 available, it needs 150, doubles to 200 and stays under the 1000
          // limit.
          msgData = ensureCapacity(msgData,
                                   (int) Math.min( (long) msgLength,
                                                  (long) (msgState - 5) +
                                                  availableLength),
                                   msgLength);
          for (; (msgState < 5 + msgLength) && (availableLength > 0);
               --availableLength) {

            msgData[msgState - 5] = data[index];
            ++msgState;
            ++index;
          }
          // A complete body resets msgState, so the next byte is read as a new type. A zero-length
          // message is dispatched at once with an empty buffer.
          if (msgState == msgLength + 5) {
            msgState = 0;

            handleCommandData(msgType,msgData);
          }
        }
      }

    }
  }

  /**
   * Returns a buffer holding the contents of the given one with room for at
   * least needed bytes, growing it up to limit bytes as data arrives.
   */
  private static byte[] ensureCapacity(byte[] buffer, int needed, int limit) {
    // A buffer already large enough is returned unchanged, so a message that arrives in one chunk
    // is allocated just once.
    if (buffer.length >= needed) {
      return buffer;
    }
    // Doubling keeps the copies few for bodies spread over many chunks, the limit caps the buffer
    // at the message length, and long arithmetic keeps the doubling from overflowing. For example,
    // an empty buffer with needed 4 and limit 10 gives 4; then needed 10 gives max(10, 8) = 10.
    long grown = Math.max( (long) needed, 2L * buffer.length);
    byte[] larger = new byte[ (int) Math.min(grown, (long) limit)];
    System.arraycopy(buffer, 0, larger, 0, buffer.length);
    return larger;
  }

  /**
   * Reads a type byte and a four byte length per message; the message body
   * is read by handleCommand.
   */
  private void plainRun() throws Exception{

      while (true) {

        if (console.getKeepAliveThread() == null) {
          break;
        }
        if (!console.isConnected()) {
          break;
        }

        // Each header is one type byte followed by four length bytes decoded with
        // ByteCodec.bytesToInt.
        byte[] commandByte = transport.receiveBytes(1);

        int length = ByteCodec.bytesToInt(transport.
                                                 receiveBytes(4));

        // The suspend check falls after the header is read and before the body is consumed.
        if (suspended) {
          suspend();
        }
        handleCommand(commandByte[0], length);

      }
      // Reached only when the loop breaks because the console lost its keep-alive thread or its
      // connection.
      System.err.println(
          "[CwcReceiverThread:] exiting run() ************************");
      System.out.flush();
      System.err.flush();
  }

  /**
   * Handles a command whose data of the given length is still to be read
   * from the connection.
   */
  public void handleCommand(int type, int dataLen) throws Exception {
    byte[] data = null;
    switch (type) {

      // Frame data is streamed straight from the connection into the current terminal. Errors
      // there are printed, and the reader carries on with the next header.
      case 0: // frame data
        // The selection is dropped on the active terminal, while output goes to the current
        // terminal.
        console.getActiveTerminal().dropSelection();
        try {
          streamedTransport.readStream(dataLen, console.getCurrentTerminal());
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        break;

      case 4: // terminal type
        data = streamedTransport.receiveBytes(dataLen);
        if (data == null || data.length <= 0) {
          throw new Exception("Failed to rerm Type Data.");
        }

        int terminalType= ByteCodec.bytesToInt(data);

        console.setTerminalMode(terminalType,false);

        break;

      case MessageFrame.TYPE_WRITE_REQUEST:

        data = streamedTransport.receiveBytes(dataLen);
        if (data == null || data.length <= 0) {
          throw new Exception("Failed to receive Data.");
        }
        ByteCodec.bytesToInt(data);
        // The first two body bytes are swapped, and the same array is then sent back with the
        // grant or denial. askReadWriteAccess reads the message from offset 2, so the swap does
        // not change what it shows.
        byte commandToReturn=data[0];
        data[0]=data[1];
        data[1]=commandToReturn;
        if(askReadWriteAccess(data)){
          console.grantWriteAccess(data);
        }else{
          console.denyWriteAccess(data);
        }
        break;
      // These four bodies are read in full and then handled exactly as in the framed reader.
      case MessageFrame.TYPE_WRITE_GRANTED:
      case MessageFrame.TYPE_WRITE_DENIED:
      case MessageFrame.TYPE_WRITE_GIVEN:
      case MessageFrame.TYPE_WRITE_REVOKED:
        handleCommandData(type, streamedTransport.receiveBytes(dataLen));
        break;

      case MessageFrame.TYPE_SESSIONS:
          data = streamedTransport.receiveBytes(dataLen);
          if (data == null || data.length <= 0) {
              throw new Exception("Failed to receive Data.");
          }
          for(int i=0;i<data.length;i++){
              System.out.println("data: "+i+":"+data[i]);
          }
    // data[0] is taken as the session id and data[1] goes to updateSessions.
    System.out.println("Session id:"+data[0]);
    console.setSessionId(data[0]);
          console.updateSessions(data[1]);
          console.showSessionChange();
          break;
    }

  }

  /** Handles a command whose data has already been read. */
  public void handleCommandData(int type,byte[] data)throws Exception{

    // Shared by both readers, this method gets the whole body already in data. Type 0 feeds
    // terminal output and 4 sets the terminal mode from a decoded int. The access and session
    // types update input locking, the toolbar, the status bar and sessions.
    switch(type){
          case 4: // terminal type
            int terminalType=ByteCodec.bytesToInt(data);
            console.setTerminalMode(terminalType,false);
            break;



          case 0: // frame data
            console.getActiveTerminal().dropSelection();
            console.getCurrentTerminal().feed(data);

            break;

          case MessageFrame.TYPE_WRITE_REQUEST:
            if (data == null || data.length <= 0) {
              throw new Exception("Failed to receive Data.");
            }
            ByteCodec.bytesToInt(data);
            // Unlike the streamed path, the framed path passes the request on without swapping its
            // first two bytes.
            if(askReadWriteAccess(data)){
              console.grantWriteAccess(data);
            }else{
              console.denyWriteAccess(data);
            }
            break;

           case MessageFrame.TYPE_WRITE_GRANTED:


            if (data == null || data.length <= 0) {
              throw new Exception("Failed to receive Data.");
            }
            ByteCodec.bytesToInt(data);
            // Input is unlocked only if it was locked. The toolbar switches to RW, menus are
            // enabled and the status bar is updated only when showGrantedMessage returns true.
            if (console.getKeyListener().isInputLocked()) {
              console.getKeyListener().setInputLocked(false);

              try {
                if (showGrantedMessage()) {
                  console.getToolbar().setAccessMode("RW");
                  console.getToolbar().enableMenus();
                  console.getStatusBar().setSessionMode(true);
                }
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }

            break;

          case MessageFrame.TYPE_WRITE_DENIED:


            if (data == null || data.length <= 0) {
              throw new Exception("Failed to receive Data.");
            }

            ByteCodec.bytesToInt(data);
            // The denial dialog appears every time. Input is then locked and menus disabled only
            // if input was still unlocked.
            showDeniedMessage();
            if (!console.getKeyListener().isInputLocked()) {
              console.getKeyListener().setInputLocked(true);

              console.getToolbar().disableMenus();
            }
            break;

          case MessageFrame.TYPE_WRITE_GIVEN:
            // Unlocks like a grant, but with no dialog and no body check.
            if (console.getKeyListener().isInputLocked()) {
              console.getKeyListener().setInputLocked(false);

              try {
                console.getToolbar().setAccessMode("RW");
                console.getToolbar().enableMenus();
                console.getStatusBar().setSessionMode(true);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
            break;

          case MessageFrame.TYPE_WRITE_REVOKED:
            // Reverses a given access: locks input, marks the toolbar RO, disables menus and
            // leaves session mode. Nothing happens if input is already locked.
            if (!console.getKeyListener().isInputLocked()) {
              console.getKeyListener().setInputLocked(true);

              try {
                console.getToolbar().setAccessMode("RO");
                console.getToolbar().disableMenus();
                console.getStatusBar().setSessionMode(false);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
            break;

              case MessageFrame.TYPE_SESSIONS:
              if (data == null || data.length <= 0) {
                throw new Exception("Failed to receive Data.");
              }
              console.setSessionId(data[0]);

              console.updateSessions(data[1]);
              console.showSessionChange();
              break;


        }
  }

  public void setSuspended(boolean suspended) {
    // Only sets the flag; the reader suspends itself at its next check after a receive returns.
    this.suspended = suspended;

  }

  public void onReset() {
  }

  public void clearCommunication() {
  }

  /**
   * Asks the user whether to grant read-write access. The request holds the
   * message from offset 2 up to a 0x7 byte, followed by the user name.
   */
  public boolean askReadWriteAccess(byte[] data) {

    // If no 0x7 byte is present, both the message and the user name stay empty, so the dialog
    // shows an unknown user and a blank message. A 0x7 as the last byte leaves the user name empty
    // the same way.
    String msg = "";
    String userName = "";
    int index=0;
    for (index = 0; index < data.length; index++) {
      if (data[index] == 0x7) {
        msg = new String(data, 2, index-2);
          if (index+1 < data.length) {
            userName = new String(data,index+ 1, data.length - (index+1));
          }
        break;
      }
    }
    String[] messages = new String[3];
    if(userName.length()>0){
        messages[0] = "User \"" + userName + "\"" +
            " is asking for read-write access to the console.";
    }else{
      messages[0] = "Unknown user " +
          "asking for read-write access to the console.";
    }
      messages[1] = "Do you want to grant the read write access?";
      messages[2] = "The Message is: " + msg;

    try{
      icon=console.loadImage("question.gif");
    }catch(Exception e){
      e.printStackTrace();
    }
    String title="";
    // Access code 2 labels the dialog as a shared session and any other code as a console session.
    // The title ends with the console name.
    if(console.getAccessCode()==2){
      title="Shared Session:";
    }else{
      title="Console Session:";
    }

    title="Central Web Console 2.1: "+title+" " +console.consoleName;
    questionDialog = new ConfirmDialog(console, title, console.windowProvider.getParentFrame(), true,icon,messages,ByteCodec.DIALOG_TYPE_YES_NO);
          questionDialog.setMessages(messages);
          questionDialog.pack();
          // The dialog is modal, so show blocks this reader thread until the user answers, and no
          // further server data is processed meanwhile.
          questionDialog.show();
          return questionDialog.isYesPressed();

  }

  /**
   * Shows a modal OK dialog and returns its isNoPressed result, which handleCommandData uses to
   * decide whether to switch the toolbar to read-write.
   */
  public boolean showGrantedMessage() {
    String[] messages = new String[1];

    messages[0] = "You are granted read write request";
    try{
      icon=console.loadImage("info.gif");
    }catch(Exception e){
      e.printStackTrace();
    }
    questionDialog = new ConfirmDialog(console, "Central Web Console 2.1", console.windowProvider.getParentFrame(), true,icon,messages,ByteCodec.DIALOG_TYPE_OK);
          questionDialog.setMessages(messages);
          questionDialog.pack();
          questionDialog.show();
          return questionDialog.isNoPressed();

  }


  /**
   * Blocks the reader until the dialog is closed; handleCommandData ignores the returned value.
   */
  public boolean showDeniedMessage() {
    String[] messages = new String[1];

    messages[0] = "Your read write req is denied";
    try{
      icon=console.loadImage("info.gif");
    }catch(Exception e){
      e.printStackTrace();
    }
    infoDialog = new ConfirmDialog(console, "Central Web Console 2.1", console.windowProvider.getParentFrame(), true,icon,messages,ByteCodec.DIALOG_TYPE_OK);
          infoDialog.setMessages(messages);
          infoDialog.pack();
          infoDialog.show();
          return infoDialog.isNoPressed();

  }

}
