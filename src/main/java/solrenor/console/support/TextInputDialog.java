package solrenor.console.support;

import app.console.display.ConsoleApplet;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Confirm dialog box with a text input field.
 *
 *
 */
public class TextInputDialog extends ConfirmDialog {

    //text field for input
    private TextField textField;

    // debugging
    private static boolean DEBUG = false;

    private Panel inputPanel;

    /**
     *  This populates the dialog with the message lines and initializes the buttons.
     * @param browser    The owner applet
     * @param title      The title of the dialog
     * @param parentFrm  The parent frame
     * @param isModal    Is the dialog modal
     * @param imageLogo  The image logo if any
     * @param messageLines   The list of messages.
     * @param buttonMode  0 - Ok; 1 - Yes/No
     */
    public TextInputDialog(ConsoleApplet browser, String title,
                    Frame parentFrm, boolean isModal,
                    Image imageLogo,
                    String messageLines[],
                    int buttonMode
                    ) throws Exception {
        super(browser, title, parentFrm, isModal, imageLogo, messageLines, buttonMode);
        if ( DEBUG ) {System.out.println("Text field ...");}
        textField = new TextField(20);

        inputPanel = new Panel();
        inputPanel.add(textField);

        add(inputPanel);

    } // end create TextInputDialog

    /**
     *  Get the text from the text field.
     *
     * @return String
     */
    public String getInputText() {
        return textField.getText();
    }

    /**
     *  Set text in the dialog input field
     */
    public void setInputText(String msg) {
        textField.setText(msg);
    }
}
