/*
 * Checks OffsetFilter on a 3x2 ARGB image built from a pixel array. One case writes to a new image
 * with wrapping, the other shifts in place without wrapping; each compares every pixel, read back
 * row by row.
 */
package com.jhlabs.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FiltersTest {

    /**
     * The pixels array is read row by row with scan width w, so it needs at least w*h entries.
     */
    private static BufferedImage image( int w, int h, int... pixels ) {
        BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        image.setRGB( 0, 0, w, h, pixels, 0, w );
        return image;
    }

    private static int[] pixels( BufferedImage image ) {
        return image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
    }

    @Test
    void offsetWrapsOrLeavesTransparent() {
        int a = 0xff000001, b = 0xff000002, c = 0xff000003;
        BufferedImage src = image( 3, 2, a, b, c, 0, 0, 0 );
        // Shifting by (1, -1) with wrapping moves row 0 to row 1 and one pixel right, so c wraps
        // to (0,1); the all-zero row 1 moves up into row 0.
        assertArrayEquals( new int[] { 0, 0, 0, c, a, b }, pixels( new OffsetFilter( 1, -1, true ).filter( src, null ) ) );
        BufferedImage same = new OffsetFilter( 1, 1, false ).filter( src, src );
        assertTrue( same == src );
        // These values are the untouched source shifted one right and one down, with the uncovered
        // pixels set to 0 because there is no wrap.
        assertArrayEquals( new int[] { 0, 0, 0, 0, a, b }, pixels( src ) );
    }

}
