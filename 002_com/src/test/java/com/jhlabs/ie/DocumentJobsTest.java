/*
 * Drives the stand-alone editor through its document jobs from the test thread. Actions are
 * started through Editor's helpers, the modal dialogs they open are found by walking the component
 * tree and answered, and the outcome is checked on the current CompositionDocument. All tests
 * share the one application that Editor.start creates, so each one works on the document it opens
 * or makes current.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.Document;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.io.FileFormatTGA;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentJobsTest {

    /**
     * A fresh directory for each test, so a file such as p.png never meets output from another
     * test.
     */
    @TempDir
    File dir;

    /**
     * Opens a file chooser through opener, then selects and approves the file on the event thread.
     * It waits until the chooser's dialog is gone and the events queued before it have run, so the
     * document is read or written when choose returns.
     */
    static void choose( Runnable opener, File file ) {
        Dialog d = dialog( opener );
        JFileChooser chooser = (JFileChooser) find( d, c -> c instanceof JFileChooser );
        edt( () -> {
            chooser.setSelectedFile( file );
            chooser.approveSelection();
        } );
        closed( d );
    }

    /**
     * Returned as a Runnable so that dialog() can post it with invokeLater; calling it through
     * invokeAndWait would block until the modal dialog it opens was closed.
     */
    static Runnable action( String name ) {
        return () -> application.getController().getAction( name ).actionPerformed( null );
    }

    static CompositionDocument current() {
        return (CompositionDocument) application.getCurrentDocument();
    }

    /**
     * Expects the seven menus in order, four items under File > Export, a Blur submenu under
     * Filters (index 5), a Toolbox in the frame and five registered filters.
     */
    @Test
    void startBuildsMenusToolboxAndDesktop() {
        start();
        JMenuBar bar = (JMenuBar) find( frame, c -> c instanceof JMenuBar );
        String menus = "";
        for ( int i = 0; i < bar.getMenuCount(); i++ )
            menus += bar.getMenu( i ).getText() + " ";
        assertEquals( "File Edit Select Image Layer Filters View ", menus );
        JMenu export = (JMenu) find( bar.getMenu( 0 ), c -> c instanceof JMenu && "Export".equals( ( (JMenu) c ).getText() ) );
        assertEquals( 4, export.getItemCount(), "the writable formats" );
        assertNotNull( find( bar.getMenu( 5 ), c -> c instanceof JMenu && "Blur".equals( ( (JMenu) c ).getText() ) ) );
        assertNotNull( find( frame, c -> c instanceof Toolbox ) );
        assertEquals( 5, ( (CompositionController) application.getController() ).getFilters().length, "each filter registered once" );
    }

    @Test
    void newImageOpensMagnified() {
        start();
        Dialog d = dialog( action( "new" ) );
        // The width spinner is the first one found, and the height spinner is picked by its
        // current value of 480; combo index 2 gives the transparent fill checked below.
        edt( () -> {
            ( (JSpinner) find( d, c -> c instanceof JSpinner ) ).setValue( 48 );
            ( (JSpinner) find( d, c -> c instanceof JSpinner && ( (JSpinner) c ).getValue().equals( 480 ) ) ).setValue( 20 );
            ( (JComboBox) find( d, c -> c instanceof JComboBox ) ).setSelectedIndex( 2 );
        } );
        press( d, "OK" );
        assertEquals( 48, current().getWidth() );
        assertEquals( 20, current().getHeight() );
        assertEquals( 0, current().getCompositeImage().getRGB( 5, 5 ), "transparent fill" );
        assertEquals( 4.0, ( (CompositionWindow) application.getCurrentDocumentWindow() ).getCompositionView().getScale() );
    }

    @Test
    void openFindsTheFormatByContentThenExtension() throws Exception {
        // A PNG stored under a .gif name, so getFileFormat must judge by content first. The Targa
        // file is found by its extension, and a text file matching neither must raise IOException.
        File png = new File( dir, "red.gif" );
        ImageIO.write( image( 3, 2, 0xffff0000 ), "png", png );
        File tga = new File( dir, "blue.tga" );
        ImageIO.write( image( 8, 6, 0xff0000ff ), "tga", tga );
        start();
        assertTrue( application.getFileFormat( png ) instanceof FileFormatPNG, "content before extension" );
        assertTrue( application.getFileFormat( tga ) instanceof FileFormatTGA, "extension when no content matches" );
        File text = new File( dir, "notes.txt" );
        Files.writeString( text.toPath(), "hello" );
        assertThrows( IOException.class, () -> application.getFileFormat( text ) );
        choose( action( "open" ), tga );
        assertEquals( 0xff0000ff, current().getCompositeImage().getRGB( 2, 1 ) );
        choose( action( "open" ), png );
        assertEquals( 0xffff0000, current().getCompositeImage().getRGB( 2, 1 ) );
        assertEquals( png, current().getFile() );
    }

    @Test
    void unreadableFileIsReportedAndTheEditorStaysUsable() throws Exception {
        File fake = new File( dir, "fake.png" );
        Files.writeString( fake.toPath(), "not an image" );
        Document before = open( image( 2, 2, -1 ) ).getDocument();
        Dialog d = dialog( action( "open" ) );
        JFileChooser chooser = (JFileChooser) find( d, c -> c instanceof JFileChooser );
        // The error message opens while the chooser's dialog still shows; dialog() skips windows
        // that were already showing, so it returns the new message dialog.
        Dialog message = dialog( () -> {
            chooser.setSelectedFile( fake );
            chooser.approveSelection();
        } );
        String text = (String) ( (JOptionPane) find( message, c -> c instanceof JOptionPane ) ).getMessage();
        assertTrue( text.startsWith( "Can't open the file fake.png" ), text );
        press( message, "OK" );
        assertSame( before, current() );
        run( "selectAll" );
        assertNotNull( current().getComposition().getSelectedBounds() );
    }

    @Test
    void saveAsExportAndSaveWriteEachFormatAndClearTheChangedFlag() throws Exception {
        BufferedImage picture = image( 8, 6, 0xffffffff );
        picture.setRGB( 3, 2, 0xff000000 );
        CompositionWindow window = open( picture );
        CompositionDocument document = (CompositionDocument) window.getDocument();
        File gif = new File( dir, "p.gif" );
        // Save As first asks for a format in a JOptionPane. Setting its input value to the second
        // registered format, and then its value to OK_OPTION, moves on to the file chooser.
        Dialog formatChoice = dialog( () -> application.getController().doSaveAs( document ) );
        edt( () -> ( (JOptionPane) find( formatChoice, c -> c instanceof JOptionPane ) ).setInputValue( application.fileFormats.get( 1 ) ) );
        JFileChooser[] chooser = new JFileChooser[1];
        Dialog files = dialog( () -> ( (JOptionPane) find( formatChoice, c -> c instanceof JOptionPane ) ).setValue( JOptionPane.OK_OPTION ) );
        assertNotNull( chooser[0] = (JFileChooser) find( files, c -> c instanceof JFileChooser ) );
        edt( () -> {
            chooser[0].setSelectedFile( gif );
            chooser[0].approveSelection();
        } );
        closed( files );
        // Exports through the actions named after each writable format, giving each chooser a file
        // with that format's extension.
        String[][] formats = { { "PNG", "p.png" }, { "Targa", "p.tga" }, { "Sun raster", "p.ras" } };
        for ( String[] format : formats )
            choose( action( format[0] ), new File( dir, format[1] ) );
        // Every written file must read back with the black pixel at (3,2) and white beside it at
        // (4,2).
        for ( String name : new String[]{ "p.gif", "p.png", "p.tga", "p.ras" } ) {
            BufferedImage read = ( (CompositionDocument) application.readDocument( new File( dir, name ) ) ).getCompositeImage();
            assertEquals( 0xff000000, read.getRGB( 3, 2 ), name );
            assertEquals( 0xffffffff, read.getRGB( 4, 2 ), name );
        }
        edt( () -> document.getComposition().selectAll() );
        assertTrue( document.isChanged() );
        // Save writes to the document's current file and format, which is Sun raster after the
        // exports, and clears the changed flag that is true at this point.
        run( "save" );
        assertFalse( document.isChanged() );
        assertEquals( "Sun raster", document.getFileFormat().toString() );
    }

    @Test
    void failedWriteIsReportedAsNotSaved() {
        CompositionDocument document = (CompositionDocument) open( image( 2, 2, -1 ) ).getDocument();
        document.setFileFormat( new FileFormatPNG() );
        // The parent directory does not exist, so the write fails; save must return false and
        // leave the document changed.
        document.setFile( new File( dir, "missing/p.png" ) );
        edt( () -> document.getComposition().selectAll() );
        edt( () -> assertFalse( application.getController().save( document ) ) );
        assertTrue( document.isChanged() );
    }

    @Test
    void revertRereadsTheFile() throws Exception {
        start();
        File file = new File( dir, "r.png" );
        ImageIO.write( image( 4, 4, 0xff00ff00 ), "png", file );
        edt( () -> {
            // IOException is checked and the Runnable cannot throw it, so it is wrapped for edt to
            // rethrow.
            try {
                application.makeWindow( application.readDocument( file ), null, true, null );
            } catch ( IOException e ) {
                throw new RuntimeException( e );
            }
        } );
        CompositionDocument document = current();
        run( "selectAll" );
        run( "clear" );
        assertEquals( 0, document.getCompositeImage().getRGB( 1, 1 ) );
        run( "revert" );
        assertEquals( 0xff00ff00, document.getCompositeImage().getRGB( 1, 1 ) );
        assertFalse( document.isChanged() );
        // Revert rereads the file, so the active layer is the one a freshly read file gets, named
        // Background.
        assertEquals( "Background", document.getComposition().getActiveLayer().getName() );
    }

    @Test
    void closeAsksBeforeDiscardingChanges() {
        CompositionWindow window = open( image( 2, 2, -1 ) );
        run( "selectAll" );
        // closeWindow(true) asks first when there are unsaved changes; Cancel must keep the window
        // current.
        press( dialog( () -> window.closeWindow( true ) ), "Cancel" );
        assertSame( window, application.getCurrentDocumentWindow() );
        press( dialog( action( "close" ) ), "No" );
        assertNull( window.getContentPane().getParent() );
        CompositionWindow unchanged = open( image( 2, 2, -1 ) );
        // An unchanged window closes without a question, which this relies on: run would block on
        // a modal dialog here.
        run( "close" );
        assertNull( unchanged.getContentPane().getParent() );
    }

    @Test
    void printWithoutAPrinterDrawsNothing() {
        open( image( 2, 2, -1 ) );
        // No print service is expected, so print shows a message dialog instead of printing.
        Dialog noPrinter = dialog( action( "print" ) );
        assertNotNull( find( noPrinter, c -> c instanceof javax.swing.JLabel && "No print service found.".equals( ( (javax.swing.JLabel) c ).getText() ) ) );
        press( noPrinter, "OK" );
    }

    @Test
    void undoThenRedoRestoresBothImages() {
        CompositionDocument document = (CompositionDocument) open( image( 3, 3, -1 ) ).getDocument();
        application.setFgColor( 0xffff0000 );
        run( "selectAll" );
        run( "fillSelection" );
        // fillSelection leaves its work as a pending task, and it is finished here on the event
        // thread before the pixel is read.
        edt( document::performPendingTask );
        assertEquals( 0xffff0000, document.getCompositeImage().getRGB( 1, 1 ) );
        run( "undo" );
        assertEquals( -1, document.getCompositeImage().getRGB( 1, 1 ) );
        run( "redo" );
        assertEquals( 0xffff0000, document.getCompositeImage().getRGB( 1, 1 ) );
    }

}
