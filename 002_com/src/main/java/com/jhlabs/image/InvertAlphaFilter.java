/*
 * Flips each pixel's alpha byte and leaves its red, green and blue unchanged. It can write back
 * into its own source.
 */
package com.jhlabs.image;

import java.awt.image.BufferedImage;

/**
 * Replaces alpha by 255 - alpha and keeps the colour.
 */
public class InvertAlphaFilter
        extends
            AbstractBufferedImageOp {

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        int[] pixels = getRGB( src );
        // XOR with 0xff000000 turns alpha a into 255 - a. For example, 0x40 (64) becomes 0xBF
        // (191).
        for ( int i = 0; i < pixels.length; i++ )
            pixels[i] ^= 0xff000000;
        return setRGB( src, dst, pixels );
    }

    public String toString() {
        return "Alpha/Invert Alpha";
    }

}
