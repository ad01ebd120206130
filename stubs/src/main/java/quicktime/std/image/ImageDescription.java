// Stand-in for QuickTime for Java's quicktime.std.image.ImageDescription.
package quicktime.std.image;

/**
 * Only width, height and data size are kept; QuickTime's image description also records codec type
 * and depth, which this stub does not.
 */
public class ImageDescription {
    private final int width, height;
    private int dataSize;

    private ImageDescription(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Java's default pixels: one ARGB int each. */
    public static ImageDescription getJavaDefaultPixelDescription(int width, int height) {
        return new ImageDescription(width, height);
    }

    public void setDataSize(int bytes) {
        dataSize = bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageDescription clone() {
        ImageDescription d = new ImageDescription(width, height);
        d.dataSize = dataSize;
        return d;
    }
}
