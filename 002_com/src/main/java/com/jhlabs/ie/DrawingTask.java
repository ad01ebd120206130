package com.jhlabs.ie;

import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Drawing into the active layer. The layer gets a drawn copy of its image, and the image it had
 * is kept as an undo memento.
 */
public abstract class DrawingTask {

    protected Composition composition;

    public DrawingTask( Composition composition ) {
        this.composition = composition;
    }

    public abstract void doDrawing( Graphics2D g );

    public void doTask() {
        doTask( new Rectangle( 0, 0, composition.getWidth(), composition.getHeight() ) );
    }

    /**
     * The rectangle is the area that changes, in image coordinates.
     */
    public void doTask( Rectangle r ) {
        Layer layer = composition.getActiveLayer();
        if ( !( layer instanceof ImageLayer ) ) {
            return;
        }
        composition.getDocument().addUndo( ( (ImageLayer) layer ).getLayerContentsMemento() );
        BufferedImage image = Composition.copyImage( layer.getImage() );
        Graphics2D g = image.createGraphics();
        doDrawing( g );
        g.dispose();
        layer.setImage( image );
        composition.update( r );
    }

}
