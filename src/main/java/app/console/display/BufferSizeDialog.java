/*
 * Shows a dialog that asks for a buffer size. It stacks one label per option string above a text
 * field, with Ok and Cancel buttons below. The caller reads getResult, which holds the initial
 * value until the user acts. Ok accepts only whole numbers from 24 to 8000 and hides the dialog;
 * any other text restores the initial value and leaves the dialog open. Cancel and closing the
 * window both set the result to -1.
 */
package app.console.display;

import solrenor.console.support.GridBagHelper;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Provides a Dialog for Buffer Size in EditField Menu
 */
class BufferSizeDialog extends java.awt.Dialog implements ActionListener{

static final boolean debug=false;
ImageButton imageButton;
private Label                 labels[];
private Button                okButton=new Button("Ok");
private Button                cancelButton=new Button("Cancel");
GridBagConstraints            constraints;
private Panel                 buttonPanel=new Panel();
private Panel                 inputPanel=new Panel();
String[]                       options;
TextField                     textField=new TextField("");
/**
 * This starts at -1, but the constructor overwrites it with the initial value; -1 later means
 * cancelled or closed.
 */
int                           result=-1;
int				initialValue;

//Parent Applet 
private ConsoleApplet applet;

/**
 * BufferSizeDialog constructor
 */
public BufferSizeDialog(ConsoleApplet applt, String text, Frame frame, boolean modal, Image icon, String[] opt, int val) {
    super(frame,text,modal);
    this.applet=applt;
    this.result=val;
    this.initialValue=val;
    this.options=opt;
    // An icon that fails to load is ignored, and a null icon leaves imageButton null.
    try{
	    if (icon != null){ 
		    imageButton = new ImageButton(icon);
	    }
    }
    catch(Exception e){}
    // options must be non-null here or construction throws NullPointerException; an empty array
    // gives no labels and puts the text field in row 0.
    labels=new Label[options.length];
    for(int i=0; i<labels.length; i++){
	labels[i]=new Label(options[i]);
    }
    setResizable(false);
    applet.windowProvider.registerWindow(this);
    // Create layout
    GridBagLayout subLayout=new GridBagLayout();
    GridBagLayout layout=new GridBagLayout();
    // Set the frame's layout
    setLayout(layout);
    inputPanel.setLayout(subLayout);
    // k ends as the row just below the last label, where the text field goes; for example, three
    // options give k = 3.
    int k = 0;
    for(int i=0; i<labels.length; i++){
       int t=0;
       // Only the first label gets a 15-pixel top inset, which spaces the block from the top edge
       // without gaps between rows.
       if(i==0){
	       t=15;
       }
       constraints = GridBagHelper.makeConstraints(0, i, 2, 1, 1.0, 1.0,
	    		           GridBagConstraints.SOUTH,GridBagConstraints.BOTH, 
                                          new Insets(t,15,0,5), 0, 0);
       subLayout.setConstraints(labels[i], constraints);
       inputPanel.add(labels[i]);
       k=i+1;
    }
    constraints = GridBagHelper.makeConstraints(0, k, 1, 1, 1.0, 1.0,
	    		           GridBagConstraints.WEST,GridBagConstraints.BOTH, 
                                          new Insets(0,15,0,170), 0, 0);
    subLayout.setConstraints(textField, constraints);
    inputPanel.add(textField);
    
    // Add input panel
    add(inputPanel);
    
    buttonPanel.setLayout(new GridLayout(1,2,20,20));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    // Because of the post-increment, the button panel uses row k itself and k goes up afterwards.
    constraints = GridBagHelper.makeConstraints(0, k++, 2, 1, 1.0, 1.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH, 
                                          new Insets(20, 80, 20, 80), 0, 0);
    layout.setConstraints(buttonPanel, constraints);
    add(buttonPanel);

    // add action listener for the Ok  button
    okButton.addActionListener(this);
    okButton.setActionCommand("OK");

    // add action listener for the Cancel button
    cancelButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    // Closing from the title bar counts as cancel and also disposes the dialog, whereas the
    // buttons only hide it.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
	result=-1;
	setVisible(false);
	dispose();
      }
    });
}

   /**
    * Listener for the button.
    */
   public void actionPerformed( ActionEvent e){
       String temp;
       int    bufferSize=0;
       if(e.getActionCommand().equalsIgnoreCase("OK")){
	       temp=textField.getText();
	       try{
		       bufferSize=Integer.parseInt(temp);
		       result=bufferSize;
		       // Buffer size ranges from 24 to 8000
		       // when bufferRange is detected to be none of above
		       // result is InitialValue
		       
		       if(result<24 || result > 8000){
			       result=initialValue;
			       return;
		       }
	       }
	       catch(NumberFormatException ne){
		       result=initialValue;
		       return;
	       }
	       this.setVisible(false);
	} else if(e.getActionCommand().equalsIgnoreCase("Cancel")){
		   result=-1;
		   this.setVisible(false);
	      }
   }

   public int getResult(){
	   return result;
   }
  
   /**
    * This only replaces the stored array; labels are built from options in the constructor, so the
    * shown labels do not change.
    */
   public void setOptions(String[] str){
	   options=str;
   }
}
