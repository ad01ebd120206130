// Stand-in for QuickTime for Java's quicktime.util.EncodedImage.
package quicktime.util;

public interface EncodedImage {
    /** The pixels, one ARGB int each, row by row. */
    int[] getInts();
}
