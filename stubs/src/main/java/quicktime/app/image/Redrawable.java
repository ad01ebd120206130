// Stand-in for QuickTime for Java's quicktime.app.image.Redrawable.
package quicktime.app.image;

public interface Redrawable {
}
