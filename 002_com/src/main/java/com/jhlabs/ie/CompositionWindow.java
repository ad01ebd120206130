/*
 * Builds a document window whose centre is a scrolling CompositionView of the document, and
 * resizes the window to the view on request.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * A document window showing a composition view in a scroll pane.
 */
public class CompositionWindow
        extends
            com.jhlabs.app.DocumentWindow {

    private CompositionView view;

    public CompositionWindow( CompositionDocument document, CompositionController controller, Container container ) {
        super( document, controller, container );
        view = new CompositionView( this );
        getContentPane().add( new JScrollPane( view ), BorderLayout.CENTER );
    }

    public CompositionView getCompositionView() {
        return view;
    }

    /**
     * Fits the window to the view, within the desktop.
     */
    public void sizeToFit() {
        // Revalidate first so the view's preferred size reflects the current scale before pack
        // measures it.
        view.revalidate();
        if ( frame != null ) {
            frame.pack();
            Dimension max = frame.getParent().getSize();
            // After pack the frame is limited to the room right of and below its position: with a
            // desktop 1000 wide, a frame at x = 200 packed to 900 wide is cut to 800.
            frame.setSize( Math.min( frame.getWidth(), max.width - frame.getX() ), Math.min( frame.getHeight(), max.height - frame.getY() ) );
        }
    }

}
