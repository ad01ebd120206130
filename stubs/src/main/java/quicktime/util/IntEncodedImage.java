// Stand-in for QuickTime for Java's quicktime.util.IntEncodedImage.
package quicktime.util;

public class IntEncodedImage implements EncodedImage {
    private final int[] ints;

    public IntEncodedImage(int size) {
        ints = new int[size];
    }

    public int[] getInts() {
        return ints;
    }

    /** The size in bytes. */
    public int getSize() {
        return ints.length * 4;
    }
}
