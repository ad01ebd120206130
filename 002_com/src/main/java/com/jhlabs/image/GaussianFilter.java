package com.jhlabs.image;

import java.awt.image.BufferedImage;

/**
 * Gaussian blur with a kernel reaching radius pixels each way (sigma = radius / 3), applied to
 * rows and then to columns. Pixels beyond the edge are clamped. Colour is weighted by alpha, so
 * edges next to transparency keep their colour.
 */
public class GaussianFilter
        extends
            AbstractBufferedImageOp {

    private float radius;

    public GaussianFilter( float radius ) {
        this.radius = radius;
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
        int w = src.getWidth(), h = src.getHeight();
        int r = (int) Math.ceil( radius );
        float[] kernel = new float[2 * r + 1];
        float sigma = radius / 3, sum = 0;
        for ( int i = -r; i <= r; i++ )
            sum += kernel[i + r] = (float) Math.exp( -i * i / ( 2 * sigma * sigma ) );
        for ( int i = 0; i < kernel.length; i++ )
            kernel[i] /= sum;
        int[] in = getRGB( src ), out = new int[w * h];
        premultiply( in, true );
        convolve( kernel, in, out, w, h );
        convolve( kernel, out, in, h, w );
        premultiply( in, false );
        return setRGB( src, dst, in );
    }

    /**
     * Blurs each row of in and writes it as a column of out, so a second call blurs the columns
     * and turns the image back.
     */
    private void convolve( float[] kernel, int[] in, int[] out, int w, int h ) {
        int r = kernel.length / 2;
        for ( int y = 0; y < h; y++ ) {
            for ( int x = 0; x < w; x++ ) {
                int p = 0;
                for ( int shift = 0; shift < 32; shift += 8 ) {
                    float v = 0;
                    for ( int i = -r; i <= r; i++ )
                        v += kernel[i + r] * ( in[y * w + Math.min( Math.max( x + i, 0 ), w - 1 )] >>> shift & 0xff );
                    p |= Math.min( 255, (int) ( v + 0.5f ) ) << shift;
                }
                out[x * h + y] = p;
            }
        }
    }

    /**
     * Multiplies the colour of each pixel by its alpha, or with multiply unset divides it back.
     */
    private static void premultiply( int[] pixels, boolean multiply ) {
        for ( int i = 0; i < pixels.length; i++ ) {
            int a = pixels[i] >>> 24, p = pixels[i] & 0xff000000;
            for ( int shift = 0; shift < 24; shift += 8 ) {
                int c = pixels[i] >> shift & 0xff;
                p |= ( multiply ? ( c * a + 127 ) / 255 : a == 0 ? 0 : Math.min( 255, ( c * 255 + a / 2 ) / a ) ) << shift;
            }
            pixels[i] = p;
        }
    }

    public String toString() {
        return "Blur/Gaussian Blur";
    }

}
