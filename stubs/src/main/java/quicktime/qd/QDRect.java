// Stand-in for QuickTime for Java's quicktime.qd.QDRect.
package quicktime.qd;

import java.awt.Dimension;
import java.awt.Rectangle;

public class QDRect extends Rectangle {
    public QDRect(Dimension size) {
        super(size);
    }

    public QDRect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
