package com.jhlabs.image;

import java.awt.image.BufferedImage;

/**
 * Grey-level dilation: each band of each pixel becomes the largest value of its 3x3
 * neighbourhood, so opaque areas grow by one pixel. Neighbours beyond the edge are clamped.
 */
public class DilateFilter
        extends
            AbstractBufferedImageOp {

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = getRGB( src ), out = new int[w * h];
        for ( int y = 0; y < h; y++ ) {
            for ( int x = 0; x < w; x++ ) {
                int p = in[y * w + x];
                for ( int dy = -1; dy <= 1; dy++ ) {
                    for ( int dx = -1; dx <= 1; dx++ ) {
                        int q = in[Math.min( Math.max( y + dy, 0 ), h - 1 ) * w
                                + Math.min( Math.max( x + dx, 0 ), w - 1 )];
                        int r = 0;
                        for ( int shift = 0; shift < 32; shift += 8 )
                            r |= pick( p >>> shift & 0xff, q >>> shift & 0xff ) << shift;
                        p = r;
                    }
                }
                out[y * w + x] = p;
            }
        }
        return setRGB( src, dst, out );
    }

    protected int pick( int a, int b ) {
        return Math.max( a, b );
    }

    public String toString() {
        return "Morphology/Dilate";
    }

}
