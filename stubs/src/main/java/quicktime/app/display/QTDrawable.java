// Stand-in for QuickTime for Java's quicktime.app.display.QTDrawable.
package quicktime.app.display;

public interface QTDrawable {
}
