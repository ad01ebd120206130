// Stand-in for QuickTime for Java's quicktime.app.image.JImagePainter.
package quicktime.app.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import quicktime.app.display.QTDrawable;

/** Paints a Java Image scaled to the size its drawer asks for. */
public class JImagePainter implements Paintable {
    private final Image image;
    private Dimension size;

    public JImagePainter(Image image) {
        this.image = image;
    }

    public void prepareImage(Component c) {
        c.prepareImage(image, c);
    }

    public void newSizeNotified(QTDrawable drawer, Dimension size) {
        this.size = size;
    }

    public Rectangle[] paint(Graphics g) {
        g.drawImage(image, 0, 0, size.width, size.height, null);
        return new Rectangle[] {new Rectangle(size)};
    }
}
