package com.jhlabs.image;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Flips or turns the image: 1 horizontal, 2 vertical, 3 diagonal (x and y swapped), 4 a quarter
 * turn clockwise, 5 a quarter turn anticlockwise, 6 a half turn. 3, 4 and 5 swap width and height.
 */
public class FlipFilter
        extends
            AbstractBufferedImageOp {

    private int operation;

    public FlipFilter( int operation ) {
        this.operation = operation;
    }

    public Rectangle2D getBounds2D( BufferedImage src ) {
        if ( operation >= 3 && operation <= 5 )
            return new Rectangle( 0, 0, src.getHeight(), src.getWidth() );
        return super.getBounds2D( src );
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = getRGB( src ), out = new int[w * h];
        for ( int y = 0; y < h; y++ ) {
            for ( int x = 0; x < w; x++ ) {
                // index of (x, y) in the destination; the turned ones are h wide
                int i;
                switch ( operation ) {
                    case 1:
                        i = y * w + w - 1 - x;
                        break;
                    case 2:
                        i = ( h - 1 - y ) * w + x;
                        break;
                    case 3:
                        i = x * h + y;
                        break;
                    case 4:
                        i = x * h + h - 1 - y;
                        break;
                    case 5:
                        i = ( w - 1 - x ) * h + y;
                        break;
                    default:
                        i = ( h - 1 - y ) * w + w - 1 - x;
                }
                out[i] = in[y * w + x];
            }
        }
        return setRGB( src, dst, out );
    }

    public String toString() {
        return "Flip";
    }

}
