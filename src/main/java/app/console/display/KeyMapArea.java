/*
 * A rectangular hot spot on a key-map image that tracks whether the pointer is inside it and, when
 * selectable, a pressed toggle. A click toggles the pressed state and then notifies each
 * registered ValueListener with a new Setting built from the area's name and the area itself.
 * checkEnter and checkExit change the entered flag only on a real transition and report whether it
 * changed, so the caller repaints only then. highlight reads both flags to draw red and cyan
 * outlines.
 */
package app.console.display;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class KeyMapArea
{
  private static int         debugLevel  = -1;
  Rectangle              bounds;
  KeySequences           owner;
  private boolean        entered     = false;
  private boolean        selectable  = false;
  private boolean        pressed     = false;
  private String         name = "";
  private Vector         listeners   = new Vector();

  public KeyMapArea(Rectangle bounds,boolean selectable, KeySequences owner)
  {
    // The Rectangle copy constructor is used, so later changes to the caller's rectangle do not
    // move this area.
    this.bounds       = new Rectangle(bounds);
    this.selectable   = selectable;
    this.owner        = owner;
  }
  public void setOwner(KeySequences owner)
  {
    this.owner        = owner; 
  }
  public boolean contains( Point p ) { return bounds.contains( p); } 
  public void areaClicked( ) {
    if(debugLevel >= 0) 
    System.out.println("[CwcKeyMapArea]areaClicked(): " + name);
    // Areas that are not selectable never become pressed, but their listeners are still notified
    // below.
    if (selectable) 
      pressed = !pressed;
    if(debugLevel >= 0) 
    System.out.println("[CwcKeyMapArea]areaClicked():pressed=  " + pressed);
    // One Setting is shared by every listener for this click, and listeners are called in the
    // order they were added.
    Setting setting   = new Setting(name,this);
    for(int i = 0 ; i < listeners.size() ; i++)
      ((ValueListener)listeners.elementAt(i)).onValueChanged(setting);
  }
  //
  //Return true if the entered flag was not already set
  public boolean checkEnter()
  {
    if(debugLevel >= 0) 
    System.out.println("[CwcKeyMapArea]checkEnter(): " + name);
    // Returns true only on the outside-to-inside transition, so repeated mouse moves within the
    // area do not trigger repeated repaints.
    if(!entered)
    {
      entered = true;
      if(debugLevel >= 0) 
      System.out.println("[CwcKeyMapArea]checkEnter(): ");
      onEnter( );
      return true;
    }
    else 
      return false;
  }
  //
  //Return true if the entered flag was set
  public boolean checkExit()
  {
    if(debugLevel >= 3) 
    System.out.println("[CwcKeyMapArea]checkExit(): " + name);
    // Mirrors checkEnter: only the inside-to-outside transition returns true and calls onExit.
    if(entered)
    {
      entered = false;
      if(debugLevel >= 3) 
      System.out.println("[CwcKeyMapArea]checkExit(): ");
      onExit( );
      return true;
    }
    else 
      return false;
  }
  public void    onPress( ){ ;}
  public void onEnter( ){ ;}
  public String getName() {return name;}
  public void setName(String name) {this.name = name;}
  public void highlight(Graphics g) {
    if(entered ){
      if(debugLevel >= 0) 
      System.out.println("[CwcKeyMapArea]highlight(g): entered = true");
      g.setColor( java.awt.Color.red );
      g.drawRect( bounds.x+1,bounds.y+1 ,bounds.width-2,bounds.height-2 );
    }
    // A pressed outline shows only while the area is still selectable, even if pressed was set
    // earlier.
    if(pressed && selectable){
      if(debugLevel >= 0) 
      System.out.println("[CwcKeyMapArea]highlight(g): pressed = true");
      g.setColor( java.awt.Color.cyan );
      // When the area is also hovered, the cyan outline moves one pixel outside so the red one
      // stays visible; for bounds (10,10,20,20) red is at (11,11,18,18) and cyan at (9,9,22,22),
      // plus the full-bounds rectangle.
      if(!entered )
        g.drawRect( bounds.x+1,bounds.y+1 ,bounds.width-2,bounds.height-2 );
      else
        g.drawRect( bounds.x-1,bounds.y-1 ,bounds.width+2,bounds.height+2 );
      g.drawRect( bounds.x,bounds.y ,bounds.width,bounds.height );
    }
  }
  public void onExit( ){ ;}
  public java.awt.Rectangle getBounds( ){ return bounds;}
  public KeySequences    getOwner( ){ return owner;}
  public boolean         isPressed( ){ return pressed;}
  public void addListener(ValueListener listener){listeners.addElement(listener);}
  public void removeListener(ValueListener listener) {listeners.removeElement(listener);}
  public boolean isSelectable() { return selectable; }
  public void setSelectable(boolean val) { this.selectable = val;}
}
