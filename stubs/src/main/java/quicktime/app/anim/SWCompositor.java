// Stand-in for QuickTime for Java's quicktime.app.anim.SWCompositor (only its type is used).
package quicktime.app.anim;

public class SWCompositor {
}
