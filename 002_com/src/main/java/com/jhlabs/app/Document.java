/*
 * Keeps a document's file, title and changed flag, and an undo and a redo stack of mementos capped
 * at UNDO_LIMIT. Every edit, undo or redo marks the document changed, which fires "changed" to
 * listeners such as the window title and makes the controller re-enable its commands.
 */
package com.jhlabs.app;

import com.jhlabs.util.Memento;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A document with a file, a changed flag and an undo history of mementos. Changes to the flag are
 * reported as the "changed" property.
 */
public abstract class Document {

    private static final int UNDO_LIMIT = 20;

    /**
     * Shared by all documents, so each new document gets the next untitled number whatever
     * application made it.
     */
    private static int untitledCount = 1;

    protected Application application;

    private File file;

    private String title;

    private boolean changed;

    private Vector undos = new Vector(), redos = new Vector();

    private PropertyChangeSupport changes = new PropertyChangeSupport( this );

    public Document( Application application ) {
        this.application = application;
        // The "untitled" resource is a MessageFormat pattern given the counter; a missing key
        // makes localize return "untitled" unchanged. The application's controller must exist
        // before any document is made.
        title = java.text.MessageFormat.format( application.getController().localize( "untitled" ), new Object[]{ new Integer( untitledCount++ ) } );
    }

    public abstract void readFile( File file ) throws IOException;

    public abstract void writeFile( File file ) throws IOException;

    public Application getApplication() {
        return application;
    }

    public DocumentController getController() {
        return application.getController();
    }

    public File getFile() {
        return file;
    }

    public void setFile( File file ) {
        this.file = file;
        // A null file keeps the old title.
        if ( file != null ) {
            title = file.getName();
        }
    }

    public String getTitle() {
        return title;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Every call re-evaluates the commands, since callers set the flag after each edit.
     */
    public void setChanged( boolean changed ) {
        boolean old = this.changed;
        this.changed = changed;
        // PropertyChangeSupport fires only when the value actually changes, but commands are
        // re-enabled on every call.
        changes.firePropertyChange( "changed", old, changed );
        getController().enableCommands();
    }

    /**
     * Records the state before an edit. A new edit clears the redo history.
     */
    public void addUndo( Memento memento ) {
        undos.addElement( memento );
        // The 21st memento pushes out the oldest, so at most 20 edits can be undone.
        if ( undos.size() > UNDO_LIMIT ) {
            undos.removeElementAt( 0 );
        }
        redos.removeAllElements();
        setChanged( true );
    }

    public boolean canUndo() {
        return !undos.isEmpty();
    }

    public boolean canRedo() {
        return !redos.isEmpty();
    }

    public void undo() {
        move( undos, redos );
    }

    public void redo() {
        move( redos, undos );
    }

    private void move( Vector from, Vector to ) {
        if ( !from.isEmpty() ) {
            // Takes the newest memento, restores it and moves it onto the other stack, so undo and
            // redo hand the same memento back and forth.
            Memento memento = (Memento) from.remove( from.size() - 1 );
            memento.restore();
            to.addElement( memento );
            setChanged( true );
        }
    }

    /**
     * Leaves the changed flag as it is.
     */
    public void clearUndo() {
        undos.removeAllElements();
        redos.removeAllElements();
    }

    public void addPropertyChangeListener( PropertyChangeListener l ) {
        changes.addPropertyChangeListener( l );
    }

    public void removePropertyChangeListener( PropertyChangeListener l ) {
        changes.removePropertyChangeListener( l );
    }

}
