// Stand-in for QuickTime for Java's quicktime.util.RawEncodedImage.
package quicktime.util;

/** Holds its own copy of the pixels it is given. */
public class RawEncodedImage implements EncodedImage {
    private final int[] ints;

    public RawEncodedImage(int[] ints) {
        this.ints = ints.clone();
    }

    public int[] getInts() {
        return ints;
    }

    public RawEncodedImage clone() {
        return new RawEncodedImage(ints);
    }
}
