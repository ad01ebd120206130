// Stand-in for QuickTime for Java's quicktime.qd.QDGraphics (an offscreen GWorld).
package quicktime.qd;

import java.awt.image.BufferedImage;

import quicktime.std.image.ImageDescription;

/** An offscreen ARGB buffer of the described size. */
public class QDGraphics {
    private final BufferedImage image;

    public QDGraphics(ImageDescription description, int flags) {
        image = new BufferedImage(description.getWidth(), description.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    /** Every QDGraphics made here is an offscreen buffer. */
    public boolean isOffscreen() {
        return true;
    }

    public BufferedImage getImage() {
        return image;
    }
}
