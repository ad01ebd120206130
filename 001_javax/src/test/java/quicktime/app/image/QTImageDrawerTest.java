/*
 * Tests QTImageDrawer by what it yields. A drawer built from a Paintable and a size holds the
 * painted pixels as ints once added to a component, and exports them as a PNG. A drawer built from
 * a BufferedImage has no image until first added, then holds raw data that is drawn again when
 * added again. Export before adding throws, and only the multi-frame drawer returns something from
 * addedToCompositor.
 */
package quicktime.app.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quicktime.app.QTAppException;
import quicktime.app.anim.SWCompositor;
import quicktime.app.anim.TwoDSprite;
import quicktime.app.display.QTDrawable;
import quicktime.std.image.GraphicsExporter;
import quicktime.util.RawEncodedImage;

class QTImageDrawerTest {
    /**
     * Opaque red as an ARGB int, the value Color.RED paints into an ARGB image.
     */
    private static final int RED = 0xffff0000;

    /** A Component whose createImage gives an ARGB offscreen image. */
    private static Component canvas() {
        return new Component() {
            public Image createImage(int w, int h) {
                return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            }
        };
    }

    /** Fills (1, 1, 2, 1) red and reports the whole 4 x 2 area. */
    private static final Paintable RED_PAIR = new Paintable() {
        public void newSizeNotified(QTDrawable drawer, Dimension size) {
        }

        public Rectangle[] paint(Graphics g) {
            g.setColor(Color.RED);
            g.fillRect(1, 1, 2, 1);
            // The array holds a null after the whole-area rectangle, so the drawer is run with a
            // null among the reported rectangles.
            return new Rectangle[] {new Rectangle(0, 0, 4, 2), null};
        }
    };

    @Test
    void paintedPixelsReachImageAndExport(@TempDir Path dir) throws Exception {
        QTImageDrawer drawer = new QTImageDrawer(RED_PAIR, new Dimension(4, 2), QTImageDrawer.kMultiFrameRetain);
        drawer.addedTo(canvas());
        // Ints run row by row across the 4 x 2 image: indices 0 to 3 are row 0, and indices 5 and
        // 6 are pixels (1, 1) and (2, 1), the two red ones; the rest stay transparent zero.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, RED, RED, 0}, drawer.getImage().getInts());

        File out = dir.resolve("out.png").toFile();
        GraphicsExporter exporter = new GraphicsExporter("png");
        exporter.setOutputFile(out);
        // The test expects 0 from a successful export; the written PNG is then read back to check
        // that red pixel (2, 1) and blank pixel (0, 1) survived the round trip.
        assertEquals(0, drawer.export(exporter));
        BufferedImage written = ImageIO.read(out);
        assertEquals(RED, written.getRGB(2, 1));
        assertEquals(0, written.getRGB(0, 1));
    }

    @Test
    void singleFrameImageBecomesRawDataAfterFirstGrab() throws Exception {
        BufferedImage source = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        source.setRGB(0, 0, 2, 1, new int[] {RED, 0xff0000ff}, 0, 2);
        QTImageDrawer drawer = new QTImageDrawer(source);
        // Before the first addedTo nothing has been drawn, so getImage is null.
        assertNull(drawer.getImage());
        Component first = canvas();
        drawer.addedTo(first);
        assertInstanceOf(RawEncodedImage.class, drawer.getImage());
        assertArrayEquals(new int[] {RED, 0xff0000ff}, drawer.getImage().getInts());
        drawer.removedFrom(first);
        drawer.addedTo(canvas());
        assertArrayEquals(new int[] {RED, 0xff0000ff}, drawer.getImage().getInts(), "the frame is drawn again when added again");
    }

    @Test
    void exportBeforeAddedToComponentFails() {
        QTImageDrawer drawer = new QTImageDrawer(RED_PAIR, new Dimension(4, 2), QTImageDrawer.kMultiFrameRetain);
        // Export needs the drawer to have been added to a component first; otherwise it throws
        // QTAppException.
        assertThrows(QTAppException.class, () -> drawer.export(new GraphicsExporter("png")));
    }

    @Test
    void onlyMultiFrameDrawerGetsInvalidatorInCompositor() throws Exception {
        QTImageDrawer multi = new QTImageDrawer(RED_PAIR, new Dimension(4, 2), QTImageDrawer.kMultiFrameRetain);
        // Both drawers go into a fresh compositor and sprite; only the one made with
        // kMultiFrameRetain returns a non-null object.
        assertNotNull(multi.addedToCompositor(new SWCompositor(), new TwoDSprite()));
        QTImageDrawer single = new QTImageDrawer(new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB));
        assertNull(single.addedToCompositor(new SWCompositor(), new TwoDSprite()));
    }
}
