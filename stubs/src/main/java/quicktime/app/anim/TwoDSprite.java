// Stand-in for QuickTime for Java's quicktime.app.anim.TwoDSprite.
package quicktime.app.anim;

import quicktime.util.EncodedImage;

public class TwoDSprite {
    private EncodedImage image;
    private boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    public void setImage(EncodedImage image) {
        this.image = image;
        valid = true;
    }
}
