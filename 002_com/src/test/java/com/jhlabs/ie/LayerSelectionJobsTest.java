/*
 * Tests the editor's layer, selection, clipboard, view and zoom commands by running named
 * controller actions, key presses and dialogs through helpers imported statically from Editor. The
 * checks go back through a few small readers: the layer names, pixels of the flattened composite,
 * alpha in the selection mask, each action's enabled flag and the image on the clipboard. All of
 * these read the application's current document, so each test opens its own image before asking
 * anything. Views are painted into off-screen images with a fixed marching-ants phase, so dash
 * patterns and overlay colours can be compared pixel by pixel.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.layer.Layer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LayerSelectionJobsTest {

    /**
     * The cast fails with ClassCastException if the current document is not a CompositionDocument,
     * and every reader below goes through this call.
     */
    static Composition composition() {
        return ( (CompositionDocument) application.getCurrentDocument() ).getComposition();
    }

    /**
     * Walks the layers model from the bottom layer to the top and puts a comma after each name, so
     * one layer reads "Background," and no layers give "". Test one shows the order: after "Layer
     * 3" is moved down twice it comes first and is reported as the bottom layer.
     */
    static String names() {
        String names = "";
        for ( Object layer : composition().getLayersModel() )
            names += ( (Layer) layer ).getName() + ",";
        return names;
    }

    /**
     * The state enableCommands gave the action and its menu item.
     */
    static boolean enabled( String action ) {
        // Reads the raw "enabled" property and unboxes it, so a missing value throws
        // NullPointerException rather than counting as false.
        return (Boolean) application.getController().getAction( action ).getValue( "enabled" );
    }

    /**
     * Samples the composite image of all visible layers as ARGB, not the active layer, so a merge
     * or float that keeps the picture keeps these values.
     */
    static int pixel( int x, int y ) {
        return composition().getCompositeImage().getRGB( x, y );
    }

    static Runnable action( String name ) {
        // Wraps the lookup in a Runnable so dialog() can start the action, and passes it a null
        // ActionEvent.
        return () -> application.getController().getAction( name ).actionPerformed( null );
    }

    static int selected( int x, int y ) {
        // The unsigned shift leaves the mask's alpha in the range 0 to 255: 0xff000000 gives 255,
        // where >> would give -1.
        return composition().getSelection().getRGB( x, y ) >>> 24;
    }

    /**
     * Presses the key in the view, as the user does with the view focused.
     */
    static void key( CompositionView view, int code ) {
        // Only KEY_PRESSED is sent, with no modifiers and no character, and it is dispatched on
        // the event thread through edt.
        edt( () -> view.dispatchEvent( new KeyEvent( view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED ) ) );
    }

    static BufferedImage clipboard() throws Exception {
        // getData throws UnsupportedFlavorException when the clipboard holds no image, which is
        // why the callers declare throws Exception.
        return (BufferedImage) CompositionApplication.clipboard.getData( DataFlavor.imageFlavor );
    }

    /**
     * TYPE_INT_RGB drops alpha, so every sample is opaque, and setting antsPhase in the same
     * event-thread task as the paint fixes where the dashes fall.
     */
    static BufferedImage paint( CompositionView view, int antsPhase ) {
        BufferedImage image = new BufferedImage( view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB );
        edt( () -> {
            application.antsPhase = antsPhase;
            view.paint( image.getGraphics() );
        } );
        return image;
    }

    @Test
    void layerCommandsReorderMergeAndUndoWithTheirEnabledStates() {
        // A single layer of half-transparent red, 0x80 alpha, so merging two copies later gives a
        // predictable blend.
        open( image( 2, 2, 0x80ff0000 ) );
        assertFalse( enabled( "moveLayerUp" ) || enabled( "moveLayerDown" ) || enabled( "mergeLayerDown" ), "one layer" );
        assertTrue( enabled( "newLayer" ) && enabled( "deleteLayer" ) && enabled( "duplicateLayer" ) && enabled( "renameLayer" ) );
        run( "duplicateLayer" );
        assertEquals( "Background,Background copy,", names() );
        assertFalse( enabled( "moveLayerUp" ), "top layer" );
        assertTrue( enabled( "moveLayerDown" ) && enabled( "mergeLayerDown" ) );
        run( "newLayer" );
        // Two moves take the new layer from the top, past "Background copy" and "Background", to
        // the bottom.
        run( "moveLayerDown" );
        run( "moveLayerDown" );
        assertEquals( "Layer 3,Background,Background copy,", names() );
        assertFalse( enabled( "moveLayerDown" ) || enabled( "mergeLayerDown" ), "bottom layer" );
        assertTrue( enabled( "moveLayerUp" ) );
        // The deleted layer was the bottom one, and the layer above it, "Background", becomes
        // active.
        run( "deleteLayer" );
        assertEquals( "Background", composition().getActiveLayer().getName() );
        run( "moveLayerUp" );
        assertEquals( "Background copy,Background,", names() );
        int before = pixel( 1, 1 );
        run( "mergeLayerDown" );
        assertEquals( "Background copy,", names() );
        assertEquals( before, pixel( 1, 1 ) );
        // Source-over alpha is 0.5 + 0.5 × (1 − 0.5) = 0.75, or about 191 = 0xbf, and the delta of
        // 1 allows for rounding.
        assertEquals( 0xbf, pixel( 1, 1 ) >>> 24, 1, "half over half covers three quarters" );
        run( "undo" );
        assertEquals( "Background copy,Background,", names() );
        // After undo the upper layer again holds its own 0x80 alpha, not the merged 0xbf.
        assertEquals( 0x80, composition().getActiveImage().getRGB( 1, 1 ) >>> 24 );
        run( "redo" );
        assertEquals( "Background copy,", names() );
    }

    @Test
    void renameMarksTheDocumentChangedAndUndoes() {
        CompositionDocument document = (CompositionDocument) open( image( 2, 2, -1 ) ).getDocument();
        Dialog d = dialog( action( "renameLayer" ) );
        // The rename dialog has one text field, and its new text is set on the event thread before
        // OK is pressed.
        edt( () -> ( (JTextField) find( d, c -> c instanceof JTextField ) ).setText( "Sky" ) );
        press( d, "OK" );
        assertEquals( "Sky,", names() );
        assertTrue( document.isChanged() );
        run( "undo" );
        assertEquals( "Background,", names() );
        run( "redo" );
        assertEquals( "Sky,", names() );
    }

    @Test
    void selectionCommandsShapeTheMask() {
        BufferedImage picture = image( 10, 8, 0 );
        // A new BufferedImage's graphics paint in white, so the 4 by 4 square becomes opaque on a
        // transparent ground.
        picture.getGraphics().fillRect( 2, 2, 4, 4 );
        open( picture );
        assertFalse( enabled( "growSelection" ) || enabled( "shrinkSelection" ) || enabled( "featherSelection" ), "nothing selected" );
        run( "selectionFromAlpha" );
        assertEquals( new Rectangle( 2, 2, 4, 4 ), composition().getSelectedBounds() );
        assertTrue( enabled( "growSelection" ) );
        run( "growSelection" );
        // Growing by one pixel on each side turns the 4 by 4 square into 6 by 6 at (1,1).
        assertEquals( new Rectangle( 1, 1, 6, 6 ), composition().getSelectedBounds() );
        run( "shrinkSelection" );
        run( "shrinkSelection" );
        // Each shrink takes one pixel from every side: 6 becomes 4 and then 2, so the square ends
        // at (3,3).
        assertEquals( new Rectangle( 3, 3, 2, 2 ), composition().getSelectedBounds() );
        run( "undo" );
        // One undo reverses only the second shrink, bringing back the 4 by 4 state.
        assertEquals( new Rectangle( 2, 2, 4, 4 ), composition().getSelectedBounds() );
        run( "selectInverse" );
        assertEquals( new Rectangle( 0, 0, 10, 8 ), composition().getSelectedBounds() );
        // Inverting leaves the former square unselected, while the bounds now cover the whole 10
        // by 8 image.
        assertEquals( 0, selected( 3, 3 ) );
        run( "selectNone" );
        assertNull( composition().getSelectedBounds() );
        run( "selectAll" );
        assertEquals( 255, selected( 9, 7 ) );
        run( "selectionFromAlpha" );
        Dialog d = dialog( action( "featherSelection" ) );
        // A feather radius of 2 should spread the mask past the square into the ring 1 pixel
        // outside it.
        edt( () -> ( (JSlider) find( d, c -> c instanceof JSlider ) ).setValue( 2 ) );
        press( d, "OK" );
        assertTrue( composition().getSelectedBounds().contains( new Rectangle( 1, 1, 6, 6 ) ) );
        assertTrue( selected( 2, 2 ) > 0 && selected( 2, 2 ) < 255, "a soft edge" );
    }

    @Test
    void showSelectionAndMarchingAnts() {
        BufferedImage picture = image( 20, 20, 0xff0000ff );
        CompositionView view = open( picture ).getCompositionView();
        run( "zoom-1" );
        run( "selectAll" );
        // The right-arrow nudge moves the full selection one pixel, so its left edge lies at x 1
        // at zoom 1.
        key( view, KeyEvent.VK_RIGHT );
        String[] ants = new String[2];
        for ( int phase = 0; phase < 2; phase++ ) {
            // Phases 0 and 4 are sampled down column 1, writing "x" for black ant pixels, so the
            // two strings differ when the dash pattern shifts with the phase.
            BufferedImage shown = paint( view, phase * 4 );
            ants[phase] = "";
            for ( int y = 2; y < 18; y++ )
                ants[phase] += shown.getRGB( 1, y ) == 0xff000000 ? "x" : "-";
        }
        assertTrue( ants[0].contains( "xxxx----" ), "dashes along the side: " + ants[0] );
        assertNotEquals( ants[0], ants[1], "the dashes move" );
        int phase = application.antsPhase;
        // Sleeps 600 ms so the background ants thread has time to advance antsPhase at least once.
        sleep( 600 );
        assertNotEquals( phase, application.antsPhase, "the marching ants thread runs" );
        run( "showSelection" );
        // The mask keeps only the RGB part, because paint() always returns opaque pixels.
        assertEquals( 0xffffff, paint( view, 0 ).getRGB( 5, 5 ) & 0xffffff, "the selection drawn white" );
        run( "showSelection" );
        // The second showSelection turns the overlay off again, so the blue picture shows through.
        assertEquals( 0x0000ff, paint( view, 0 ).getRGB( 5, 5 ) & 0xffffff );
    }

    @Test
    void copyPasteClearAndNudgeWithoutWrap() throws Exception {
        BufferedImage picture = image( 8, 6, -1 );
        picture.setRGB( 1, 1, 0xff000000 );
        CompositionView view = open( picture ).getCompositionView();
        CompositionApplication.clipboard.setContents( new StringSelection( "text" ), null );
        // Commands are re-enabled by hand after a text selection is placed on the clipboard, so
        // paste now sees no image to paste.
        edt( () -> application.getController().enableCommands() );
        assertFalse( enabled( "paste" ), "no image on the clipboard" );
        run( "selectAll" );
        key( view, KeyEvent.VK_RIGHT );
        key( view, KeyEvent.VK_UP );
        // Right then up shifts the full 8 by 6 selection to (1,−1), and it is clipped to 1,0,7,5
        // instead of wrapping to the far side.
        assertEquals( new Rectangle( 1, 0, 7, 5 ), composition().getSelectedBounds(), "nothing wraps round" );
        run( "copy" );
        assertEquals( 7, clipboard().getWidth() );
        // The copy starts at image x 1, so the black pixel at (1,1) becomes clipboard pixel (0,1).
        assertEquals( 0xff000000, clipboard().getRGB( 0, 1 ) );
        assertTrue( enabled( "paste" ) );
        run( "paste" );
        assertTrue( composition().hasFloatingSelection() );
        // The paste floats at the origin: image (0,1) shows the black pixel and (1,1) shows a
        // copied white pixel above the original black one.
        assertEquals( 0xff000000, pixel( 0, 1 ) );
        assertEquals( -1, pixel( 1, 1 ) );
        assertEquals( new Rectangle( 0, 0, 7, 5 ), composition().getSelectedBounds() );
        // Delete drops the floating paste, and the black pixel under it at (1,1) shows again.
        key( view, KeyEvent.VK_DELETE );
        assertFalse( composition().hasFloatingSelection() );
        assertEquals( 0xff000000, pixel( 1, 1 ) );
        run( "undo" );
        assertEquals( 0xff000000, pixel( 0, 1 ) );
        run( "redo" );
        assertEquals( -1, pixel( 0, 1 ) );
        // Backspace clears the selected pixels to transparent, while (7,5), outside the 7 by 5
        // selection at the origin, stays white.
        key( view, KeyEvent.VK_BACK_SPACE );
        assertEquals( 0, pixel( 1, 1 ) );
        assertEquals( -1, pixel( 7, 5 ) );
    }

    @Test
    void cutCopyMergedFloatAndTheDebugFrame() throws Exception {
        open( image( 4, 4, 0xffff0000 ) );
        // The new transparent layer is active, so a plain copy takes its empty pixels, while
        // copyMerged takes the red below.
        run( "newLayer" );
        run( "selectAll" );
        run( "copy" );
        assertEquals( 0, clipboard().getRGB( 1, 1 ) );
        run( "copyMerged" );
        assertEquals( 0xffff0000, clipboard().getRGB( 1, 1 ) );
        // Deleting the empty layer makes the red background active again for cut.
        run( "deleteLayer" );
        run( "cut" );
        assertEquals( 0, pixel( 1, 1 ) >>> 24 );
        assertEquals( 0xffff0000, clipboard().getRGB( 3, 3 ) );
        run( "undo" );
        assertEquals( 0xffff0000, pixel( 1, 1 ) );
        // Floating lifts the pixels into a floating layer: the active image is now transparent,
        // while the composite still shows red.
        run( "floatSelection" );
        assertEquals( 0, composition().getActiveImage().getRGB( 1, 1 ) >>> 24 );
        assertEquals( 0xffff0000, composition().getFloatingLayer().getImage().getRGB( 1, 1 ) );
        assertEquals( 0xffff0000, pixel( 1, 1 ) );
        assertFalse( enabled( "floatSelection" ) );
        run( "debug" );
        Frame debug = null;
        // The debug frame is found as the showing frame that has a "Floating" label.
        for ( Frame f : Frame.getFrames() )
            if ( f.isShowing() && find( f, c -> c instanceof JLabel && "Floating".equals( ( (JLabel) c ).getText() ) ) != null )
                debug = f;
        assertNotNull( find( debug, c -> c instanceof JLabel && "Background".equals( ( (JLabel) c ).getText() ) ) );
        assertNotNull( find( debug, c -> c instanceof JLabel && ( (JLabel) c ).getIcon() != null ) );
        debug.dispose();
        run( "selectNone" );
        run( "selectAll" );
        run( "clear" );
        run( "debug" );
        // The undo must reverse the clear, which shows that opening the debug frame pushed no undo
        // step between them.
        run( "undo" );
        assertEquals( 0xffff0000, pixel( 1, 1 ), "the debug frame made no undo step" );
        // Every frame except the main one is disposed, so later frame searches do not find old
        // debug frames.
        for ( Frame f : Frame.getFrames() )
            if ( f != frame )
                f.dispose();
    }

    @Test
    void floatThenDropKeepsThePixels() {
        // 0xc0 alpha would change if the float and the drop composited the pixels twice.
        open( image( 2, 2, 0xc0ff0000 ) );
        run( "selectAll" );
        run( "floatSelection" );
        run( "selectNone" );
        assertEquals( 0xc0ff0000, pixel( 1, 1 ) );
    }

    @Test
    void zoomsSizeTheWindowToFitAndTheGridShows() {
        CompositionView view = open( image( 20, 15, -1 ) ).getCompositionView();
        JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass( JInternalFrame.class, view );
        String scales = "";
        // zoomIn doubles the scale and zoomOut halves it, giving 16 → 32 → 16 before the fixed
        // zooms.
        for ( String zoom : new String[]{ "zoom-16", "zoomIn", "zoomOut", "zoom-1", "zoom-2", "zoom-4", "zoom-8" } ) {
            run( zoom );
            scales += (int) view.getScale() + " ";
            // At scale 8 and above the window is sized to the view, so the view's parent matches
            // the preferred size exactly.
            if ( view.getScale() >= 8 )
                assertEquals( view.getPreferredSize(), view.getParent().getSize(), zoom + " fits the window" );
        }
        assertEquals( "16 32 16 1 2 4 8 ", scales );
        edt( () -> {
            // The frame grows by 240 by 180, so zoom to fit can choose a scale above 16 for the 20
            // by 15 image.
            frame.setSize( frame.getWidth() + 240, frame.getHeight() + 180 );
            frame.validate();
        } );
        run( "zoomToFit" );
        assertTrue( view.getScale() > 16, "fills the larger window" );
        assertEquals( view.getPreferredSize(), view.getParent().getSize() );
        run( "zoom-16" );
        // At scale 16, view column 16 is the first column of image pixel 1, white while no grid is
        // shown.
        assertEquals( -1, paint( view, 0 ).getRGB( 16, 5 ) );
        run( "showGrid" );
        assertEquals( 0xffc0c0c0, paint( view, 0 ).getRGB( 16, 5 ), "a grid line between pixels" );
    }

}
