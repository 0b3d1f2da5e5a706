/*
 * Shows one of several terminal displays at a time, each wrapped in a card that pairs it with a
 * vertical scroll bar. A CardLayout keyed by name switches between the cards. addDisplay registers
 * a card, and setCurrentDisplay flips to a card after the new display copies from the one shown
 * before. clearCards empties everything. Each card overrides setBounds so the display decides its
 * own fitted size and the scroll bar sits beside it.
 */
package app.console.display;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.util.Vector;

/**
 * Container class for a Display (CharGrid) object and a scroll bar.
 */
public class DisplayPanel extends Panel {

  public static boolean debug = false;

  private CharGridPanel currentDisplay;
  private ConsoleApplet console;

  /** Width of the scrollBar */
  public static final int DEFAULT_SCROLLBAR_WIDTH = 15;

  /** Default Background color of the terminal */
  public static final Color background = Color.white;

  /**
   * Last display made current, which setCurrentDisplay hands to the next display's copyFrom when
   * switching. It is null until the first switch.
   */
  private CharGridPanel previousDisplay;
 
  /** Layout for the Display panel */
  public CardLayout cardLayout = new CardLayout();
  /**
   * Cards in the order they were added, kept so clearCards can detach and remove each one.
   */
  Vector cards = new Vector();

  /** Constructor */
  public DisplayPanel(ConsoleApplet console) {
    setLayout(cardLayout);
    this.console = console;
    setBackground(background);
  }

  public void onResize() {
  }


  /**
   * The name is the CardLayout key that setCurrentDisplay later passes to show, so the same name
   * must be used there for this card to appear.
   */
  public void addDisplay(CharGridPanel display, String name) {
    DisplayCard card = new DisplayCard(this, display);
    cards.addElement(card);
    add(card, name);
  }

  public void clearCards() {
    for (int i = 0, n = cards.size(); i < n; i++) {
      DisplayCard card = (DisplayCard)(cards.elementAt(i));
      // Takes the display and scroll bar out of the card before the card itself leaves this panel.
      card.detach();
      remove(card);
    }
    cards.removeAllElements();
  }

  public void setCurrentDisplay(CharGridPanel display, String name) {
    if (debug) {
      System.out.println("[CwcConsolePanel]setCurrentDisplay(CwcDisplay):to be set:" +
                         display.toString() + " ,prev" + (
          previousDisplay == null ? "" : previousDisplay.toString()));
    }
    if (debug) {
      System.out.println("[CwcConsolePanel]setCurrentDisplay(): Calling setDisplay(" +
                         previousDisplay + ")");
    }

    // Skipped on the very first call, when there is no earlier display to copy from.
    if (previousDisplay != null) {
      display.copyFrom(previousDisplay);
    }

    cardLayout.show(this, name);
    currentDisplay = display;
    previousDisplay = display;

    // This panel and the enclosing console are laid out again because the new card's setBounds may
    // settle on a different size.
    doLayout();
    console.doLayout();
  }

  /** Class that sets up a CwcDisplay panel along with a scroll bar */
  static class DisplayCard
      extends Panel {

    private DisplayPanel panel;
    private CharGridPanel display;
    private Scrollbar scrollBar;

    /** Constructor */
    public DisplayCard(DisplayPanel panel, CharGridPanel display) {
      this.panel = panel;
      scrollBar = new Scrollbar();
      this.display = display;
      layoutComponents();
      // The display receives the scroll bar and also listens to its adjustments, so scrolling
      // reaches the display directly.
      this.display.setScrollbar(scrollBar);
      scrollBar.addAdjustmentListener(this.display);
      setBackground(background);

    }

    public void highlight() {
      display.setBackground(Color.blue);
    }

    /** Lay the components */
    public void layoutComponents() {
      setLayout(new BorderLayout());
      add(display, "Center");
      add(scrollBar, "East");
    }

    public void detach() {
      remove(display);
      remove(scrollBar);
    }

    /**
     * Override setBounds. The size calculated by CharGridPanel may differ
     * from the requested one. Hence the scroll bar width is subtracted from the
     * width before calling setBounds()
     */
    public void setBounds(int x, int y, int width, int height) {
      if (debug) {
        System.out.println("[CwcConsolePanel]setBounds(int,int,int,int)");
      }
      // Non-positive sizes are ignored entirely, leaving the card's bounds unchanged.
      if ( (width > 0) && (height > 0)) {
        Dimension size = scrollBar.getSize();
        // Before the scroll bar has been laid out its width is 0, so the default of 15 is reserved
        // instead.
        if (size.width == 0) {
          size.width = DEFAULT_SCROLLBAR_WIDTH;
        }

        // The display fits itself into the space left of the scroll bar. For a 600 pixel request
        // with a default-width bar it is asked for 585; if it settles on 580, the card ends up 595
        // wide.
        Rectangle rect = display.fitToRect(x, y, width - size.width,
                                           height);

        if ( (debug) == true) {
          System.out.println("[CwcDisplayCard]setBounds(): Bounds Size: x" +
                             x +
                             " ,y" +
                             y +
                             " ,wid" +
                             width +
                             " ,ht" +
                             height +
                             " ,scroll bar width:" +
                             size.width);

        }

        super.setBounds(rect.x,
                        rect.y,
                        rect.width + size.width,
                        rect.height);
      }
    }
  }

}
