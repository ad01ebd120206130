// Stand-in for QuickTime for Java's quicktime.app.actions.Notifier.
package quicktime.app.actions;

public interface Notifier {
}
