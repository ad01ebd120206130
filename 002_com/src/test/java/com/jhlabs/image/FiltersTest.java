package com.jhlabs.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FiltersTest {

    private static final int M = 0xffff0000;

    private static BufferedImage image( int w, int h, int... pixels ) {
        BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        image.setRGB( 0, 0, w, h, pixels, 0, w );
        return image;
    }

    private static int[] pixels( BufferedImage image ) {
        return image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
    }

    private static int alpha( BufferedImage image, int x, int y ) {
        return image.getRGB( x, y ) >>> 24;
    }

    @Test
    void flipMovesTheTopRightPixelAndTurnsSwapTheSize() {
        // 3x2 image, marker at (2, 0); expected place and size after operations 1 to 6
        int[][] expected = { { 0, 0, 3, 2 }, { 2, 1, 3, 2 }, { 0, 2, 2, 3 }, { 1, 2, 2, 3 }, { 0, 0, 2, 3 },
                { 0, 1, 3, 2 } };
        for ( int op = 1; op <= 6; op++ ) {
            BufferedImage dst = new FlipFilter( op ).filter( image( 3, 2, 0, 0, M, 0, 0, 0 ), null );
            int[] e = expected[op - 1];
            assertEquals( e[2], dst.getWidth(), "width " + op );
            assertEquals( e[3], dst.getHeight(), "height " + op );
            assertEquals( M, dst.getRGB( e[0], e[1] ), "operation " + op );
        }
    }

    @Test
    void offsetWrapsOrLeavesTransparent() {
        int a = 0xff000001, b = 0xff000002, c = 0xff000003;
        BufferedImage src = image( 3, 2, a, b, c, 0, 0, 0 );
        assertArrayEquals( new int[] { 0, 0, 0, c, a, b }, pixels( new OffsetFilter( 1, -1, true ).filter( src, null ) ) );
        BufferedImage same = new OffsetFilter( 1, 1, false ).filter( src, src );
        assertTrue( same == src );
        assertArrayEquals( new int[] { 0, 0, 0, 0, a, b }, pixels( src ) );
    }

    @Test
    void dilateGrowsAndErodeShrinksTheAlphaMask() {
        int[] mask = new int[25];
        mask[12] = 0xffffffff;
        BufferedImage grown = new DilateFilter().filter( image( 5, 5, mask ), null );
        for ( int y = 0; y < 5; y++ )
            for ( int x = 0; x < 5; x++ )
                assertEquals( Math.abs( x - 2 ) <= 1 && Math.abs( y - 2 ) <= 1 ? 255 : 0, alpha( grown, x, y ) );
        assertArrayEquals( mask, pixels( new ErodeFilter().filter( grown, null ) ) );
        assertArrayEquals( new int[25], pixels( new ErodeFilter().filter( image( 5, 5, mask ), null ) ) );
        // edges are clamped: a full mask stays full
        int[] full = new int[25];
        java.util.Arrays.fill( full, 0xffffffff );
        assertArrayEquals( full, pixels( new ErodeFilter().filter( image( 5, 5, full ), null ) ) );
    }

    @Test
    void blurSpreadsOnePixelSymmetrically() {
        int[] p = new int[81];
        p[40] = 0xffffffff;
        BufferedImage b = new GaussianFilter( 3 ).filter( image( 9, 9, p ), null );
        int centre = alpha( b, 4, 4 ), side = alpha( b, 3, 4 ), corner = alpha( b, 3, 3 );
        assertTrue( centre < 255 && side > 0 && side < centre && corner > 0 && corner < side );
        assertEquals( side, alpha( b, 5, 4 ) );
        assertEquals( side, alpha( b, 4, 3 ) );
        assertEquals( side, alpha( b, 4, 5 ) );
        assertEquals( corner, alpha( b, 5, 5 ) );
        assertEquals( alpha( b, 1, 4 ), alpha( b, 4, 7 ) );
    }

    @Test
    void rotateQuarterTurnSwapsTheSize() {
        BufferedImage src = new BufferedImage( 64, 48, BufferedImage.TYPE_INT_ARGB );
        src.setRGB( 0, 0, M );
        BufferedImage dst = new RotateFilter( (float) Math.PI / 2 ).filter( src, null );
        assertEquals( 48, dst.getWidth() );
        assertEquals( 64, dst.getHeight() );
        assertEquals( M, dst.getRGB( 47, 0 ) );
    }

}
