package com.jhlabs.ie;

import java.awt.Rectangle;
import java.util.EventObject;

public class CompositionEvent
        extends
            EventObject {

    private Rectangle bounds;

    /**
     * The bounds are the changed area in image coordinates.
     */
    public CompositionEvent( Composition composition, Rectangle bounds ) {
        super( composition );
        this.bounds = bounds;
    }

    public Rectangle getBounds() {
        return bounds;
    }

}
