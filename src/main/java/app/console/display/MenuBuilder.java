/*
 * Builds the console's AWT popup menus and keeps two of them marked as active for the current
 * mode. Each plain item is wired to the host toolbar as action listener and, when the host has
 * one, to its command listener, and carries a command string those listeners receive; checkbox
 * items report to the host only, through item events. The constructor creates every menu before
 * the build methods fill them, since those methods add into the fields. Before a session the
 * active pair is the edit and resize menus; onReset switches to the screen and terminal menus, and
 * clearCommunication switches back.
 */
package app.console.display;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;

/**
 * ConsoleApplet App level Menu Builder 
 * Provides build and management for the menu used for editting
 * and communications.
 */

class MenuBuilder implements ConsoleListener
{
  private static final boolean debug=false;

	// The active MenuBar
private PopupMenu        activeMenu;
	// The screen popup menu
private PopupMenu        screenMenu;
	// The edit menu
private PopupMenu        editMenu;
	// The terminal menu
private PopupMenu        activeTerminalMenu;
private PopupMenu        helpMenu;
/**
 * This full terminal menu is active only after onReset, while resizeMenu holds just the
 * resizable-window checkbox and serves as the terminal menu before a session.
 */
private PopupMenu        terminalMenu;
private PopupMenu        resizeMenu;
private PopupMenu        printMenu;     
/**
 * This submenu is nested inside terminalMenu; buildScriptsMenu creates it, and buildTerminalMenu
 * calls that before adding it.
 */
private Menu             scriptsMenu;
	//the Toolbar used in MenuBuilder
private ConsoleToolbar   host;

/**
 * MenuBar modes
 */
public static final int MODE_EDIT = 0;
public static final int MODE_TERMINAL = 1;
/**
 * setTerminalType finds the keyboard items by these labels, so they must stay equal to the labels
 * used in buildTerminalMenu.
 */
public static final String VIEW_KEYBOARD_LABEL="View Terminal Keyboard";
public static final String VIEW_KEYBOARD_MAP_LABEL="View Terminal Keyboard Map";


public MenuBuilder(ConsoleToolbar host) {
	this.host = host;

		// Create standard edit menu
	screenMenu          = new PopupMenu();
	editMenu     		= new PopupMenu();

		// Create comm menu
	terminalMenu     = new PopupMenu();
	resizeMenu       = new PopupMenu();

	helpMenu	= new PopupMenu();
	printMenu	= new PopupMenu();

	buildScreenMenu();
		buildTerminalMenu();
	buildHelpMenu();
	buildPrintMenu();

		// Set active menu (edit menu)
	activeMenu       = editMenu;
	activeTerminalMenu = resizeMenu;
	
		// Attach menus
	attachMenus();
}

	/**
	 * Attach menus to the applet.
	 */
public void attachMenus() {
	 // A popup has to be added to the applet component before it can be shown over it, so every
	 // menu is attached here.
	 host.applet.add(activeMenu);
	 host.applet.add(activeTerminalMenu);
	 host.applet.add(screenMenu);
	 host.applet.add(resizeMenu);
	 host.applet.add(terminalMenu);
	 host.applet.add(editMenu);
	 host.applet.add(helpMenu);
	 host.applet.add(printMenu);
}


public PopupMenu getActiveMenu() {
	return(activeMenu);
}

public PopupMenu getScreenMenu(){
	return(screenMenu);
}

public PopupMenu getEditMenu(){
	return(editMenu);
}

public PopupMenu getActiveTerminalMenu(){
	return(activeTerminalMenu);
}

public PopupMenu getResizeMenu(){
	return(resizeMenu);
}

public PopupMenu getHelpMenu(){
	return(helpMenu);
}

public void buildScreenMenu()
{
	addItem(screenMenu, "Copy", "COPY");
	addItem(screenMenu, "Paste", "PASTE");
	screenMenu.addSeparator();
	addItem(screenMenu, "Clear Screen", "CLEAN_SCR");
	addItem(screenMenu, "Clear History", "CLEAN_SCR_HISTORY");
	screenMenu.addSeparator();
	addItem(screenMenu, "Select Screen", "SELECT_SCR");
	addItem(screenMenu, "Select Screen + History", "SELECT_SCR_HISTORY");
	screenMenu.addSeparator();
	// Each call appends these items again, so this runs only from the constructor.
	addItem(screenMenu, "Edit Buffer Size...", "EDIT BUFFER SIZE"); 
	
	// The edit menu, used before a session starts, receives only the buffer size item.
	activeMenu = editMenu;
	addItem(editMenu, "Edit Buffer Size...", "EDIT BUFFER SIZE");
	
}


public PopupMenu getPrintMenu(){
	return(printMenu);
}

public void buildPrintMenu() {
	addItem(printMenu, "Print Selection", "PRINT_SELECTION");
	printMenu.addSeparator();
	addItem(printMenu, "Print Screen", "PRINT_SCREEN");
	addItem(printMenu, "Print Screen + History", "PRINT_SCR_HISTORY");
} 


private void buildTerminalMenu()
{
	// The check item starts unchecked, and toggling it reaches host through its ItemListener
	// rather than through an action event.
	addCheckItem(terminalMenu, "Resizable Window", "RESIZE_APPLET", false);
	terminalMenu.addSeparator();
	addItem(terminalMenu, "View Terminal Keyboard", "VT420_TERM_KEYBOARD");
	addItem(terminalMenu, VIEW_KEYBOARD_MAP_LABEL, "VT420_TERM_KEY_MAP");
	terminalMenu.addSeparator();
	addItem(terminalMenu, "Send Break", "BREAK");
	addItem(terminalMenu, "Reset Terminal", "RESET_TERM");
	buildScriptsMenu();
	terminalMenu.add(scriptsMenu);
	addItem(terminalMenu, "Request Write", "RQWRITE");
	// A second, separate checkbox with the same command goes into resizeMenu, so the two keep
	// their own checked state.
	addCheckItem(resizeMenu, "Resizable Window", "RESIZE_APPLET", false);
	activeTerminalMenu = resizeMenu;
}

	
/** 
 * Builds the scripts menu.
 */

 public void buildScriptsMenu(){
	scriptsMenu = new Menu("Scripts");
	addScriptItems();
	// The command listener may be absent, but the submenu's own action command SCRIPT is set
	// regardless.
	if(host.getCommandListener() != null){
		scriptsMenu.addActionListener( host.getCommandListener() );
	}
	scriptsMenu.setActionCommand("SCRIPT");
 }


 /** 
 * Adds items to the scripts menu.
 */
 public void addScriptItems(){
	 addItem(scriptsMenu, "Run Script", "RUN_SCRIPT");
	 addItem(scriptsMenu, "New Script", "NEW_SCRIPT");
	 addItem(scriptsMenu, "Edit Script", "EDIT_SCRIPT");
	 addItem(scriptsMenu, "Delete Script", "DEL_SCRIPT");
	 addItem(scriptsMenu, "Terminate Script", "TER_SCRIPT");
}

private void buildHelpMenu() {
       	addItem(helpMenu, "Help Topics", "HelpTopicsCommand");
       	helpMenu.addSeparator();

       	addItem(helpMenu, "About Central Web Console", "SHOW_HELP_DLG");
} 


 /**
  * This Menu overload serves the scripts submenu and wires items exactly like the PopupMenu
  * overload.
  */
 private MenuItem addItem(Menu m, String label, String command)
{
	MenuItem item = new MenuItem(label);
	item.addActionListener(host);
	m.add(item);
		// Attach the command listener as well
	if(host.getCommandListener() != null)
	     item.addActionListener( host.getCommandListener() );
	item.setActionCommand(command);
	return(item);
}

 /**
  * Wires an already built item with the same listeners and command as the label-based overloads.
  */
 private void addItem(Menu m, MenuItem item, String command)
{
	item.addActionListener(host);
	m.add(item);
		// Attach the command listener as well
	if(host.getCommandListener() != null)
	     item.addActionListener( host.getCommandListener() );
	item.setActionCommand(command);
}

 private MenuItem addItem(PopupMenu m, String label, String command)
{
	MenuItem item = new MenuItem(label);
	item.addActionListener(host);
	m.add(item);
		// Attach the command listener as well
	if(host.getCommandListener() != null)
	     item.addActionListener( host.getCommandListener() );
	item.setActionCommand(command);
	return(item);
}

 /**
  * Unlike addItem, this attaches no command listener; the action command is set, but the host
  * learns of toggles through item events.
  */
 private MenuItem addCheckItem(PopupMenu m, String label, String command, boolean state)
{
      CheckboxMenuItem item = new CheckboxMenuItem(label, state);
      item.addItemListener(host);
      m.add(item);
      item.setActionCommand(command);
      return(item);
}

/**
 * Removes an item from the specified menu.
 */

public void removeItem(PopupMenu m, int position) {
	// position is zero-based and separators count as items; for example, index 1 in printMenu is
	// the separator.
	m.remove(position);
}

public void clearMenu(PopupMenu m) {
	m.removeAll();
}

/**
 * Only the fields change and nothing is re-attached, so callers must fetch the active menus again
 * after this.
 */
public void onReset() {
	// Update menus (mode state)
	activeTerminalMenu = terminalMenu;
	activeMenu = screenMenu;
}

/**
 * Switches the active menus back to the resize and edit menus.
 */

public void clearCommunication() {
	// Update menus (mode state)
	activeTerminalMenu = resizeMenu;
	activeMenu = editMenu;
}

public void setTerminalType(String t)
{
  // t must be non-null, and both tests ignore case; a type that is neither leaves kb and ms empty,
  // so both items get empty commands.
  boolean isVT = t.equalsIgnoreCase("VT100_TERM");
  boolean isHP = t.equalsIgnoreCase("HP_TERM");

  int inum=0;
  String ms="";
  String kb="";
  inum = terminalMenu.getItemCount();
  if(isVT)
  {
    kb="VT420_TERM_KEYBOARD";
    ms="VT420_TERM_KEY_MAP";
  }
  else
  if(isHP)
  {
    kb="HPTERM_TERM_KEYBOARD";
    ms="HP_TERM_KEY_MAP";
  }
  // Every item is scanned, including separators and the Scripts submenu, with labels matched
  // ignoring case; for example, HP_TERM makes View Terminal Keyboard send HPTERM_TERM_KEYBOARD.
  for(int j=0; j<inum; j++)
  {
    if(terminalMenu.getItem(j).getLabel().equalsIgnoreCase(VIEW_KEYBOARD_LABEL))
    {
      terminalMenu.getItem(j).setActionCommand(kb);
    }
    else
    if(terminalMenu.getItem(j).getLabel().equalsIgnoreCase(VIEW_KEYBOARD_MAP_LABEL))
    {
      terminalMenu.getItem(j).setActionCommand(ms);
    }
  }
}


}
