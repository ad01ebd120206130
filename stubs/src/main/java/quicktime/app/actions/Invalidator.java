// Stand-in for QuickTime for Java's quicktime.app.actions.Invalidator.
package quicktime.app.actions;

import quicktime.QTException;
import quicktime.app.anim.TwoDSprite;

/** Keeps a sprite's image up to date; a compositor tickles it once per frame. */
public abstract class Invalidator {
    protected TwoDSprite s;

    public Invalidator(TwoDSprite s) {
        this.s = s;
    }

    public abstract boolean tickle(float timeScale, int flags) throws QTException;
}
