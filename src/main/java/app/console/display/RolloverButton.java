package app.console.display;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Title:        Image Button
 * Description:  Button drawn from images, which change when the mouse
 *               enters, exits and presses the button.
 */

class RolloverButton
    extends Component implements MouseListener {

  private final static boolean DEBUG = false;
  /**
   * Paint and mouse states. Enter and exit both use STATE_IDLE, so only the image tells hover from
   * rest.
   */
  private static final int STATE_NORMAL = 1;
  private static final int STATE_PRESSED = 2;
  private static final int STATE_IDLE = 3;
  private static final int STATE_ACTIVE = 4;

  // default state
  private int state = STATE_NORMAL;

  // button images
  private Image normalImage;
  private Image hoverImage;
  private Image pressedImage;
  private Image currentImage;
  private Dimension preferredSize; // preferredSize
  private Dimension cachedSize;
  private Dimension boundsSize;
  private Dimension imageSize; // image size
  private String tooltip = ""; // tip
  private ActionListener actionListener;
  // true while the pointer is outside the image
  private boolean outside = true;

  public RolloverButton(final Image normal, final Image hover, final Image pressed
                      ) throws
      Exception {

    super();
    // Must run before setSize, because it computes the preferredSize that setSize reads.
    setImages(normal, hover, pressed);
    setSize(preferredSize);
    // Enabling these masks makes processEvent receive mouse events even when no mouse listener is
    // registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public synchronized void setImages(Image normal, Image hover, Image pressed) {
    normalImage = normal;
    currentImage = normal;
    hoverImage = hover;
    pressedImage = pressed;
    // Size comes from the normal image only. Image.getWidth and getHeight return -1 while the size
    // is still unknown.
    preferredSize = new Dimension(normalImage.getWidth(null),
                                  normalImage.getHeight(null));
    repaint();
  }

  public void setNormalImage(Image image) {
    this.normalImage = image;

  }

  public void setCurrentImage(Image image) {
    this.currentImage = image;
  }

  public int getState() {
    return this.state;
  }

  public boolean isActive() {
    if (state == STATE_ACTIVE) {
      return true;
    }
    return false;
  }

  public void paint(Graphics g) {
    // Use the background of the parent.
    setBackground(getParent().getBackground());

    // getSize returns preferredSize, so the width and height here are the normal image's, not the
    // laid-out bounds.
    switch (state) {
      case STATE_PRESSED: {
        // get the size
        int width = getSize().width;
        int height = getSize().height;

        // the offset for pressed
        int delta = (state == STATE_PRESSED) ? 2 : 0;

        // paint the component
        g.drawImage(currentImage, delta, delta, width - 1, height - 1, this);
        // In the pressed state the image is drawn 2 pixels right and down. Two sunken rectangles
        // in the parent's colour are drawn around it.
        g.setColor(this.getParent().getBackground());
        g.draw3DRect(0, 0, width + 1, height + 1, false);
        g.draw3DRect(1, 1, width + 3, height + 3, false);
        return;

      } // case
      case STATE_IDLE: {
        g.drawImage(currentImage, 0, 0, this);
        return;
      }
      // default state condition
      default: {
        g.drawImage(currentImage, 0, 0, this);
        return;
      } // default
    } // switch
  }

  /**
   * Skips Component.update's background clear, so the image is painted straight over the old one.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public Dimension getPreferredSize() {
    return preferredSize;
  }

  public Dimension getSize() {
    return preferredSize;
  }

  public void setTooltip(String tip) {
    tooltip = tip;
  }

  public void removeActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }

  public void addActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }

  /**
   * The action command is the tooltip text. Nothing is sent while no listener is registered.
   */
  private void fireAction() {
    if (actionListener != null) {
      ActionEvent actEvent = new ActionEvent(this,
                                             ActionEvent.ACTION_PERFORMED,
                                             tooltip);
      actionListener.actionPerformed(actEvent);
    }
  }

  public boolean acceptsInput() {
    return true;
  }

  /**
   * The hit test uses the current image's size at the origin. Until that size is known, the
   * pointer never counts as inside.
   */
  public void processEvent(AWTEvent event) {

    // check if inside bounds
    boolean inside = false;

    // check if mouse event
    if ( (event.getID() | AWTEvent.MOUSE_EVENT_MASK) != 0) {
      // now get the cached image size
      imageSize = new Dimension(currentImage.getWidth(null),
                                currentImage.getHeight(null));
      // bounds check
      if ( (imageSize.width > 0) && (imageSize.height > 0) &&
          (event instanceof MouseEvent)) {
        // convert to mouse event
        MouseEvent me = (MouseEvent) event;
        // create a rectangle and test for containment, means inside bounds
        inside = new Rectangle(imageSize).contains(me.getPoint());
      }
    }

    int id = event.getID();

    // Treat the pointer crossing the image bounds as entering or exiting.
    if (inside && this.outside) {
      // The first event inside, even a press or move, is handled only as an enter. A press counts
      // from the next event.
      id = MouseEvent.MOUSE_ENTERED;
    } else if (! (inside || this.outside)) {
      // Any event outside while the button thinks it is inside becomes an exit, restoring the
      // normal image.
      id = MouseEvent.MOUSE_EXITED;
    }

    switch (id) {
      // on pressed
      case MouseEvent.MOUSE_PRESSED: {
        if (inside) {
          currentImage = pressedImage;
          state = STATE_PRESSED;
          repaint();
        }
        break;
      }
      // on release
      case MouseEvent.MOUSE_RELEASED: {
        // if inside now release, otherwise revert
        if (inside) {
          if (this.outside) {
            return;
          }
          currentImage = normalImage;
          state = STATE_NORMAL;
          repaint();
          // tell others about the action
          fireAction();
          // Returns before super.processEvent, so mouse listeners do not get the release that
          // fired the action.
          return;
        }
        break;
      }
      // on enter
      case MouseEvent.MOUSE_ENTERED: {
        currentImage = hoverImage;
        state = STATE_IDLE;
        this.outside = false;
        repaint();
        break;
      }
      // on exit
      case MouseEvent.MOUSE_EXITED: {
        currentImage = normalImage;
        state = STATE_IDLE;
        this.outside = true;
        repaint();
        break;
      }
    }

    // forward
    super.processEvent(event);
  }

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

}
