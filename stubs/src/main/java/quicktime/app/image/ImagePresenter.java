// Stand-in for QuickTime for Java's quicktime.app.image.ImagePresenter.
package quicktime.app.image;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import quicktime.qd.QDDimension;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.util.EncodedImage;

/** Draws ARGB image data (width x height ints) into its display bounds within its target QDGraphics. */
public class ImagePresenter {
    private final Dimension initialSize;
    private EncodedImage data;
    private ImageDescription description;
    private QDGraphics gworld;
    private QDRect bounds;
    private Region clip;
    /**
     * The matrix and graphics mode are only stored and returned; redraw draws without either of
     * them, whereas QuickTime's presenter applies its matrix and mode when it draws.
     */
    private Matrix matrix = new Matrix();
    private GraphicsMode mode = new GraphicsMode();

    public ImagePresenter(QDRect bounds) {
        this.bounds = bounds;
        initialSize = bounds.getSize();
        description = ImageDescription.getJavaDefaultPixelDescription(bounds.width, bounds.height);
    }

    public static ImagePresenter fromQTImage(EncodedImage data, ImageDescription description) {
        ImagePresenter p = new ImagePresenter(new QDRect(new Dimension(description.getWidth(), description.getHeight())));
        p.setImageData(data, description);
        return p;
    }

    public void setImageData(EncodedImage data, ImageDescription description) {
        this.data = data;
        this.description = description;
    }

    public void setImageData(EncodedImage data) {
        this.data = data;
    }

    public ImageDescription getDescription() {
        return description;
    }

    /** Draws the data within theClip (null: everywhere) and the presenter's clip; nothing without a target. */
    public void redraw(Region theClip) {
        if (gworld == null)
            return;
        int w = description.getWidth(), h = description.getHeight();
        BufferedImage pixels = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        pixels.setRGB(0, 0, w, h, data.getInts(), 0, w);
        Graphics2D g = gworld.getImage().createGraphics();
        if (clip != null)
            g.clip(clip);
        if (theClip != null)
            g.clip(theClip);
        g.drawImage(pixels, bounds.x, bounds.y, bounds.width, bounds.height, null);
        g.dispose();
    }

    public Region getClip() {
        return clip;
    }

    public void setClip(Region clip) {
        this.clip = clip;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public QDGraphics getGWorld() {
        return gworld;
    }

    public void setGWorld(QDGraphics gworld) {
        this.gworld = gworld;
    }

    public QDRect getDisplayBounds() {
        return bounds;
    }

    public void setDisplayBounds(QDRect bounds) {
        this.bounds = bounds;
    }

    public GraphicsMode getGraphicsMode() {
        return mode;
    }

    public void setGraphicsMode(GraphicsMode mode) {
        this.mode = mode;
    }

    public Dimension getInitialSize() {
        return new Dimension(initialSize);
    }

    public QDDimension getOriginalSize() {
        return new QDDimension(description.getWidth(), description.getHeight());
    }
}
