/*
 * Shows a labelled spinner that edits the line width of a tool's painting context. setObject binds
 * the panel to a tool, and every later spinner change is written straight into that tool's
 * context.
 */
package com.jhlabs.ie.tool;

import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.PaintingContext;

import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The customizer of a drawing tool: labels and controls in a row, starting with the line width of
 * the tool's painting context.
 */
public class DrawingToolCustomizer
        extends
            JPanel
        implements
            Customizer,
            ChangeListener {

    private PaintingContext context;

    /**
     * Starts at 1 and allows 0 to 100 in steps of 1. The values are Doubles, which is why
     * stateChanged reads them through Number.
     */
    private JSpinner lineWidth = new JSpinner( new SpinnerNumberModel( 1.0, 0.0, 100.0, 1.0 ) );

    public DrawingToolCustomizer() {
        add( new JLabel( "Line Width:", SwingConstants.RIGHT ) );
        add( lineWidth );
        lineWidth.addChangeListener( this );
    }

    /**
     * o must be an ImageTool, or the cast fails. context is set before setValue because a changed
     * value fires stateChanged, which then writes the width back into this new context.
     */
    public void setObject( Object o ) {
        context = ( (ImageTool) o ).getPaintingContext();
        lineWidth.setValue( new Double( context.getLineWidth() ) );
    }

    public void stateChanged( ChangeEvent e ) {
        // Before setObject there is no context, so spinner changes are ignored.
        if ( context != null && e.getSource() == lineWidth ) {
            context.setLineWidth( ( (Number) lineWidth.getValue() ).floatValue() );
        }
    }

}
