/*
 * Replaces every pixel with one ARGB colour. The source supplies only the size.
 */
package com.jhlabs.image;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Fills the whole image with one ARGB colour.
 */
public class FillFilter
        extends
            AbstractBufferedImageOp {

    private int color;

    public FillFilter( int color ) {
        this.color = color;
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        // The contents of src are never read. A null dst is created at src's size by setRGB.
        int[] out = new int[src.getWidth() * src.getHeight()];
        Arrays.fill( out, color );
        return setRGB( src, dst, out );
    }

    public String toString() {
        return "Fill";
    }

}
