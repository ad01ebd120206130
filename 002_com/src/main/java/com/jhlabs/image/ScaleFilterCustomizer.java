/*
 * Builds a two-by-two grid of labelled width and height spinners. getFilter then turns the chosen
 * size into a filter that scales the whole source image to it. The size is fixed when getFilter is
 * called.
 */
package com.jhlabs.image;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for a new image size and gives the filter that scales an image to it.
 */
public class ScaleFilterCustomizer
        extends
            JPanel {

    private JSpinner widthSpinner, heightSpinner;

    public ScaleFilterCustomizer( int width, int height ) {
        super( new GridLayout( 2, 2, 4, 4 ) );
        // The models are built from ints, so their values are Integers and the casts in the
        // getters hold. The minimum of 1 keeps the size from being zero or negative.
        widthSpinner = new JSpinner( new SpinnerNumberModel( width, 1, Integer.MAX_VALUE, 1 ) );
        heightSpinner = new JSpinner( new SpinnerNumberModel( height, 1, Integer.MAX_VALUE, 1 ) );
        add( new JLabel( "Width:" ) );
        add( widthSpinner );
        add( new JLabel( "Height:" ) );
        add( heightSpinner );
    }

    public int getNewWidth() {
        return (Integer) widthSpinner.getValue();
    }

    public int getNewHeight() {
        return (Integer) heightSpinner.getValue();
    }

    /**
     * The filter scales to the size chosen when it is asked for, with bilinear interpolation.
     */
    public BufferedImageOp getFilter() {
        // The size is copied here, so changing the spinners afterwards does not affect a filter
        // already returned.
        int width = getNewWidth(), height = getNewHeight();
        return new AbstractBufferedImageOp() {

            public Rectangle2D getBounds2D( BufferedImage src ) {
                // This decides the size of the image that createCompatibleDestImage creates when
                // dst is null.
                return new Rectangle( 0, 0, width, height );
            }

            public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
                if ( dst == null )
                    dst = createCompatibleDestImage( src, null );
                Graphics2D g = dst.createGraphics();
                g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
                // Stretches all of src into a width by height area at the origin of dst.
                g.drawImage( src, 0, 0, width, height, null );
                g.dispose();
                return dst;
            }

        };
    }

}
