// Stand-in for QuickTime for Java's quicktime.qd.QDDimension.
package quicktime.qd;

import java.awt.Dimension;

public class QDDimension extends Dimension {
    public QDDimension(int width, int height) {
        super(width, height);
    }
}
