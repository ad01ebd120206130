package com.jhlabs.ie;

import com.jhlabs.app.ApplicationAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The stand-alone editor as a user starts it (the applet in a frame), shared by the tests, and
 * the means to drive it: actions, and the modal dialogs they open.
 */
public class Editor {

    public static JFrame frame;

    public static CompositionApplication application;

    public static synchronized CompositionApplication start() {
        if ( application == null ) {
            edt( () -> {
                javax.swing.JApplet applet;
                try {
                    applet = (javax.swing.JApplet) Class.forName( "ImageEditorApplet" ).getDeclaredConstructor().newInstance();
                } catch ( ReflectiveOperationException e ) {
                    throw new RuntimeException( e );
                }
                frame = new JFrame();
                frame.add( applet );
                applet.init();
                frame.setSize( 1000, 800 );
                frame.setVisible( true );
                JMenuItem item = (JMenuItem) find( frame, c -> c instanceof JMenuItem && ( (JMenuItem) c ).getAction() instanceof ApplicationAction );
                application = (CompositionApplication) ( (ApplicationAction) item.getAction() ).getApplication();
            } );
        }
        return application;
    }

    /**
     * Opens a window on a new document holding the image, as the current one.
     */
    public static CompositionWindow open( BufferedImage image ) {
        start();
        CompositionWindow[] window = new CompositionWindow[1];
        edt( () -> window[0] = (CompositionWindow) application.makeWindow( new CompositionDocument( application, image ), null, true, null ) );
        return window[0];
    }

    public static BufferedImage image( int width, int height, int color ) {
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        for ( int y = 0; y < height; y++ )
            for ( int x = 0; x < width; x++ )
                image.setRGB( x, y, color );
        return image;
    }

    public static void run( String action ) {
        edt( () -> application.getController().getAction( action ).actionPerformed( null ) );
    }

    /**
     * Runs on the event thread and waits, rethrowing what it throws.
     */
    public static void edt( Runnable r ) {
        try {
            SwingUtilities.invokeAndWait( r );
        } catch ( java.lang.reflect.InvocationTargetException e ) {
            throw new RuntimeException( e.getCause() );
        } catch ( InterruptedException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Starts what opens a modal dialog and returns the dialog once it shows.
     */
    public static Dialog dialog( Runnable opener ) {
        java.util.List<Window> showing = new java.util.ArrayList<>();
        for ( Window w : Window.getWindows() )
            if ( w.isShowing() )
                showing.add( w );
        SwingUtilities.invokeLater( opener );
        for ( int i = 0; i < 100; i++ ) {
            for ( Window w : Window.getWindows() )
                if ( w instanceof Dialog && ( (Dialog) w ).isModal() && w.isShowing() && !showing.contains( w ) )
                    return (Dialog) w;
            sleep( 100 );
        }
        throw new AssertionError( "no dialog" );
    }

    public static Component find( Container c, Predicate<Component> test ) {
        for ( Component child : c instanceof JMenuItem && c instanceof javax.swing.JMenu ? ( (javax.swing.JMenu) c ).getMenuComponents() : c.getComponents() ) {
            if ( test.test( child ) )
                return child;
            if ( child instanceof Container ) {
                Component found = find( (Container) child, test );
                if ( found != null )
                    return found;
            }
        }
        return null;
    }

    /**
     * Presses the button with the text and waits until the dialog has gone.
     */
    public static void press( Dialog dialog, String text ) {
        edt( () -> ( (AbstractButton) find( dialog, c -> c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) ) ).doClick() );
        closed( dialog );
    }

    /**
     * Waits until the dialog has gone and what opened it has finished.
     */
    public static void closed( Dialog dialog ) {
        while ( dialog.isShowing() )
            sleep( 50 );
        edt( () -> {
        } );
    }

    public static void sleep( long ms ) {
        try {
            Thread.sleep( ms );
        } catch ( InterruptedException e ) {
        }
    }

}
