package com.jhlabs.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * Base of the filters: the destination is as large as getBounds2D, and the pixels are read and
 * written as whole ARGB arrays, so a filter may write into its own source.
 */
public abstract class AbstractBufferedImageOp
        implements
            BufferedImageOp {

    public BufferedImage createCompatibleDestImage( BufferedImage src, ColorModel dstCM ) {
        if ( dstCM == null )
            dstCM = src.getColorModel();
        Rectangle r = getBounds2D( src ).getBounds();
        return new BufferedImage( dstCM, dstCM.createCompatibleWritableRaster( r.width, r.height ), dstCM
                .isAlphaPremultiplied(), null );
    }

    public Rectangle2D getBounds2D( BufferedImage src ) {
        return new Rectangle( 0, 0, src.getWidth(), src.getHeight() );
    }

    public Point2D getPoint2D( Point2D srcPt, Point2D dstPt ) {
        if ( dstPt == null )
            dstPt = new Point2D.Double();
        dstPt.setLocation( srcPt );
        return dstPt;
    }

    public RenderingHints getRenderingHints() {
        return null;
    }

    protected int[] getRGB( BufferedImage image ) {
        return image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
    }

    /**
     * Writes the pixels into dst, creating it first when it is null, and returns it.
     */
    protected BufferedImage setRGB( BufferedImage src, BufferedImage dst, int[] pixels ) {
        if ( dst == null )
            dst = createCompatibleDestImage( src, null );
        dst.setRGB( 0, 0, dst.getWidth(), dst.getHeight(), pixels, 0, dst.getWidth() );
        return dst;
    }

}
