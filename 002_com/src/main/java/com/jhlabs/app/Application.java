/*
 * Tracks the open document windows and which one is current, and reports the current document as
 * the "document" property. makeWindow has the controller build a window, inside a given container
 * or in a new internal frame added to the desktop, and ties the frame's activation, closing and
 * title to the window and its document. Activation and removal both go through activateWindow,
 * which updates the current document and then has the controller re-enable its commands.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A document application: its controller, its windows and the current document. The stand-alone
 * application shows its windows as internal frames of a desktop; in the plug-in each window is
 * placed in the container the editor gives it.
 */
public abstract class Application {

    protected DocumentController controller;

    protected Container container;

    protected JDesktopPane desktop;

    protected JLabel status;

    /**
     * Windows in order of creation; removeWindow falls back to the last one in this list.
     */
    protected Vector windows = new Vector();

    private DocumentWindow currentWindow;

    private Document currentDocument;

    private PropertyChangeSupport changes = new PropertyChangeSupport( this );

    public abstract ResourceBundle getResourceBundle();

    public abstract Document readDocument( File file ) throws IOException;

    /**
     * Returns a new document, or null if the user cancelled.
     */
    public abstract Document newDocument();

    public DocumentController getController() {
        return controller;
    }

    /**
     * Without a container the window gets an internal frame of the desktop. A null controller
     * means the document's own.
     */
    public DocumentWindow makeWindow( Document document, DocumentController controller, boolean activate, Container container ) {
        // Without a controller argument, the document's controller, which is its application's,
        // builds the window.
        if ( controller == null ) {
            controller = document.getController();
        }
        JInternalFrame frame = null;
        // A null container means the stand-alone case: the window's content goes into the content
        // pane of a new resizable, closable, maximizable, iconifiable internal frame.
        if ( container == null ) {
            frame = new JInternalFrame( document.getTitle(), true, true, true, true );
            // The frame never closes itself; closeWindow decides, since it may ask to save and the
            // user may cancel.
            frame.setDefaultCloseOperation( JInternalFrame.DO_NOTHING_ON_CLOSE );
            container = frame.getContentPane();
        }
        final DocumentWindow window = controller.makeDocumentWindow( document, container );
        window.frame = frame;
        // The window is listed before the frame is placed, so the cascade offset below counts it.
        windows.addElement( window );
        if ( frame != null ) {
            frame.addInternalFrameListener( new InternalFrameAdapter() {

                public void internalFrameActivated( InternalFrameEvent e ) {
                    activateWindow( window );
                }

                public void internalFrameClosing( InternalFrameEvent e ) {
                    window.closeWindow( true );
                }

            } );
            final JInternalFrame titled = frame;
            document.addPropertyChangeListener( new java.beans.PropertyChangeListener() {

                public void propertyChange( java.beans.PropertyChangeEvent e ) {
                    // Any property change of the document retitles the frame, adding " *" while
                    // the document is changed, e.g. "Notes *".
                    titled.setTitle( window.getDocument().getTitle() + ( window.getDocument().isChanged() ? " *" : "" ) );
                }

            } );
            frame.pack();
            desktop.add( frame );
            // Cascades frames by 20 pixels and wraps every eight windows: the third window sits at
            // (60, 60), the eighth at (0, 0), the ninth at (20, 20).
            frame.setLocation( 20 * ( windows.size() % 8 ), 20 * ( windows.size() % 8 ) );
            frame.setVisible( true );
        }
        if ( activate ) {
            activateWindow( window );
        }
        return window;
    }

    public void activateWindow( DocumentWindow window ) {
        // Activating the current window again does nothing, so repeated activation events fire no
        // property change.
        if ( window != currentWindow ) {
            currentWindow = window;
            setCurrentDocument( window == null ? null : window.getDocument() );
            if ( window != null ) {
                window.toFront();
            }
        }
    }

    void removeWindow( DocumentWindow window ) {
        windows.removeElement( window );
        if ( window == currentWindow ) {
            // When the current window goes, the most recently created remaining window becomes
            // current, or none.
            activateWindow( windows.isEmpty() ? null : (DocumentWindow) windows.lastElement() );
        }
    }

    public DocumentWindow getCurrentDocumentWindow() {
        return currentWindow;
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument( Document document ) {
        Document old = currentDocument;
        currentDocument = document;
        changes.firePropertyChange( "document", old, document );
        // The controller must already be set, since every document switch re-evaluates which
        // commands are enabled.
        controller.enableCommands();
    }

    public Frame getFrame() {
        // Returns null when the container has no Frame among its ancestors.
        return (Frame) SwingUtilities.getAncestorOfClass( Frame.class, container );
    }

    public Component getDialogParent() {
        return getFrame();
    }

    public void busyCursor( boolean busy ) {
        // Without a container the call is skipped; passing null makes the container use its
        // parent's cursor again.
        if ( container != null ) {
            container.setCursor( busy ? Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) : null );
        }
    }

    public void showMessage( String message ) {
        if ( status != null ) {
            status.setText( message );
        }
    }

    public void addPropertyChangeListener( PropertyChangeListener l ) {
        changes.addPropertyChangeListener( l );
    }

    public void removePropertyChangeListener( PropertyChangeListener l ) {
        changes.removePropertyChangeListener( l );
    }

    protected void firePropertyChange( String name, Object oldValue, Object newValue ) {
        changes.firePropertyChange( name, oldValue, newValue );
    }

}
