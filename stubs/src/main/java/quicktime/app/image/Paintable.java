// Stand-in for QuickTime for Java's quicktime.app.image.Paintable.
package quicktime.app.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import quicktime.app.display.QTDrawable;

public interface Paintable {
    /** drawer is the QTImageDrawer (001_javax, which builds on this module, so typed by its interface). */
    void newSizeNotified(QTDrawable drawer, Dimension size);

    /** Returns the rectangles just drawn; a null entry ends the list. */
    Rectangle[] paint(Graphics g);
}
