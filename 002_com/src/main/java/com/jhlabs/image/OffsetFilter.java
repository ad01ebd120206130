package com.jhlabs.image;

import java.awt.image.BufferedImage;

/**
 * Shifts the image. With wrap the pixels pushed out come back on the other side; without it the
 * area left uncovered becomes transparent.
 */
public class OffsetFilter
        extends
            AbstractBufferedImageOp {

    private int xOffset, yOffset;

    private boolean wrap;

    public OffsetFilter( int xOffset, int yOffset, boolean wrap ) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.wrap = wrap;
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = getRGB( src ), out = new int[w * h];
        for ( int y = 0; y < h; y++ ) {
            for ( int x = 0; x < w; x++ ) {
                int tx = x + xOffset, ty = y + yOffset;
                if ( wrap ) {
                    tx = Math.floorMod( tx, w );
                    ty = Math.floorMod( ty, h );
                }
                if ( tx >= 0 && tx < w && ty >= 0 && ty < h )
                    out[ty * w + tx] = in[y * w + x];
            }
        }
        return setRGB( src, dst, out );
    }

    public String toString() {
        return "Distort/Offset";
    }

}
