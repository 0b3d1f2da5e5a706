/*
 * A component that draws a key-map image with KeyMapArea overlays and turns mouse input into hover
 * and selection changes. Mouse moves update each area's entered flag and repaint just that area.
 * Plain clicks, or a left-button release after a drag, toggle every area under the pointer. A
 * right-button press opens a popup whose items report to the owning KeyViewDialog. The areas list
 * and image are shared state that setImage swaps out together.
 */
package app.console.display;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

class KeyMapPanel extends Component implements MouseMotionListener, MouseListener {
  private static int           debugLevel       = -1;
  private Vector               pendingAreas     = new Vector();
  public Vector                areas            = new Vector();
  private boolean              dragged          = false;
  private Rectangle            clipBounds       = new Rectangle();
  protected java.awt.Image     image;
  private Dimension            size;
  private boolean              ready            = false;
  private boolean              busy             = false;
  private boolean              dirty            = false;
  private PopupMenu            popupMenu        = new PopupMenu("");
  private boolean              popupEnabled     = true;

  KeyViewDialog actionListener;

  public KeyMapPanel(java.awt.Image image, Vector areas, KeyViewDialog actionListener) {

    this.actionListener = actionListener;
    this.image          = image;
    this.areas          = areas;

    // waitForAll blocks until the image has loaded so its width and height are known below; if
    // loading throws, the constructor returns before mouse listeners and the popup menu are set
    // up.
    try {
      MediaTracker tracker = new MediaTracker(this);

      if (tracker == null) {
        if (debugLevel >= 0) {
          System.out.println("[CwcKeyMapDialog]Failed to get mediatracker!");
        }

        return;
      }

      tracker.addImage(this.image, 0);
      tracker.waitForAll();
    } catch (Exception e) {
      if (debugLevel >= 0) {
        System.out.println("[CwcKeyMapDialog]Failed to get image get mediatracker!");
      }

      return;
    }

    size = new Dimension(this.image.getWidth(null), this.image.getHeight(null));

    addMouseListener(this);
    addMouseMotionListener(this);
    buildMenu();
    // The popup is attached to the dialog rather than to this component, and is later shown over
    // this component.
    actionListener.add(popupMenu);
  }

  public void buildMenu() {
    MenuItem fullItem = new MenuItem("Full");
    MenuItem partialItem = new MenuItem("Partial");

    fullItem.addActionListener(this.actionListener);
    partialItem.addActionListener(this.actionListener);
    // The dialog's action listener tells the two items apart by these command strings.
    fullItem.setActionCommand("VT420_FULL");
    partialItem.setActionCommand("VT420_PART");
    popupMenu.add(fullItem);
    popupMenu.addSeparator();
    popupMenu.add(partialItem);
  }
  public synchronized void paint(Graphics g) {
    // The image is drawn first and every area's outline is drawn on top, so highlights always stay
    // visible.
    g.drawImage(image, 0, 0, this);

    for (int i = 0; i < areas.size(); i++) {
      ((KeyMapArea) areas.elementAt(i)).highlight(g);
    }
  }
  public void update(Graphics g) {
    // Skips the default background clear and repaints directly over the image.
    paint(g);
  }

  public Dimension getPreferredSize() {
    return size;
  }

  public Dimension getSize() {
    return size;
  }

  public synchronized void setImage(java.awt.Image image, Vector areas) {
    this.image = image;
    this.areas = areas;
    size       = new Dimension(this.image.getWidth(null), this.image.getHeight(null));
    repaint();
  }

  public void mouseDragged(MouseEvent e) {
    dragged = true;
  }

  public void mouseMoved(MouseEvent e) {
    int        xPos = e.getX();
    int        yPos = e.getY();
    Point      p    = new Point(xPos, yPos);
    KeyMapArea currentArea;
    Rectangle  drawRect;

    for (int i = 0; i < areas.size(); i++) {
      currentArea = (KeyMapArea) areas.elementAt(i);

      if (currentArea.contains(p)) {
        if (currentArea.checkEnter()) {
          drawRect = currentArea.getBounds();
          // The padded region covers outlines drawn one pixel outside the bounds: for bounds
          // (10,10,20,20) the outer cyan rectangle spans x 9 to 31, and repainting from 9 with
          // width 23 reaches 31.
          repaint(drawRect.x - 1, drawRect.y - 1, drawRect.width + 3, drawRect.height + 3);
        }
      } else {
        if (currentArea.checkExit()) {
          drawRect = currentArea.getBounds();
          repaint(drawRect.x - 1, drawRect.y - 1, drawRect.width + 3, drawRect.height + 3);
        }
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
    // A click that ends a drag is skipped here because mouseReleased has already handled it.
    if (!dragged) {
      this.handleSelection(e);
    }
  }

  public void handleSelection(MouseEvent e) {
    // Clearing the flag here lets the next plain click be treated as a selection.
    dragged = false;

    int        xPos = e.getX();
    int        yPos = e.getY();
    Point      p    = new Point(xPos, yPos);
    KeyMapArea currentArea;
    Rectangle  drawRect;

    // The loop does not stop at the first match, so overlapping areas under the point are all
    // clicked.
    for (int i = 0; i < areas.size(); i++) {
      currentArea = (KeyMapArea) areas.elementAt(i);
      if (currentArea.contains(p)) {
        currentArea.areaClicked();
        drawRect = currentArea.getBounds();
        repaint(drawRect.x - 1, drawRect.y - 1, drawRect.width + 3, drawRect.height + 3);
      }
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {
    if (debugLevel >= 0) {
      System.out.println("[CwcKeyMap]mousePressed():");
    }

    if (popupEnabled) {
      // Only a right-button press opens the menu, at the pointer position.
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (dragged) {
      // A drag ending with the left button selects whatever area lies under the release point.
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        this.handleSelection(e);
      }
    }
  }

  public void setPopupEnabled(boolean popupEnabled) {
    this.popupEnabled = popupEnabled;
  }
}
