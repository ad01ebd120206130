/*
 * Holds the line width shared by the tools and the toolbox, and tells registered listeners when it
 * changes.
 */
package com.jhlabs.ie;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The settings that drawing tasks read. A change of the line width is reported as "lineWidth".
 */
public class PaintingContext {

    private float lineWidth = 1;

    private PropertyChangeSupport changes = new PropertyChangeSupport( this );

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth( float lineWidth ) {
        float old = this.lineWidth;
        this.lineWidth = lineWidth;
        // PropertyChangeSupport sends no event when old and new are equal, so setting the same
        // width is silent.
        changes.firePropertyChange( "lineWidth", new Float( old ), new Float( lineWidth ) );
    }

    public Stroke getStroke() {
        // A new stroke is built on each call, so it always reflects the current width, with round
        // caps and joins.
        return new BasicStroke( lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
    }

    public void addPropertyChangeListener( PropertyChangeListener l ) {
        changes.addPropertyChangeListener( l );
    }

    public void removePropertyChangeListener( PropertyChangeListener l ) {
        changes.removePropertyChangeListener( l );
    }

}
