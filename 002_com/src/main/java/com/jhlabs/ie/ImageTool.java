package com.jhlabs.ie;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * A tool that works by dragging in a composition view. While the mouse is dragged doDrag draws a
 * preview in XOR mode on the view, first erasing the previous one; on release doEndDrag does the
 * tool's work. Positions are in view coordinates: view.XTox and view.YToy map them to the image.
 */
public abstract class ImageTool
        extends
            Tool {

    protected CompositionView view;

    protected MouseEvent event;

    protected Graphics graphics;

    protected int startX, startY, currX, currY;

    public PaintingContext getPaintingContext() {
        return application.getPaintingContext();
    }

    public void mousePressed( MouseEvent e, CompositionView view ) {
        this.view = view;
        event = e;
        startX = currX = e.getX();
        startY = currY = e.getY();
        graphics = view.getGraphics();
        graphics.setColor( Color.black );
        graphics.setXORMode( Color.white );
        doDrag( false );
    }

    public void mouseDragged( MouseEvent e ) {
        if ( graphics != null ) {
            doDrag( true );
            event = e;
            currX = e.getX();
            currY = e.getY();
            doDrag( false );
        }
    }

    public void mouseReleased( MouseEvent e ) {
        if ( graphics != null ) {
            doDrag( true );
            graphics.dispose();
            graphics = null;
            event = e;
            currX = e.getX();
            currY = e.getY();
            doEndDrag();
        }
    }

    /**
     * Draws the drag preview; erase is true when the previous preview is being removed.
     */
    public abstract void doDrag( boolean erase );

    public abstract void doEndDrag();

}
