// Stand-in for QuickTime for Java's quicktime.std.image.GraphicsMode (only kept and handed back).
package quicktime.std.image;

public class GraphicsMode {
}
