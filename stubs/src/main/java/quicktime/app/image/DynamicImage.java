// Stand-in for QuickTime for Java's quicktime.app.image.DynamicImage.
package quicktime.app.image;

public interface DynamicImage {
}
