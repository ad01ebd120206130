/*
 * Holds the state every document shares: the file formats tried when reading, the tool list and
 * current tool, the foreground and background colours, the painting context and the last filter
 * run. Tool and colour changes are announced as property changes, which the toolbox follows. A
 * tool change also refreshes the controller's commands once the controller exists. Documents come
 * from readDocument, which picks a format by content and then by name, or from newDocument, which
 * asks for size and fill. A daemon thread advances the marching-ants phase four times a second and
 * repaints views that have a selection.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.io.FileFormatSunRaster;
import com.jhlabs.ie.io.FileFormatTGA;
import com.jhlabs.ie.io.FileFormatTIFF;
import com.jhlabs.ie.tool.ArrowsTool;
import com.jhlabs.ie.tool.TextTool;
import com.jhlabs.image.DilateFilter;
import com.jhlabs.image.ErodeFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.OffsetFilter;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageFilter;
import java.beans.Customizer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JWindow;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The image editor application. Made with a container it builds its whole interface there: the
 * menu bar, the toolbox, a desktop for the document windows and a status line. Made without one,
 * as the plug-in does, it keeps only its controller, whose actions the plug-in runs, and places
 * each window where it is told.
 */
public class CompositionApplication
        extends
            Application {

    /**
     * The clipboard shared by all documents.
     */
    public static Clipboard clipboard = new Clipboard( "Image Editor" );

    /**
     * The formats in the order they are tried when a file is read.
     */
    public Vector fileFormats = new Vector();

    /**
     * Created on the first call to getPluginTools and kept; its first element becomes the starting
     * tool.
     */
    private Vector tools;

    private Tool tool;

    /**
     * ARGB colours: the foreground starts opaque black and the background opaque white, which
     * newDocument's background fill uses.
     */
    private int fgColor = 0xff000000, bgColor = 0xffffffff;

    private PaintingContext paintingContext = new PaintingContext();

    /**
     * Stored by the document's filterImage; repeatLastFilter and showLastFilter read it back and
     * cast it to a BufferedImageOp.
     */
    private Object lastFilter;

    /**
     * The dash phase of the marching ants, advanced by the MarchingAntsThread.
     */
    int antsPhase;

    public CompositionApplication( Container container ) {
        this.container = container;
        showSplashScreen();
        JMenuBar menuBar = initialize();
        container.setLayout( new BorderLayout() );
        container.add( menuBar, BorderLayout.NORTH );
        Toolbox toolbox = new Toolbox( this );
        // The toolbox's colour patches follow the fgColor and bgColor property changes fired by
        // the setters below.
        addPropertyChangeListener( toolbox.colorPatches );
        container.add( toolbox, BorderLayout.WEST );
        container.add( desktop = new JDesktopPane(), BorderLayout.CENTER );
        container.add( status = new JLabel( " " ), BorderLayout.SOUTH );
        controller.enableCommands();
        // Started after the desktop exists; being a daemon, the thread does not keep the program
        // alive.
        new MarchingAntsThread().start();
    }

    /**
     * Nothing is shown: no splash, desktop, status line or ants thread, and commands are not
     * enabled here.
     */
    public CompositionApplication() {
        initialize();
    }

    /**
     * Returns the menu bar, made even when it is not shown, since making it registers the filter
     * and export actions.
     */
    private JMenuBar initialize() {
        fileFormats.addElement( new FileFormatPNG() );
        fileFormats.addElement( new FileFormatGIF() );
        fileFormats.addElement( new FileFormatTIFF() );
        fileFormats.addElement( new FileFormatTGA() );
        fileFormats.addElement( new FileFormatSunRaster() );
        // setTool runs before the controller is created, which is why setTool checks controller
        // for null; the first tool is the ArrowsTool.
        setTool( (Tool) getPluginTools().get( 0 ) );
        controller = new CompositionController( this );
        return controller.makeMenuBar( null );
    }

    public ResourceBundle getResourceBundle() {
        return ImageEditorPlugin.getDefault().getResourceBundle();
    }

    public ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    public File getPreferencesFolder() {
        // Only the location is returned; the folder is not created here.
        return new File( System.getProperty( "user.home" ), ".imageeditor" );
    }

    /**
     * Shows the program's name for a moment while it starts.
     */
    public void showSplashScreen() {
        final JWindow splash = new JWindow();
        JLabel label = new JLabel( "Image Editor", SwingConstants.CENTER );
        label.setFont( label.getFont().deriveFont( 24f ) );
        splash.getContentPane().add( label );
        splash.setSize( 300, 120 );
        splash.setLocationRelativeTo( null );
        splash.setVisible( true );
        // The Swing timer fires once on the event thread after 1500 ms, since repeats are off, and
        // disposes the splash while the constructor goes on building the interface.
        Timer timer = new Timer( 1500, new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                splash.dispose();
            }

        } );
        timer.setRepeats( false );
        timer.start();
    }

    /**
     * Returns an ImageFilter of the class named, loaded through getClassLoader, or null.
     */
    public ImageFilter getFilter( String name ) {
        try {
            // Needs an accessible no-argument constructor; any failure to find, load or
            // instantiate the class yields null, as does a class that is not an ImageFilter.
            Object filter = getClassLoader().loadClass( name ).getDeclaredConstructor().newInstance();
            return filter instanceof ImageFilter ? (ImageFilter) filter : null;
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * The filters of the Filters menu, each named "Group/Name".
     */
    public Vector getFilters() {
        // New filter instances in a new list on each call, so changes a caller makes to one do not
        // reach the next.
        Vector filters = new Vector();
        filters.addElement( new GaussianFilter( 3 ) );
        filters.addElement( new DilateFilter() );
        filters.addElement( new ErodeFilter() );
        filters.addElement( new InvertAlphaFilter() );
        filters.addElement( new OffsetFilter( 16, 16, true ) );
        return filters;
    }

    public Object getLastFilter() {
        return lastFilter;
    }

    public void setLastFilter( Object lastFilter ) {
        this.lastFilter = lastFilter;
    }

    public List getPluginTools() {
        // Each tool is given this application once, before any of them is used.
        if ( tools == null ) {
            tools = new Vector();
            tools.addElement( new ArrowsTool() );
            tools.addElement( new TextTool() );
            for ( Enumeration e = tools.elements(); e.hasMoreElements(); ) {
                ( (Tool) e.nextElement() ).setApplication( this );
            }
        }
        return tools;
    }

    public Tool getTool() {
        return tool;
    }

    public void setTool( Tool tool ) {
        Tool old = this.tool;
        this.tool = tool;
        firePropertyChange( "tool", old, tool );
        if ( controller != null ) {
            controller.enableCommands();
        }
    }

    /**
     * Shows the tool's customizer in a window of its own.
     */
    public void showToolCustomizer( Tool tool ) {
        Component customizer = tool.getCustomizer();
        // Only a Customizer is handed the tool to edit; any other component is shown as it is.
        if ( customizer instanceof Customizer ) {
            ( (Customizer) customizer ).setObject( tool );
        }
        // A dialog made this way is not modal, so this method returns as soon as it is shown.
        JDialog dialog = new JDialog( getFrame(), tool.getToolTipText() );
        dialog.getContentPane().add( customizer );
        dialog.pack();
        dialog.setLocationRelativeTo( getFrame() );
        dialog.setVisible( true );
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor( int fgColor ) {
        int old = this.fgColor;
        this.fgColor = fgColor;
        firePropertyChange( "fgColor", new Integer( old ), new Integer( fgColor ) );
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor( int bgColor ) {
        int old = this.bgColor;
        this.bgColor = bgColor;
        firePropertyChange( "bgColor", new Integer( old ), new Integer( bgColor ) );
    }

    public PaintingContext getPaintingContext() {
        return paintingContext;
    }

    /**
     * The first format that recognises the file's first bytes, else the first whose extension
     * ends the file's name.
     */
    public FileFormat getFileFormat( File file ) throws IOException {
        byte[] start = new byte[16];
        InputStream in = new FileInputStream( file );
        try {
            // A single read may return fewer bytes than the file holds; bytes not read stay zero.
            in.read( start );
        } finally {
            in.close();
        }
        // Content is tried first, in fileFormats order (PNG, GIF, TIFF, TGA, Sun raster), so bytes
        // that PNG recognises are read as PNG whatever the file's name.
        for ( Enumeration e = fileFormats.elements(); e.hasMoreElements(); ) {
            FileFormat format = (FileFormat) e.nextElement();
            if ( format.canRead( start ) ) {
                return format;
            }
        }
        for ( Enumeration e = fileFormats.elements(); e.hasMoreElements(); ) {
            FileFormat format = (FileFormat) e.nextElement();
            String[] extensions = format.getFileExtensions();
            for ( int i = 0; i < extensions.length; i++ ) {
                // The name is lowercased first, so photo.TGA matches a lowercase extension such as
                // tga.
                if ( file.getName().toLowerCase().endsWith( extensions[i] ) ) {
                    return format;
                }
            }
        }
        throw new IOException( file.getName() + " is in no known format" );
    }

    public Document readDocument( File file ) throws IOException {
        FileFormat format = getFileFormat( file );
        // The file is read before the document exists, so a failed read leaves no document behind.
        CompositionDocument document = new CompositionDocument( this, format.read( file ) );
        // Kept so that writeFile saves in the same format, to the same file.
        document.setFileFormat( format );
        document.setFile( file );
        return document;
    }

    /**
     * Asks for the size and fill of a new image.
     */
    public Document newDocument() {
        // Width and height default to 640 by 480 and are limited to 1 through 10000.
        JSpinner width = new JSpinner( new SpinnerNumberModel( 640, 1, 10000, 1 ) );
        JSpinner height = new JSpinner( new SpinnerNumberModel( 480, 1, 10000, 1 ) );
        JComboBox fill = new JComboBox( new Object[]{ controller.localize( "fillWhite" ), controller.localize( "fillBackground" ), controller.localize( "fillTransparent" ) } );
        JPanel panel = new JPanel( new SuperGridLayout( 0, 2 ) );
        panel.add( new JLabel( controller.localize( "width" ) ) );
        panel.add( width );
        panel.add( new JLabel( controller.localize( "height" ) ) );
        panel.add( height );
        panel.add( new JLabel( controller.localize( "fill" ) ) );
        panel.add( fill );
        // Cancelling or closing the dialog returns null and makes no document.
        if ( JOptionPane.showConfirmDialog( getFrame(), panel, controller.localize( "newImage" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION ) {
            return null;
        }
        // Indexed in the combo's order: 0 opaque white, 1 the current background, 2 fully
        // transparent; choosing Background with bgColor 0xffff0000 fills opaque red.
        int[] colors = { 0xffffffff, bgColor, 0 };
        return new CompositionDocument( this, ( (Integer) width.getValue() ).intValue(), ( (Integer) height.getValue() ).intValue(), colors[fill.getSelectedIndex()] );
    }

    /**
     * Advances the marching ants of the selection outlines until finished.
     */
    public class MarchingAntsThread
            extends
                Thread {

        /**
         * volatile so that finish, called from another thread, is seen by the loop.
         */
        private volatile boolean running = true;

        public MarchingAntsThread() {
            setDaemon( true );
        }

        public void run() {
            while ( running ) {
                try {
                    // An interrupt, as sent by finish, ends the thread at once instead of waiting
                    // out the sleep.
                    sleep( 250 );
                } catch ( InterruptedException e ) {
                    return;
                }
                antsPhase++;
                SwingUtilities.invokeLater( new Runnable() {

                    public void run() {
                        // Runs on the event thread because it touches Swing components; each of
                        // the application's windows is cast to a CompositionWindow.
                        for ( Enumeration e = windows.elements(); e.hasMoreElements(); ) {
                            CompositionView view = ( (CompositionWindow) e.nextElement() ).getCompositionView();
                            // Only views with a selection repaint; getSelectedBounds rescans only
                            // after a change, so ticks with nothing changed cost little.
                            if ( view.getComposition() != null && view.getComposition().getSelectedBounds() != null ) {
                                view.repaint();
                            }
                        }
                    }

                } );
            }
        }

        public void finish() {
            // Clearing the flag alone would wait out the current sleep; the interrupt wakes the
            // thread so run returns.
            running = false;
            interrupt();
        }

    }

}
