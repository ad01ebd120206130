// Stand-in for QuickTime for Java's quicktime.qd.Region.
package quicktime.qd;

import java.awt.geom.Area;

public class Region extends Area {
    public Region(QDRect r) {
        super(r);
    }

    private Region(Area a) {
        super(a);
    }

    public Region union(Region r) {
        Region u = new Region(this);
        u.add(r);
        return u;
    }

    public Region union(QDRect r) {
        return union(new Region(r));
    }
}
