package app.console.display;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ImageButton extends Component {
    private final static boolean DEBUG = false;
    private Image     image;
    private Dimension size;

    public ImageButton(Image image) throws Exception {
        if (image == null) {
            throw new Exception("Error: Image not set in CwcImageButton!");
        }
        this.image = image;

        /* Size the component to the image. */
        this.size = new Dimension(this.image.getWidth(null),
                                  this.image.getHeight(null));
        this.setSize(this.size);
    }

    /** set a different image */
    public void setImage(Image i) { image = i;            }

    /** display */
    public void paint(Graphics g) { g.drawImage(image, 0, 0, this); }

    /** override: skip background operation, avoid flashing */
    public void update(Graphics g) { paint(g); }

    /** return the pixel size of the image */
    public Dimension getPreferredSize() { return size; }
    public Dimension getSize()          { return size; }
};
