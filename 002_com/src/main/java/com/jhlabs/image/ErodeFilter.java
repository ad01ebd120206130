package com.jhlabs.image;

/**
 * Grey-level erosion: each band takes the smallest value of its 3x3 neighbourhood, so opaque
 * areas shrink by one pixel.
 */
public class ErodeFilter
        extends
            DilateFilter {

    protected int pick( int a, int b ) {
        return Math.min( a, b );
    }

    public String toString() {
        return "Morphology/Erode";
    }

}
