/*
 * Checks the editor's image operations end to end on the shared application. Each test opens a
 * document on a small known image, runs actions by name, finishes any pending task on the event
 * thread, and then locates pixels to prove where they moved. Selections are made by painting the
 * selection mask, and a local HTTP server receives the Post to URL job.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ImageOperationJobsTest {

    /**
     * Opaque red and opaque white as ARGB ints, the form getRGB returns.
     */
    static final int RED = 0xffff0000, WHITE = 0xffffffff;

    static CompositionDocument document( BufferedImage image ) {
        return (CompositionDocument) open( image ).getDocument();
    }

    /**
     * Paints the rectangle white into the composition's selection image on the event thread, then
     * has the composition recompute the selection from it.
     */
    static void select( Composition c, int x, int y, int w, int h ) {
        edt( () -> {
            Graphics2D g = c.getSelection().createGraphics();
            g.setColor( Color.WHITE );
            g.fillRect( x, y, w, h );
            g.dispose();
            c.updateAllSelection();
        } );
    }

    /**
     * For actions that queue their work as a pending task: run waits for the action, then
     * performPendingTask completes the task before any pixel is read.
     */
    static void runAndFinish( CompositionDocument document, String action ) {
        run( action );
        edt( document::performPendingTask );
    }

    /** "x,y,width,height": where the red pixel is, and the composition's size. */
    static String where( CompositionDocument document ) {
        // Only the first red pixel in row order is reported, and "none" when there is no red
        // pixel.
        BufferedImage image = document.getCompositeImage();
        for ( int y = 0; y < image.getHeight(); y++ )
            for ( int x = 0; x < image.getWidth(); x++ )
                if ( image.getRGB( x, y ) == RED )
                    return x + "," + y + "," + image.getWidth() + "," + image.getHeight();
        return "none";
    }

    @Test
    void flipsMoveAKnownPixelAndWholeImageTurnsResizeTheComposition() {
        BufferedImage square = image( 5, 5, WHITE );
        square.setRGB( 1, 0, RED );
        CompositionDocument layer = document( square );
        // The red pixel starts at (1,0) in a 5 by 5 layer whose last index is 4. A horizontal flip
        // gives (3,0), a vertical flip (1,4), and a diagonal flip swaps to (0,1). Clockwise
        // rotation maps (x,y) to (4-y,x), giving (4,1); counter-clockwise maps to (y,4-x), giving
        // (0,3); and 180 degrees gives (3,4).
        String[][] layerFlips = { { "flipHorizontal", "3,0" }, { "flipVertical", "1,4" }, { "flipDiagonal", "0,1" },
                { "rotate90cw", "4,1" }, { "rotate90ccw", "0,3" }, { "rotate180", "3,4" } };
        for ( String[] flip : layerFlips ) {
            runAndFinish( layer, flip[0] );
            assertEquals( flip[1] + ",5,5", where( layer ), flip[0] );
            // Each layer flip is remembered as the last filter, and its dialog is titled Flip.
            Dialog last = dialog( action( "showLastFilter" ) );
            assertEquals( "Flip", last.getTitle() );
            press( last, "Cancel" );
            run( "undo" );
            assertEquals( "1,0,5,5", where( layer ), "undo of " + flip[0] );
        }
        BufferedImage wide = image( 6, 4, WHITE );
        wide.setRGB( 1, 0, RED );
        CompositionDocument whole = document( wide );
        // The whole-image versions work on a 6 by 4 image. Plain flips keep the size, while the
        // diagonal flip and the quarter turns swap it to 4 by 6: clockwise sends (1,0) to (3,1)
        // and counter-clockwise to (0,4).
        String[][] imageFlips = { { "flipHorizontalImage", "4,0,6,4" }, { "flipVerticalImage", "1,3,6,4" },
                { "flipDiagonalImage", "0,1,4,6" }, { "rotate90cwImage", "3,1,4,6" }, { "rotate90ccwImage", "0,4,4,6" },
                { "rotate180Image", "4,3,6,4" } };
        for ( String[] flip : imageFlips ) {
            // These run without a pending task to finish. Each is undone, redone and undone again,
            // so the next one starts from the original.
            run( flip[0] );
            assertEquals( flip[1], where( whole ), flip[0] );
            run( "undo" );
            assertEquals( "1,0,6,4", where( whole ), "undo of " + flip[0] );
            run( "redo" );
            assertEquals( flip[1], where( whole ), "redo of " + flip[0] );
            run( "undo" );
        }
    }

    @Test
    void rotateTurnsTheLayerAboutItsCentreAndKeepsToTheSelection() {
        CompositionDocument document = document( image( 8, 6, WHITE ) );
        select( document.getComposition(), 0, 0, 2, 6 );
        runAndFinish( document, "rotate" );
        BufferedImage image = document.getCompositeImage();
        // the 6x8 result is centred, so column 0 is left uncovered; column 7 is not selected
        assertEquals( 0, image.getRGB( 0, 2 ) >>> 24 );
        assertEquals( WHITE, image.getRGB( 1, 2 ) );
        assertEquals( WHITE, image.getRGB( 7, 2 ) );
        // The composition stays 8 wide, because rotate turns the layer within it.
        assertEquals( 8, image.getWidth() );
    }

    @Test
    void fillAndCropKeepToTheSelection() {
        BufferedImage picture = image( 8, 6, WHITE );
        picture.setRGB( 3, 2, RED );
        CompositionDocument document = document( picture );
        Composition c = document.getComposition();
        // Selects columns 5 and 6 of row 4, so the green fill must reach (6,4) but not (4,4).
        select( c, 5, 4, 2, 1 );
        application.setFgColor( 0xff00ff00 );
        runAndFinish( document, "fillSelection" );
        assertEquals( 0xff00ff00, document.getCompositeImage().getRGB( 6, 4 ) );
        assertEquals( WHITE, document.getCompositeImage().getRGB( 4, 4 ) );
        // Cropping to (2,1) with size 5 by 4 moves the red pixel from (3,2) to (1,1) and the green
        // one from (6,4) to (4,3), and drops the selection; undo restores the 8 by 6 original.
        select( c, 2, 1, 5, 4 );
        run( "cropImage" );
        assertEquals( "1,1,5,4", where( document ) );
        assertEquals( 0xff00ff00, document.getCompositeImage().getRGB( 4, 3 ) );
        assertNull( c.getSelectedBounds() );
        run( "undo" );
        assertEquals( "3,2,8,6", where( document ) );
    }

    @Test
    void resizeScalesEveryLayerToTheSizeEnteredInItsDialog() {
        BufferedImage picture = image( 4, 2, RED );
        picture.setRGB( 2, 0, WHITE );
        picture.setRGB( 3, 0, WHITE );
        picture.setRGB( 2, 1, WHITE );
        picture.setRGB( 3, 1, WHITE );
        CompositionDocument document = document( picture );
        // Adds a second layer, so the resize must scale every layer and not only the active one.
        run( "newLayer" );
        press( dialog( action( "resizeImage" ) ), "Cancel" );
        assertEquals( 4, document.getWidth() );
        Dialog d = dialog( action( "resizeImage" ) );
        edt( () -> {
            ( (JSpinner) find( d, c -> c instanceof JSpinner && ( (JSpinner) c ).getValue().equals( 4 ) ) ).setValue( 8 );
            ( (JSpinner) find( d, c -> c instanceof JSpinner && ( (JSpinner) c ).getValue().equals( 2 ) ) ).setValue( 6 );
        } );
        press( d, "OK" );
        assertEquals( 8, document.getWidth() );
        assertEquals( 6, document.getHeight() );
        for ( Object layer : document.getComposition().getLayersModel() )
            assertEquals( 8, ( (com.jhlabs.ie.layer.Layer) layer ).getImage().getWidth() );
        // The left half red and right half white scale to 8 by 6, so row 3 is red at column 0 and
        // white at column 7.
        assertEquals( RED, document.getCompositeImage().getRGB( 0, 3 ) );
        assertEquals( WHITE, document.getCompositeImage().getRGB( 7, 3 ) );
        run( "undo" );
        assertEquals( 4, document.getWidth() );
    }

    @Test
    void filtersRunOnAThreadAndRepeatShowAndUndoTheLastOne() {
        BufferedImage dot = image( 9, 9, WHITE );
        dot.setRGB( 4, 4, 0xff000000 );
        CompositionDocument document = document( dot );
        int[] events = new int[1];
        document.getComposition().addCompositionListener( e -> events[0]++ );
        // The filter is started and finished within one event-thread call, so its state can be
        // checked in between: cropImage is disabled while the filter is pending and enabled again
        // once the task has run.
        edt( () -> {
            action( "Blur/Gaussian Blur" ).run();
            assertTrue( document.isFiltering() );
            assertFalse( application.getController().getAction( "cropImage" ).isEnabled() );
            document.performPendingTask();
            assertFalse( document.isFiltering() );
            assertTrue( application.getController().getAction( "cropImage" ).isEnabled() );
        } );
        BufferedImage once = document.getCompositeImage();
        // Only the blue channel is read. After the blur, the black dot's centre is above 0 and its
        // neighbours below 255, while the centre stays darker than the neighbours, which match at
        // left, right and above.
        int centre = once.getRGB( 4, 4 ) & 0xff, side = once.getRGB( 3, 4 ) & 0xff;
        assertTrue( centre > 0 && side < 255 && centre < side, "the dot spreads" );
        assertEquals( side, once.getRGB( 5, 4 ) & 0xff );
        assertEquals( side, once.getRGB( 4, 3 ) & 0xff );
        runAndFinish( document, "repeatFilter" );
        int twice = document.getCompositeImage().getRGB( 4, 4 ) & 0xff;
        assertTrue( twice > centre, "repeated" );
        // Cancel in the last filter's dialog changes nothing; OK runs the filter again as a
        // pending task.
        press( dialog( action( "showLastFilter" ) ), "Cancel" );
        assertEquals( twice, document.getCompositeImage().getRGB( 4, 4 ) & 0xff );
        press( dialog( action( "showLastFilter" ) ), "OK" );
        edt( document::performPendingTask );
        assertTrue( ( document.getCompositeImage().getRGB( 4, 4 ) & 0xff ) > twice, "shown, then run" );
        int before = events[0];
        // Undo restores the twice-blurred image and notifies the composition's listeners, which
        // the counter added above records.
        run( "undo" );
        assertEquals( twice, document.getCompositeImage().getRGB( 4, 4 ) & 0xff );
        assertTrue( events[0] > before, "the view is told" );
        // inside a selection only
        int left = document.getCompositeImage().getRGB( 3, 4 );
        // With columns 4 to 8 selected, the blur changes the dot but leaves column 3 exactly as it
        // was.
        select( document.getComposition(), 4, 0, 5, 9 );
        runAndFinish( document, "Blur/Gaussian Blur" );
        assertTrue( ( document.getCompositeImage().getRGB( 4, 4 ) & 0xff ) > twice );
        assertEquals( left, document.getCompositeImage().getRGB( 3, 4 ) );
    }

    @Test
    void filtersKeepTheColourWhereAlphaChanges() {
        // Fully transparent green surrounds an opaque red square, so the colour hidden behind zero
        // alpha can be checked.
        BufferedImage picture = image( 9, 9, 0x0000ff00 );
        for ( int y = 3; y < 6; y++ )
            for ( int x = 3; x < 6; x++ )
                picture.setRGB( x, y, RED );
        CompositionDocument document = document( picture );
        // Inverting alpha turns the transparent green into opaque green, showing the colour was
        // kept. A second inversion restores both pixels, and the red square comes back red.
        runAndFinish( document, "Alpha/Invert Alpha" );
        assertEquals( 0xff00ff00, document.getComposition().getActiveImage().getRGB( 0, 0 ) );
        runAndFinish( document, "Alpha/Invert Alpha" );
        assertEquals( 0x0000ff00, document.getComposition().getActiveImage().getRGB( 0, 0 ) );
        assertEquals( RED, document.getComposition().getActiveImage().getRGB( 4, 4 ) );
        // After a blur, the pixel beside the square is partly transparent yet pure red, so the
        // transparent green around it must not tint the edge.
        runAndFinish( document, "Blur/Gaussian Blur" );
        int edge = document.getCompositeImage().getRGB( 2, 4 );
        assertTrue( edge >>> 24 > 0 && edge >>> 24 < 255, "a soft edge" );
        assertEquals( 0xff0000, edge & 0xffffff, "still red" );
    }

    /**
     * Built as a Runnable for dialog() to post with invokeLater, since the action does not return
     * while its modal dialog shows.
     */
    static Runnable action( String name ) {
        return () -> application.getController().getAction( name ).actionPerformed( null );
    }

    /** The URL prompt with the URL typed in. */
    static Dialog prompt( String url ) {
        Dialog input = dialog( action( "postURL" ) );
        edt( () -> ( (JTextField) find( input, c -> c instanceof JTextField ) ).setText( url ) );
        return input;
    }

    /** Posts to a URL that fails and returns the message shown. */
    static String failedPost( String url ) {
        Dialog input = prompt( url );
        // The error message opens while the URL prompt still shows, so the OK click itself is the
        // opener that dialog() waits on.
        Dialog message = dialog( () -> ( (AbstractButton) find( input, c -> c instanceof AbstractButton && "OK".equals( ( (AbstractButton) c ).getText() ) ) ).doClick() );
        String text = (String) ( (JOptionPane) find( message, c -> c instanceof JOptionPane ) ).getMessage();
        press( message, "OK" );
        return text;
    }

    @Test
    void postToUrlSendsTheCompositeAsPngAndPrintsTheReply() throws Exception {
        BufferedImage picture = image( 3, 2, WHITE );
        picture.setRGB( 2, 1, RED );
        document( picture );
        byte[][] body = new byte[1][];
        // Port 0 lets the system pick a free port. The handler keeps the request body and answers
        // with two lines.
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            body[0] = exchange.getRequestBody().readAllBytes();
            byte[] reply = "got it\nsecond line\n".getBytes();
            exchange.sendResponseHeaders( 200, reply.length );
            exchange.getResponseBody().write( reply );
            exchange.close();
        } );
        server.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The reply is printed to System.out, so the output is captured here; finally restores
            // it and stops the server even if the post fails.
            System.setOut( new PrintStream( printed, true ) );
            press( prompt( "http://127.0.0.1:" + server.getAddress().getPort() + "/up" ), "OK" );
        } finally {
            System.setOut( out );
            server.stop( 0 );
        }
        assertEquals( "got it\nsecond line\n", printed.toString().replace( "\r", "" ) );
        // The posted body must decode as an image that matches the 3 by 2 composite.
        BufferedImage sent = ImageIO.read( new ByteArrayInputStream( body[0] ) );
        assertEquals( RED, sent.getRGB( 2, 1 ) );
        assertEquals( WHITE, sent.getRGB( 0, 0 ) );
        assertEquals( 3, sent.getWidth() );
        assertEquals( "The URL is not valid", failedPost( "not a url" ) );
        int closed;
        // Binding a socket and closing it yields a port that was just released, so the post is
        // expected to fail to connect.
        try ( ServerSocket socket = new ServerSocket( 0 ) ) {
            closed = socket.getLocalPort();
        }
        String text = failedPost( "http://127.0.0.1:" + closed + "/up" );
        // The prefix is 24 characters long, so the length check requires some detail after it.
        assertTrue( text.startsWith( "Cannot post to the URL: " ) && text.length() > 24, text );
    }

}
