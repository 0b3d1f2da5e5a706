/*
 * Window listener for the console's detached frame: when the window is closing, it logs if
 * debugging is on and asks the frame's owner to put the console back into the applet.
 */
package app.console.display;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConsoleFrameCloser
  extends WindowAdapter
{
  private final ConsoleToolbar.ConsoleFrame frame;

  public void windowClosing(WindowEvent event) {
    if(ConsoleToolbar.DEBUG) {
      System.out.println("[CwcResizeFrame]windowClosing():Window Closing, puts the applet back to the browser window.");
    }

    this.frame.owner.restoreToApplet();
  }

  ConsoleFrameCloser(ConsoleToolbar.ConsoleFrame frame) {
    this.frame = frame;
  }
}
