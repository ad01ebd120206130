/*
 * Creates every document command as a named action bound to the application, builds menus from
 * resource-bundle lists of those names, and keeps the actions and their menu items enabled to
 * match the current document. Subclasses supply window creation, saving, reverting and printing;
 * save and save as wrap saveDocument with the file dialog and the changed flag. Actions reach the
 * current document through the application, so enableCommands must run whenever that document or
 * its state changes, as Application and Document do.
 */
package com.jhlabs.app;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Holds the application's actions by name, builds its menus from the resource bundle and runs the
 * document commands: new, open, save, save as, close, revert, print, undo and redo.
 */
public abstract class DocumentController {

    protected Application application;

    protected ResourceBundle commonResources;

    protected Vector actions = new Vector();

    private Hashtable actionsByName = new Hashtable();

    /**
     * Menu items whose enabled state enableCommands keeps in step with their action.
     */
    protected Hashtable actionItems = new Hashtable();

    private JFileChooser fileChooser;

    public DocumentController( Application application ) {
        this.application = application;
        commonResources = application.getResourceBundle();
        // registerActions runs inside this constructor, so an override in a subclass runs before
        // that subclass's own fields are initialized.
        registerActions();
    }

    public abstract DocumentWindow makeDocumentWindow( Document document, Container container );

    public abstract boolean saveDocument( Document document );

    public abstract void revertDocument( Document document );

    public abstract void doPrint( DocumentWindow window );

    protected void registerActions() {
        registerAction( new ApplicationAction( "new" ) {

            public void actionPerformed( ActionEvent e ) {
                // newDocument returns null when the user cancels, and then no window is made.
                Document document = application.newDocument();
                if ( document != null ) {
                    application.makeWindow( document, null, true, null );
                }
            }

        } );
        registerAction( new ApplicationAction( "open" ) {

            public void actionPerformed( ActionEvent e ) {
                // getFileChooser has created the field by the time the next line reads it
                // directly.
                if ( getFileChooser().showOpenDialog( getFrame() ) == JFileChooser.APPROVE_OPTION ) {
                    File file = fileChooser.getSelectedFile();
                    try {
                        application.makeWindow( application.readDocument( file ), null, true, null );
                    } catch ( Exception ex ) {
                        // A failure in reading the document or making its window shows an error
                        // dialog whose cantOpenFile pattern gets the file name as {0} and the
                        // exception message as {1}.
                        String message = java.text.MessageFormat.format( localize( "cantOpenFile" ), new Object[]{ file.getName(), ex.getMessage() } );
                        JOptionPane.showMessageDialog( getFrame(), message, localize( "open" ), JOptionPane.ERROR_MESSAGE );
                    }
                }
            }

        } );
        registerAction( new DocumentAction( "save" ) {

            public void actionPerformed( ActionEvent e ) {
                save( getDocument() );
            }

        } );
        registerAction( new DocumentAction( "saveAs" ) {

            public void actionPerformed( ActionEvent e ) {
                doSaveAs( getDocument() );
            }

        } );
        registerAction( new DocumentAction( "close" ) {

            public void actionPerformed( ActionEvent e ) {
                // Closing asks about unsaved changes, so closeWindow may leave the window open.
                getDocumentWindow().closeWindow( true );
            }

        } );
        registerAction( new DocumentAction( "revert" ) {

            // Revert needs a document that has a file.
            public boolean isEnabled() {
                return getDocument() != null && getDocument().getFile() != null;
            }

            public void actionPerformed( ActionEvent e ) {
                revertDocument( getDocument() );
            }

        } );
        registerAction( new DocumentAction( "print" ) {

            public void actionPerformed( ActionEvent e ) {
                doPrint( getDocumentWindow() );
            }

        } );
        registerAction( new DocumentAction( "undo" ) {

            public boolean isEnabled() {
                return getDocument() != null && getDocument().canUndo();
            }

            public void actionPerformed( ActionEvent e ) {
                getDocument().undo();
            }

        } );
        registerAction( new DocumentAction( "redo" ) {

            public boolean isEnabled() {
                return getDocument() != null && getDocument().canRedo();
            }

            public void actionPerformed( ActionEvent e ) {
                getDocument().redo();
            }

        } );
    }

    /**
     * The document commands other than new and open need a current document.
     */
    abstract class DocumentAction
            extends
                ApplicationAction {

        DocumentAction( String name ) {
            super( name );
        }

        /**
         * Enabled only while there is a current document, which the subclasses' actionPerformed
         * methods rely on.
         */
        public boolean isEnabled() {
            return getDocument() != null;
        }

    }

    public void registerAction( Action action ) {
        // Binding an ApplicationAction to the application is what lets its getDocument and
        // getDocumentWindow work.
        if ( action instanceof ApplicationAction ) {
            ( (ApplicationAction) action ).setApplication( application );
        }
        actions.addElement( action );
        // Every action needs an "int_name" value, since Hashtable rejects a null key; a second
        // action of the same name replaces the first here while both stay in actions.
        actionsByName.put( action.getValue( "int_name" ), action );
    }

    public Action getAction( String name ) {
        return (Action) actionsByName.get( name );
    }

    /**
     * Sets each action's enabled state from its isEnabled, which tells listeners such as menu items
     * that follow the action, and updates the items kept in actionItems.
     */
    public void enableCommands() {
        for ( Enumeration e = actions.elements(); e.hasMoreElements(); ) {
            Action action = (Action) e.nextElement();
            // Passing the action's own isEnabled to setEnabled turns a computed state, such as
            // undo's, into the stored state that bound components follow.
            action.setEnabled( action.isEnabled() );
            JMenuItem item = (JMenuItem) actionItems.get( action );
            if ( item != null ) {
                item.setEnabled( action.isEnabled() );
            }
        }
    }

    /**
     * The menu bar lists the menus named by the "menubar" resource. Each menu's items are listed by
     * its ".menu" resource: "-" is a separator, a name in parentheses goes to addSpecialMenuItem, a
     * name with its own ".menu" resource is a submenu, and any other name is a registered action.
     */
    public JMenuBar makeMenuBar( DocumentWindow window ) {
        JMenuBar menuBar = new JMenuBar();
        // The "menubar" resource is a whitespace-separated list of menu names, e.g. "file edit"
        // gives a File and an Edit menu labelled by their localized names.
        for ( StringTokenizer st = new StringTokenizer( localize( "menubar" ) ); st.hasMoreTokens(); ) {
            menuBar.add( makeMenu( window, st.nextToken() ) );
        }
        return menuBar;
    }

    protected JMenu makeMenu( DocumentWindow window, String name ) {
        JMenu menu = new JMenu( localize( name ) );
        for ( StringTokenizer st = new StringTokenizer( localize( name + ".menu" ) ); st.hasMoreTokens(); ) {
            String item = st.nextToken();
            if ( item.equals( "-" ) ) {
                menu.addSeparator();
            } else if ( item.startsWith( "(" ) ) {
                addSpecialMenuItem( window, menu, item );
            } else if ( commonResources.containsKey( item + ".menu" ) ) {
                menu.add( makeMenu( window, item ) );
            } else if ( getAction( item ) != null ) {
                Action action = getAction( item );
                String key = item + ".key";
                // The optional ".key" resource is parsed by KeyStroke.getKeyStroke, for example
                // "control S"; text it cannot parse yields null and the item gets no accelerator.
                JMenuItem menuItem = makeMenuItem( action, commonResources.containsKey( key ) ? KeyStroke.getKeyStroke( localize( key ) ) : null );
                menu.add( menuItem );
                // Only the last menu item built for an action is kept, so an action placed in two
                // menus has only the later item updated by enableCommands.
                actionItems.put( action, menuItem );
            }
        }
        return menu;
    }

    public void addSpecialMenuItem( DocumentWindow window, JMenu menu, String name ) {
    }

    public JMenuItem makeMenuItem( String name ) {
        return new JMenuItem( localize( name ) );
    }

    public JMenuItem makeMenuItem( Action action, KeyStroke accelerator ) {
        JMenuItem item = new JMenuItem( action );
        // The item text comes from the int_name resource key, replacing the action's NAME.
        item.setText( localize( (String) action.getValue( "int_name" ) ) );
        item.setAccelerator( accelerator );
        return item;
    }

    public String localize( String name ) {
        try {
            return commonResources.getString( name );
        } catch ( java.util.MissingResourceException e ) {
            // A missing key gives the key itself, so unlocalized commands still show a label.
            return name;
        }
    }

    public void showStatus( String message ) {
        application.showMessage( message );
    }

    public Frame getFrame() {
        return application.getFrame();
    }

    protected JFileChooser getFileChooser() {
        // Made once and shared by open and save as, so each starts in the directory last used.
        if ( fileChooser == null ) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    /**
     * A document without a file is saved through Save As.
     */
    public boolean save( Document document ) {
        // A document with no file yet goes through save as, which may be cancelled.
        if ( document.getFile() == null ) {
            return doSaveAs( document );
        }
        if ( saveDocument( document ) ) {
            document.setChanged( false );
            return true;
        }
        return false;
    }

    public boolean doSaveAs( Document document ) {
        JFileChooser chooser = getFileChooser();
        // Suggests the document's title as the file name in the chooser's current directory.
        chooser.setSelectedFile( new File( chooser.getCurrentDirectory(), document.getTitle() ) );
        if ( chooser.showSaveDialog( getFrame() ) != JFileChooser.APPROVE_OPTION ) {
            return false;
        }
        File old = document.getFile();
        document.setFile( chooser.getSelectedFile() );
        if ( saveDocument( document ) ) {
            document.setChanged( false );
            return true;
        }
        // On failure the old file comes back, but the title keeps the new name unless the old file
        // was non-null: an untitled document that fails to save as a.txt keeps the title a.txt.
        document.setFile( old );
        return false;
    }

}
