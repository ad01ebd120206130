/*
 * Tests the drawing tools by sending made-up mouse and key events straight to a CompositionView
 * and reading the active layer's pixels. The arrows tool, plugin tool 0, is set up by one helper
 * with a foreground colour, line width and arrowhead styles, and then a press, a drag and a
 * release draw one stroke. Counting non-white pixels on the white layer shows how much a stroke
 * drew, and undo and redo are checked against those counts. Other tests cover the text tool,
 * plugin tool 1, the toolbox buttons and colour patches, and the arrow customizer dialog.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.tool.ArrowsTool;
import com.jhlabs.ie.tool.DrawingToolCustomizer;
import com.jhlabs.ie.tool.TextTool;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

class ToolJobsTest {

    /**
     * Opaque ARGB values; WHITE equals −1 as an int, which is how getRGB reports white.
     */
    static final int WHITE = 0xffffffff, BLACK = 0xff000000, RED = 0xffff0000, BLUE = 0xff0000ff;

    static ArrowsTool arrows( int start, int end, float lineWidth ) {
        // Plugin tool 0 is cast to ArrowsTool, and every setting is applied in a single
        // event-thread task before the tool is returned.
        ArrowsTool tool = (ArrowsTool) start().getPluginTools().get( 0 );
        edt( () -> {
            application.setTool( tool );
            application.setFgColor( BLACK );
            application.getPaintingContext().setLineWidth( lineWidth );
            tool.setArrowStyleStart( start );
            tool.setArrowStyleEnd( end );
            tool.setArrowWidth( 3 );
            tool.setArrowLength( 5 );
        } );
        return tool;
    }

    static MouseEvent mouse( CompositionView view, int id, int mods, int x, int y ) {
        // Every event uses button 1 and a click count of 1, and each time is 0.
        return new MouseEvent( view, id, 0, mods, x, y, 1, false, MouseEvent.BUTTON1 );
    }

    static void press( CompositionView view, int mods, int x, int y ) {
        // A drag 3 right and 2 down follows the press, so the tool sees movement before release
        // and the release point then sets the end.
        edt( () -> {
            view.dispatchEvent( mouse( view, MouseEvent.MOUSE_PRESSED, mods | InputEvent.BUTTON1_DOWN_MASK, x, y ) );
            view.dispatchEvent( mouse( view, MouseEvent.MOUSE_DRAGGED, mods | InputEvent.BUTTON1_DOWN_MASK, x + 3, y + 2 ) );
        } );
    }

    static void release( CompositionView view, int mods, int x, int y ) {
        // The release carries no BUTTON1_DOWN_MASK, because the button is up by then.
        edt( () -> view.dispatchEvent( mouse( view, MouseEvent.MOUSE_RELEASED, mods, x, y ) ) );
    }

    static void drag( CompositionView view, int mods, int x1, int y1, int x2, int y2 ) {
        press( view, mods, x1, y1 );
        release( view, mods, x2, y2 );
    }

    static CompositionView view( int w, int h ) {
        CompositionView view = open( image( w, h, WHITE ) ).getCompositionView();
        // Scale 1 makes view coordinates equal image pixels until a test changes the scale.
        edt( () -> view.setScale( 1 ) );
        return view;
    }

    static BufferedImage layer( CompositionView view ) {
        return view.getComposition().getActiveImage();
    }

    /**
     * A one-pixel line from x 5 to x 30 counts 30 − 5 + 1 = 26.
     */
    static int ink( BufferedImage image ) {
        int n = 0;
        for ( int y = 0; y < image.getHeight(); y++ )
            for ( int x = 0; x < image.getWidth(); x++ )
                if ( image.getRGB( x, y ) != WHITE )
                    n++;
        return n;
    }

    @Test
    void dragDrawsAtImagePixelsAtZoom1And4AndUndoes() {
        arrows( ArrowsTool.ARROWHEAD_NONE, ArrowsTool.ARROWHEAD_NONE, 1 );
        CompositionView view = view( 40, 40 );
        assertEquals( 7, view.XTox( 7 ) );
        press( view, 0, 5, 10 );
        // Between press and release the layer stays white, so the stroke is drawn only as a
        // preview.
        assertEquals( 0, ink( layer( view ) ), "only a preview while dragging" );
        release( view, 0, 30, 10 );
        BufferedImage image = layer( view );
        assertEquals( BLACK, image.getRGB( 5, 10 ) );
        assertEquals( BLACK, image.getRGB( 30, 10 ) );
        assertEquals( 26, ink( image ), "one pixel wide from x 5 to 30" );

        edt( () -> view.setScale( 4 ) );
        // At scale 4, view 7 / 4 rounds down to pixel 1 and 8 / 4 to pixel 2.
        assertEquals( 1, view.XTox( 7 ) );
        assertEquals( 2, view.YToy( 8 ) );
        // The offsets inside each 4-pixel cell disappear: (23,81) maps to (5,20) and (122,83) to
        // (30,20), another 26 pixels.
        drag( view, 0, 4 * 5 + 3, 4 * 20 + 1, 4 * 30 + 2, 4 * 20 + 3 );
        image = layer( view );
        assertEquals( BLACK, image.getRGB( 5, 20 ) );
        assertEquals( BLACK, image.getRGB( 30, 20 ) );
        assertEquals( 52, ink( image ) );

        run( "undo" );
        assertEquals( 26, ink( layer( view ) ) );
        run( "redo" );
        assertEquals( 52, ink( layer( view ) ) );
    }

    @Test
    void arrowRepaintsItsBoundsInTheLineWidth() {
        arrows( ArrowsTool.ARROWHEAD_NONE, ArrowsTool.ARROWHEAD_LINE, 2 );
        CompositionView view = view( 60, 60 );
        Rectangle[] bounds = new Rectangle[1];
        // The listener keeps only the bounds of the last composition event.
        view.getComposition().addCompositionListener( e -> bounds[0] = e.getBounds() );
        drag( view, 0, 10, 10, 20, 30 );
        assertEquals( new Rectangle( 1, 1, 29, 39 ), bounds[0] );
        bounds[0] = null;
        run( "undo" );
        assertNotNull( bounds[0], "undo shows the restored image" );
        edt( () -> application.getPaintingContext().setLineWidth( 4 ) );
        drag( view, 0, 10, 40, 50, 40 );
        BufferedImage image = layer( view );
        // A 4-wide horizontal line centred on y 40 covers rows 38 to 41, with rows 37 and 42 left
        // white.
        for ( int y = 38; y < 42; y++ )
            assertEquals( BLACK, image.getRGB( 25, y ), "4 wide" );
        assertEquals( WHITE, image.getRGB( 25, 37 ) );
        assertEquals( WHITE, image.getRGB( 25, 42 ) );
    }

    @Test
    void arrowheadStylesChangeThePixelsAtEitherEnd() {
        CompositionView view = view( 60, 40 );
        // Ink at the head's base beside the shaft, inside the head on the shaft, and at an arm's end.
        int[][] at = { { 45, 19 }, { 48, 20 }, { 45, 17 } };
        // Entries for styles 0 to 3 give whether the three points are inked: style 0 inks only the
        // shaft point, and style 3 inks all three.
        String[] expected = { "010", "011", "101", "111" };
        for ( int s = 0; s < 4; s++ ) {
            arrows( s, s, 1 );
            drag( view, 0, 10, 20, 50, 20 );
            BufferedImage image = layer( view );
            // Undo returns the layer to white before the next style draws, and the pixels are read
            // from the image taken before the undo.
            run( "undo" );
            String end = "", start = "";
            for ( int[] p : at ) {
                end += image.getRGB( p[0], p[1] ) == WHITE ? 0 : 1;
                // The stroke runs from x 10 to x 50, so 60 − x mirrors each point onto the start
                // arrowhead.
                start += image.getRGB( 60 - p[0], p[1] ) == WHITE ? 0 : 1;
            }
            assertEquals( expected[s], end, "style " + s );
            assertEquals( expected[s], start, "style " + s + " at the start" );
        }
    }

    @Test
    void metaPicksTheColourUnderThePointer() {
        arrows( ArrowsTool.ARROWHEAD_NONE, ArrowsTool.ARROWHEAD_NONE, 1 );
        CompositionView view = view( 40, 40 );
        edt( () -> layer( view ).setRGB( 35, 35, RED ) );
        drag( view, 0, 5, 5, 35, 35 );
        assertEquals( BLACK, application.getFgColor(), "no Meta: the foreground colour" );
        edt( () -> layer( view ).setRGB( 35, 5, RED ) );
        // With Meta the colour under the release point (35,5) becomes the foreground, and the
        // stroke from (5,20) is drawn in that red.
        drag( view, InputEvent.META_DOWN_MASK, 5, 20, 35, 5 );
        assertEquals( RED, application.getFgColor() );
        assertEquals( RED, layer( view ).getRGB( 5, 20 ) );
    }

    @Test
    void toolboxButtonsSelectToolsAndPatchesFollowColours() {
        start();
        Toolbox toolbox = (Toolbox) find( frame, c -> c instanceof Toolbox );
        JToggleButton text = (JToggleButton) find( toolbox, c -> c instanceof JToggleButton && "Text Tool".equals( ( (JToggleButton) c ).getText() ) );
        JToggleButton line = (JToggleButton) find( toolbox, c -> c instanceof JToggleButton && "Line Tool".equals( ( (JToggleButton) c ).getText() ) );
        edt( text::doClick );
        assertTrue( application.getTool() instanceof TextTool );
        // Choosing the tool in code must also move the toolbox toggle from Text to Line.
        edt( () -> application.setTool( (Tool) application.getPluginTools().get( 0 ) ) );
        assertTrue( line.isSelected() && !text.isSelected() );

        Toolbox.ColorPatches patches = toolbox.colorPatches;
        RepaintManager manager = RepaintManager.currentManager( patches );
        boolean[] dirty = new boolean[2];
        // Each check clears the patches' dirty region first, so a non-empty region afterwards
        // comes from that one change.
        edt( () -> {
            manager.markCompletelyClean( patches );
            application.setFgColor( BLUE );
            dirty[0] = !manager.getDirtyRegion( patches ).isEmpty();
            manager.markCompletelyClean( patches );
            application.getPaintingContext().setLineWidth( 3 );
            dirty[1] = !manager.getDirtyRegion( patches ).isEmpty();
        } );
        assertTrue( dirty[0] && dirty[1], "repaint on fgColor and lineWidth" );

        // Each row gives a click point and a colour: (10,10) opens the foreground chooser and
        // (40,40) the background one.
        for ( int[] at : new int[][]{ { 10, 10, 0xff00ff00 }, { 40, 40, 0xffffff00 } } ) {
            Dialog d = dialog( () -> patches.dispatchEvent( new MouseEvent( patches, MouseEvent.MOUSE_CLICKED, 0, 0, at[0], at[1], 1, false, MouseEvent.BUTTON1 ) ) );
            edt( () -> ( (JColorChooser) find( d, c -> c instanceof JColorChooser ) ).setColor( new Color( at[2] ) ) );
            Editor.press( d, "OK" );
        }
        assertEquals( 0xff00ff00, application.getFgColor() );
        assertEquals( 0xffffff00, application.getBgColor() );
        BufferedImage painted = new BufferedImage( 48, 56, BufferedImage.TYPE_INT_ARGB );
        edt( () -> patches.paint( painted.getGraphics() ) );
        assertEquals( 0xff00ff00, painted.getRGB( 10, 10 ) );
        assertEquals( 0xffffff00, painted.getRGB( 40, 40 ) );
        // Background goes back to white because application is a static field that the other tests
        // also read.
        edt( () -> application.setBgColor( WHITE ) );
    }

    @Test
    void textToolTypesTextInTheForegroundColourOnEnter() {
        TextTool tool = (TextTool) start().getPluginTools().get( 1 );
        CompositionView view = view( 60, 30 );
        edt( () -> {
            application.setTool( tool );
            application.setFgColor( BLUE );
        } );
        // A click with no real movement places the text tool's insertion point at (5,20).
        drag( view, 0, 5, 20, 5, 20 );
        for ( char c : "Hi\n".toCharArray() ) {
            // The check runs before each character, so the layer stays white after "H" and "Hi"
            // and changes only once Enter is typed.
            assertEquals( 0, ink( layer( view ) ), "shown as the pending task until Enter" );
            edt( () -> view.dispatchEvent( new KeyEvent( view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c ) ) );
        }
        assertNull( view.getDocument().getPendingTask() );
        BufferedImage image = layer( view );
        int blue = 0;
        for ( int y = 0; y < 30; y++ )
            for ( int x = 0; x < 60; x++ )
                if ( image.getRGB( x, y ) == BLUE )
                    blue++;
        // Every non-white pixel must be blue, and there must be more than 10 of them.
        assertTrue( blue > 10 && blue == ink( image ), "text in blue only" );
    }

    @Test
    void toolPropertiesShowTheArrowCustomizer() {
        ArrowsTool tool = arrows( ArrowsTool.ARROWHEAD_NONE, ArrowsTool.ARROWHEAD_LINE, 1 );
        // The text tool, plugin tool 1, offers no properties, so the action is disabled until the
        // arrows tool is chosen again.
        edt( () -> application.setTool( (Tool) application.getPluginTools().get( 1 ) ) );
        assertFalse( application.getController().getAction( "toolProperties" ).isEnabled() );
        edt( () -> application.setTool( tool ) );
        assertTrue( application.getController().getAction( "toolProperties" ).isEnabled() );
        run( "toolProperties" );
        JDialog dialog = null;
        for ( Window w : Window.getWindows() )
            if ( w.isShowing() && w instanceof JDialog && find( (JDialog) w, c -> c instanceof DrawingToolCustomizer ) != null )
                dialog = (JDialog) w;
        JDialog d = dialog;
        assertNotNull( d );
        edt( () -> {
            ( (JComboBox) find( d, c -> c instanceof JComboBox && ( (JComboBox) c ).getSelectedIndex() == 0 ) ).setSelectedIndex( 2 );
            ( (JComboBox) find( d, c -> c instanceof JComboBox && ( (JComboBox) c ).getSelectedIndex() == 1 ) ).setSelectedIndex( 3 );
            ( (JSpinner) find( d, c -> c instanceof JSpinner && ( (JSpinner) c ).getValue().equals( 1.0 ) ) ).setValue( 4.0 );
            ( (JSpinner) find( d, c -> c instanceof JSpinner && ( (JSpinner) c ).getValue().equals( 5f ) ) ).setValue( 7f );
            d.dispose();
        } );
        assertEquals( ArrowsTool.ARROWHEAD_HOLLOW, tool.getArrowStyleStart() );
        assertEquals( ArrowsTool.ARROWHEAD_FILLED, tool.getArrowStyleEnd() );
        assertEquals( 4f, application.getPaintingContext().getLineWidth() );
        assertEquals( 7f, tool.getArrowLength() );
    }

}
