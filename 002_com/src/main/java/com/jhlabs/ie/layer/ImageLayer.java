package com.jhlabs.ie.layer;

import com.jhlabs.util.Memento;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * A layer that stores an image.
 */
public class ImageLayer extends Layer {
    public ImageLayer(final BufferedImage image) {
        super(image);
    }

    public ImageLayer(final String name, final BufferedImage image) {
        super(name, image);
    }

    public boolean isPaintable() {
        return true;
    }

    /**
     * Applies the scale filter to the image; width and height are not used.
     */
    public void resize(final int width, final int height,
                       final BufferedImageOp scaleFilter) {
        image = scaleFilter.filter(image, null);
    }

    /**
     * Returns a memento holding the current image, so that it can be
     * restored later.
     */
    public Memento getLayerContentsMemento() {
        // Captures the image reference the layer holds at this moment.
        return new LayerContentsMemento();
    }

    public class LayerContentsMemento implements Memento {
        private BufferedImage image;

        public LayerContentsMemento() {
            image = ImageLayer.this.getImage();
        }

        public void restore() {
            // Restoring swaps images: the memento keeps the image it replaced, so a second restore
            // returns to it, giving undo then redo.
            final BufferedImage t = image;
            image = ImageLayer.this.getImage();
            ImageLayer.this.setImage(t);
        }
    }
}
