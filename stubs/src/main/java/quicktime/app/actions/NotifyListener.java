// Stand-in for QuickTime for Java's quicktime.app.actions.NotifyListener.
package quicktime.app.actions;

public interface NotifyListener {
    /** Returns false to refuse the notifier. */
    boolean setNotifier(Notifier n);

    void notifyComplete();
}
