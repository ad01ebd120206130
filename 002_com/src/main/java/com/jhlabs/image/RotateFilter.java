package com.jhlabs.image;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Rotates the image about its centre by an angle in radians (clockwise on screen). The
 * destination is the bounding box of the rotated image; corners it leaves uncovered are
 * transparent.
 */
public class RotateFilter
        extends
            AbstractBufferedImageOp {

    private float angle;

    public RotateFilter( float angle ) {
        this.angle = angle;
    }

    public Rectangle2D getBounds2D( BufferedImage src ) {
        double cos = Math.abs( Math.cos( angle ) ), sin = Math.abs( Math.sin( angle ) );
        int w = src.getWidth(), h = src.getHeight();
        return new Rectangle( 0, 0, (int) Math.round( w * cos + h * sin ), (int) Math.round( w * sin + h * cos ) );
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        if ( dst == null )
            dst = createCompatibleDestImage( src, null );
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        g.translate( dst.getWidth() / 2.0, dst.getHeight() / 2.0 );
        g.rotate( angle );
        g.translate( -src.getWidth() / 2.0, -src.getHeight() / 2.0 );
        g.drawImage( src, 0, 0, null );
        g.dispose();
        return dst;
    }

    public String toString() {
        return "Rotate";
    }

}
