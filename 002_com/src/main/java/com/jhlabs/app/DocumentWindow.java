package com.jhlabs.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The view of one document. Its content pane is placed in the container it is given: an internal
 * frame of the stand-alone application, or the editor's own pane in the plug-in.
 */
public class DocumentWindow {

    protected Document document;

    protected DocumentController controller;

    protected Container container;

    private JPanel contentPane = new JPanel( new BorderLayout() );

    /**
     * The internal frame of a window of the stand-alone application, or null.
     */
    protected JInternalFrame frame;

    private Component toolbox;

    public DocumentWindow( Document document, DocumentController controller, Container container ) {
        this.document = document;
        this.controller = controller;
        this.container = container;
        container.add( contentPane, BorderLayout.CENTER );
    }

    public Document getDocument() {
        return document;
    }

    public DocumentController getDocumentController() {
        return controller;
    }

    public Container getContentPane() {
        return contentPane;
    }

    public Component getToolbox() {
        return toolbox;
    }

    public void setToolbox( Component toolbox ) {
        this.toolbox = toolbox;
    }

    public void toFront() {
        if ( frame != null ) {
            frame.toFront();
            try {
                frame.setSelected( true );
            } catch ( java.beans.PropertyVetoException e ) {
            }
        }
    }

    /**
     * With ask set, a changed document asks whether to save it first; Cancel, or a save that
     * fails, keeps the window open. Returns whether the window was closed.
     */
    public boolean closeWindow( boolean ask ) {
        if ( ask && document.isChanged() ) {
            String message = java.text.MessageFormat.format( controller.localize( "saveChanges" ), new Object[]{ document.getTitle() } );
            int answer = JOptionPane.showConfirmDialog( controller.getFrame(), message, controller.localize( "close" ), JOptionPane.YES_NO_CANCEL_OPTION );
            if ( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION ) {
                return false;
            }
            if ( answer == JOptionPane.YES_OPTION && !controller.save( document ) ) {
                return false;
            }
        }
        container.remove( contentPane );
        if ( frame != null ) {
            frame.dispose();
        }
        controller.application.removeWindow( this );
        return true;
    }

}
