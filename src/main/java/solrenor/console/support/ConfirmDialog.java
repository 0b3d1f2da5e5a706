/*
 * Builds an AWT dialog that shows one label per message line, an optional logo to their left and a
 * row of buttons chosen by a numeric mode, then records which button ended it. A button click only
 * sets flags and hides the dialog, so a caller shows it and then reads isYesPressed, isNoPressed
 * or isCancelPressed. Closing the window instead clears every flag and disposes the dialog. The
 * constructor registers the dialog with the owner's windowProvider, so owner must be non-null.
 */
package solrenor.console.support;

import app.console.display.ConsoleApplet;
import app.console.display.ImageButton;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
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

/**
 * This is Confirm diaog box
 *
 *
 */
public class ConfirmDialog extends Dialog implements ActionListener {

    // debugging
    static final  boolean   DEBUG  = ByteCodec.DEBUG;
    /**
     * Stays null when no image is given or when building the ImageButton throws.
     */
    ImageButton             logo;
    private Label[]         messageLabels;
    private Button          yesButton     = new Button("Yes");
    private Button          noButton      = new Button("No");
    private Button          okButton      = new Button("Ok");
    private Button          cancelButton  = new Button("Cancel");
    GridBagConstraints      constraints;
    /**
     * These flags are set only by actionPerformed and cleared only by windowClosing, so a dialog
     * shown again keeps the results of its last use.
     */
    boolean                 yesPressed    = false;
    boolean                 noPressed     = false;
    boolean                 cancelPressed = false;
    private Panel           buttonPanel   = new Panel();
    private Panel           messagePanel  = new Panel();
    /**
     * Read once in the constructor to build the labels, so a null array throws there.
     */
    String[]                messages;     // any number of message lines
    private int             buttonMode = ByteCodec.DIALOG_TYPE_YES_NO;
    ConsoleApplet           owner;

    // constructor of ConfirmDialog
    /**
     *  This populates the dialog with the message lines and initializes the buttons.
     * @param owner The owner applet
     * @param title The dialog title
     * @param parent The parent window
     * @param isModal Is it modal
     * @param imageLogo The image logo if any
     * @param messageLines messages to be displayed in dialog
     * @param buttonMode 0 - OK button;  1 - Yes/No buttons; 3 - OK/Cancel buttons; 2 - no buttons.
     */
    public ConfirmDialog(ConsoleApplet owner, String title, Frame parent,
                         boolean isModal, Image imageLogo,
                         String  messageLines[], int buttonMode) {
        super(parent, title, isModal);
        this.owner = owner;
        this.buttonMode = buttonMode;
        this.messages = messageLines;
        // Any exception from ImageButton is swallowed, leaving logo null so the dialog simply
        // shows no logo.
        try {
           if(imageLogo != null)
              logo = new ImageButton(imageLogo);
        } catch(Exception te) {}

        messageLabels = new Label[messages.length];

        for(int i=0; i < messageLabels.length; i++) {
            messageLabels[i] = new Label(messages[i]);
        }

        setResizable(false);

        this.owner.windowProvider.registerWindow(this);

        yesPressed = false;

        // organize layout
        GridBagLayout messageLayout = new GridBagLayout();
        GridBagLayout gridBagLayout = new GridBagLayout();

        setLayout(gridBagLayout);
        messagePanel.setLayout(messageLayout);

        // i is declared outside the loop because its final value, the number of lines, becomes the
        // logo's row span below.
        int i = 0;
        for(i = 0; i < messageLabels.length; i++) {
            int ypad = 0;
            // Only the first row gets a 15-pixel top inset; with three lines, the labels sit at
            // rows 0, 1 and 2 of column 1, each spanning two columns.
            if (i == 0)
               ypad = 15;

            constraints = GridBagHelper.makeConstraints(
                    1,
                    i ,
                    2,
                    1,
                    1.0, // add extra weight to each row
                    1.0,
                    GridBagConstraints.SOUTH,
                    GridBagConstraints.BOTH,
                    new Insets(ypad, 5, 0, 5),
                    0,
                    0);
            messageLayout.setConstraints(messageLabels[i], constraints);
            messagePanel.add(messageLabels[i]);
        }

        if(logo != null) {
            // The logo takes column 0 from row 0 down through i rows, so with three lines it spans
            // rows 0 to 2 beside the text.
            constraints = GridBagHelper.makeConstraints(
                        0,
                        0,
                        1,
                        i,
                        1.0,
                        1.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH,
                        new Insets(15, 5, 15, 5),
                        0,
                        0);
            messageLayout.setConstraints(logo, constraints);
            messagePanel.add(logo);
        }

        add(messagePanel);

        // One row of up to two cells with 50-pixel gaps; in OK mode the single button fills the
        // whole row.
        buttonPanel.setLayout(new GridLayout(1, 2, 50, 50));
        if (this.buttonMode == ByteCodec.DIALOG_TYPE_YES_NO) {
           buttonPanel.add(yesButton);
           buttonPanel.add(noButton);
           // All three button modes place the panel at row 1, two columns wide, with 120-pixel
           // side insets; only the anchor differs, SOUTH here and for mode 3 and CENTER for OK.
           constraints = GridBagHelper.makeConstraints(
                      0,
                      1,
                      2,
                      1,
                      1.0,
                      1.0,
                      GridBagConstraints.SOUTH,
                      GridBagConstraints.BOTH,
                      new Insets(10, 120, 10, 120),
                      0,
                      0);
        } else if (this.buttonMode == ByteCodec.DIALOG_TYPE_OK) {
           buttonPanel.add(okButton);
           constraints = GridBagHelper.makeConstraints(
                      0,
                      1,
                      2,
                      1,
                      1.0,
                      1.0,
                      GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH,
                      new Insets(10, 120, 10, 120),
                      0,
                      0);

        } else if (this.buttonMode == 3) {
           buttonPanel.add(okButton);
           buttonPanel.add(cancelButton);
           constraints = GridBagHelper.makeConstraints(
                      0,
                      1,
                      2,
                      1,
                      1.0,
                      1.0,
                      GridBagConstraints.SOUTH,
                      GridBagConstraints.BOTH,
                      new Insets(10, 120, 10, 120),
                      0,
                      0);
          // Adding a component that is already in this container moves it rather than duplicating
          // it, so the later add, made after its constraints are set, decides where it goes.
          add(buttonPanel);
        }

        // Mode 2 skips the button panel entirely, while any mode other than 0, 1, 2 or 3 adds an
        // empty panel with the constraints left from the message or logo step.
        if ( this.buttonMode != 0x02 ) {
           gridBagLayout.setConstraints(buttonPanel, constraints);
           add(buttonPanel);
        }

        // Listeners go on all four buttons even when a button is not shown, and actionPerformed
        // matches these commands ignoring case.
        yesButton.addActionListener(this);
        yesButton.setActionCommand("YES");
        noButton.addActionListener(this);
        noButton.setActionCommand("NO");
        okButton.addActionListener(this);
        okButton.setActionCommand("OK");
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand("CANCEL");

        addWindowListener (
           new WindowAdapter () {
              // Closing through the window frame reports no button pressed and frees the dialog,
              // unlike a button click, which only hides it.
              public void windowClosing (WindowEvent e) {
                 yesPressed = false;
                 noPressed = false;
                 cancelPressed = false;
                 setVisible(false);
                 dispose();
              }
           }
        );
    } // end constructor

    // ActionListener for Dialog
    public void actionPerformed(ActionEvent event) {
        // check for yes button
        if (event.getActionCommand().equalsIgnoreCase("YES")) {
            yesPressed = true;
            setVisible(false);
        }
        else if ( ( event.getActionCommand().equalsIgnoreCase("NO") ) ||
                  ( event.getActionCommand().equalsIgnoreCase("OK") )     ) {
            // OK counts as No: in mode 0, an OK click gives isNoPressed true and isYesPressed
            // false.
            yesPressed = false;
            noPressed = true;
            setVisible(false);
        }
        if (event.getActionCommand().equalsIgnoreCase("CANCEL")) {
            // Cancel clears noPressed but leaves yesPressed unchanged.
            cancelPressed = true;
            noPressed = false;
            setVisible(false);
        }
    }

    /**
     *  Was the yes button pressed?
     *
     * @return boolean
     */
    public boolean isYesPressed() {
        return yesPressed;
    }

    /**
     *  Was the no button pressed?
     *
     * @return boolean
     */
    public boolean isNoPressed() {
        return noPressed;
    }

    /**
     *  Was the cancel button pressed?
     *
     * @return boolean
     */
    public boolean isCancelPressed() {
        return cancelPressed;
    }

    /**
     *  Set messages for the dialog message
     *
     */
    public void setMessages(String[] messages) {
        // Only the stored array changes; the labels built in the constructor keep their old text.
        this.messages = messages;
    }

    /**
     *  Get the message panel
     *
     * @return the message panel
     */
    public Panel getMessagePanel() {
        return this.messagePanel;
    }

}
