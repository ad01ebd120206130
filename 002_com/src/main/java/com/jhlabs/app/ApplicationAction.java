package com.jhlabs.app;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * An action of a document application. Its internal name, under "int_name", is the name the
 * controller registers it by and the resource key of its label. The application is set when the
 * controller registers the action.
 */
public abstract class ApplicationAction
        extends
            AbstractAction {

    private Application application;

    public ApplicationAction( String name ) {
        super( name );
        putValue( "int_name", name );
    }

    /**
     * The label is looked up in the bundle when one is given, and the icon is taken from the Java
     * look and feel graphics repository when it holds one of that name.
     */
    public ApplicationAction( String name, ResourceBundle bundle, String iconName ) {
        this( name );
        if ( bundle != null ) {
            putValue( NAME, bundle.getString( name ) );
        }
        if ( iconName != null ) {
            URL url = ApplicationAction.class.getResource( "/toolbarButtonGraphics/general/" + iconName + ".gif" );
            if ( url != null ) {
                putValue( SMALL_ICON, new ImageIcon( url ) );
            }
        }
    }

    void setApplication( Application application ) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Document getDocument() {
        return application.getCurrentDocument();
    }

    public DocumentWindow getDocumentWindow() {
        return application.getCurrentDocumentWindow();
    }

}
