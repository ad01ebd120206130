/*
 * Displays a composition in a scroll pane and passes mouse and key input to the application's
 * current tool. The scale links three conversions that must agree: getPreferredSize and
 * paintComponent multiply image sizes by it, and XTox and YToy divide view positions by it. The
 * view listens to its composition. Each change drops the cached selection outline and triggers a
 * new layout, so the next paint rebuilds the outline from the new selection. Painting stacks the
 * checkerboard, the composite or selection image, any pending drawing task of the document, the
 * grid and the outline, in that order.
 */
package com.jhlabs.ie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

/**
 * Shows a composition at a scale, over a checkerboard where it is transparent, with the selection
 * outlined by marching ants and an optional pixel grid. Mouse drags go to the application's
 * image tool and typed keys to a tool that listens for them.
 */
public class CompositionView
        extends
            JComponent
        implements
            CompositionListener {

    /**
     * Gives access to the document, and through it to the composition and application, and to the
     * controller used for status text.
     */
    private CompositionWindow window;

    /**
     * Clamped by setScale to 1/16..64; at 1, one screen pixel shows one image pixel.
     */
    private double scale = 1;

    private boolean showGrid;

    /**
     * Selection outline in image coordinates, built lazily in paintComponent and cleared on every
     * composition change; null means it must be rebuilt.
     */
    private GeneralPath outline;

    /**
     * Tool captured at mouse press, so a drag keeps going to the same tool even if the
     * application's tool changes before release. It is null outside a drag, or when the tool is
     * not an ImageTool.
     */
    private ImageTool dragTool;

    public CompositionView( CompositionWindow window ) {
        this.window = window;
        // Registered here so imageChanged keeps the outline and size current; the window's
        // document must already hold a composition.
        getComposition().addCompositionListener( this );
        // Focusable so that clicks can take the focus and typed keys reach the key listener below.
        setFocusable( true );
        MouseAdapter mouse = new MouseAdapter() {

            public void mousePressed( MouseEvent e ) {
                // Taking the focus on press lets the next typed keys and the window's key bindings
                // act on this view.
                requestFocusInWindow();
                Tool tool = getApplication().getTool();
                dragTool = tool instanceof ImageTool ? (ImageTool) tool : null;
                if ( dragTool != null ) {
                    dragTool.mousePressed( e, CompositionView.this );
                }
            }

            public void mouseDragged( MouseEvent e ) {
                if ( dragTool != null ) {
                    dragTool.mouseDragged( e );
                }
            }

            public void mouseReleased( MouseEvent e ) {
                if ( dragTool != null ) {
                    dragTool.mouseReleased( e );
                    // Cleared so that motion after release, or a drag started with a tool that is
                    // not an ImageTool, is ignored.
                    dragTool = null;
                }
            }

            public void mouseEntered( MouseEvent e ) {
                Tool tool = getApplication().getTool();
                if ( tool != null ) {
                    // The status line shows the current tool's help text as the pointer enters.
                    CompositionView.this.window.getDocumentController().showStatus( tool.getHelpText() );
                }
            }

        };
        addMouseListener( mouse );
        addMouseMotionListener( mouse );
        addKeyListener( new KeyAdapter() {

            public void keyTyped( KeyEvent e ) {
                // The tool is looked up on each key, so only the tool current at typing time gets
                // it, and only if it implements KeyListener.
                if ( getApplication().getTool() instanceof KeyListener ) {
                    ( (KeyListener) getApplication().getTool() ).keyTyped( e );
                }
            }

        } );
    }

    public CompositionDocument getDocument() {
        return (CompositionDocument) window.getDocument();
    }

    public Composition getComposition() {
        return getDocument().getComposition();
    }

    public CompositionApplication getApplication() {
        return (CompositionApplication) getDocument().getApplication();
    }

    public double getScale() {
        return scale;
    }

    public void setScale( double scale ) {
        // Example: zoomBy(2) at 48 asks for 96 and is held at 64; zoomBy(0.5) at 1/16 stays 1/16.
        // revalidate lets the scroll pane take the new preferred size.
        this.scale = Math.max( 1.0 / 16, Math.min( 64, scale ) );
        revalidate();
        repaint();
    }

    public void zoomBy( double factor ) {
        setScale( scale * factor );
    }

    /**
     * Scales the composition to fill the visible part of the window.
     */
    public void zoomToFit() {
        // Only a view inside a viewport has a visible area to fit; otherwise nothing changes.
        if ( getParent() instanceof JViewport ) {
            Dimension size = getParent().getSize();
            // The smaller ratio keeps both dimensions visible: an 800x400 image in a 400x300
            // viewport gives min(0.5, 0.75) = 0.5.
            setScale( Math.min( (double) size.width / getComposition().getWidth(), (double) size.height / getComposition().getHeight() ) );
        }
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public void setShowGrid( boolean showGrid ) {
        this.showGrid = showGrid;
        repaint();
    }

    public int XTox( int x ) {
        // Floor rather than truncation keeps positions left of or above the image negative. At
        // scale 4, view x = -1 gives floor(-0.25) = -1, not 0, so bounds checks such as the one in
        // getPaintColor reject it.
        return (int) Math.floor( x / scale );
    }

    public int YToy( int y ) {
        return (int) Math.floor( y / scale );
    }

    /**
     * The foreground colour; with the Meta key down the colour under the pointer is picked and
     * becomes the foreground colour.
     */
    public int getPaintColor( MouseEvent e ) {
        int x = XTox( e.getX() ), y = YToy( e.getY() );
        // The pick needs the point inside the image; sampling the composite image takes the
        // visible colour of all layers together.
        if ( e.isMetaDown() && x >= 0 && y >= 0 && x < getComposition().getWidth() && y < getComposition().getHeight() ) {
            getApplication().setFgColor( getComposition().getCompositeImage().getRGB( x, y ) );
        }
        return getApplication().getFgColor();
    }

    /**
     * The keys the controller binds for the window (the nudges, Delete and Backspace) act first
     * when the view has the focus; otherwise the scroll pane and the desktop take the arrow keys.
     */
    protected boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed ) {
        // A keystroke bound in the window-level input map is handled at the focused stage, before
        // the event reaches ancestors such as the scroll pane that bind the same keys.
        if ( condition == WHEN_FOCUSED && getInputMap( WHEN_IN_FOCUSED_WINDOW ).get( ks ) != null ) {
            condition = WHEN_IN_FOCUSED_WINDOW;
        }
        return super.processKeyBinding( ks, e, condition, pressed );
    }

    public void doTask( DrawingTask task ) {
        task.doTask();
    }

    public Dimension getPreferredSize() {
        // Rounded up so a partly covered pixel still has room: 10 pixels at scale 0.25 give 2.5,
        // so 3.
        return new Dimension( (int) Math.ceil( getComposition().getWidth() * scale ), (int) Math.ceil( getComposition().getHeight() * scale ) );
    }

    public void imageChanged( CompositionEvent e ) {
        outline = null;
        // revalidate because the composition's size, and so the preferred size, may have changed.
        revalidate();
        repaint();
    }

    protected void paintComponent( Graphics g ) {
        Composition composition = getComposition();
        if ( composition == null ) {
            return;
        }
        // Works on a copy so the paint, transform and stroke set below do not leak into the
        // caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        int w = composition.getWidth(), h = composition.getHeight();
        Rectangle bounds = new Rectangle( 0, 0, (int) Math.ceil( w * scale ), (int) Math.ceil( h * scale ) );
        BufferedImage checks = new BufferedImage( 2, 2, BufferedImage.TYPE_INT_RGB );
        checks.setRGB( 0, 0, 2, 2, new int[]{ 0xffffff, 0xcccccc, 0xcccccc, 0xffffff }, 0, 2 );
        // The 2x2 pattern is stretched over a 16x16 tile anchored at the view origin, so each
        // check is 8 screen pixels square whatever the scale.
        g2.setPaint( new TexturePaint( checks, new Rectangle( 0, 0, 16, 16 ) ) );
        g2.fill( bounds );
        AffineTransform t = AffineTransform.getScaleInstance( scale, scale );
        // With getDrawSelectionOnly set, the selection mask image is shown instead of the
        // composite.
        g2.drawImage( composition.getDrawSelectionOnly() ? composition.getSelection() : composition.getCompositeImage(), t, null );
        DrawingTask pending = getDocument().getPendingTask();
        if ( pending != null ) {
            // Uses a separate copy, clipped to the image area and scaled, so the pending task
            // draws in image coordinates and its preview never spills past the image. The copy is
            // then disposed, leaving g2 unscaled.
            Graphics2D gp = (Graphics2D) g2.create();
            gp.clip( bounds );
            gp.transform( t );
            pending.doDrawing( gp );
            gp.dispose();
        }
        if ( showGrid ) {
            g2.setColor( Color.lightGray );
            // Lines fall every step image pixels, so on screen they stay about 4 pixels or more
            // apart. Scale 0.5 gives step 8 (4 screen pixels), scale 3 gives ceil(1.33) = 2 (6
            // screen pixels), and scale 8 gives 1.
            int step = (int) Math.ceil( 4 / scale );
            for ( int x = 0; x <= w; x += step ) {
                g2.drawLine( (int) ( x * scale ), 0, (int) ( x * scale ), bounds.height );
            }
            for ( int y = 0; y <= h; y += step ) {
                g2.drawLine( 0, (int) ( y * scale ), bounds.width, (int) ( y * scale ) );
            }
        }
        // The outline is drawn only when there is a selection; it is built at most once per
        // composition change and scaled again for each paint.
        if ( composition.getSelectedBounds() != null ) {
            if ( outline == null ) {
                outline = getOutline( composition.getSelection() );
            }
            GeneralPath path = (GeneralPath) outline.createTransformedShape( t );
            g2.setColor( Color.white );
            g2.setStroke( new BasicStroke( 1 ) );
            g2.draw( path );
            g2.setColor( Color.black );
            // A solid white line lies under 4-on, 4-off black dashes. The dash pattern repeats
            // every 8, so antsPhase modulo 8 covers every offset, and advancing it shifts the
            // dashes along the path.
            g2.setStroke( new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{ 4, 4 }, getApplication().antsPhase % 8 ) );
            g2.draw( path );
        }
        g2.dispose();
    }

    /**
     * The edges between pixels that are at least half selected and pixels that are not, joined in
     * runs along the rows and then the columns, so that the dashes march along each side.
     */
    private static GeneralPath getOutline( BufferedImage selection ) {
        GeneralPath path = new GeneralPath();
        int w = selection.getWidth(), h = selection.getHeight();
        // Row boundaries run from 0 to h inclusive because pixels outside the image count as
        // unselected, so a selection touching the top or bottom border still gets its edge there.
        for ( int y = 0; y <= h; y++ ) {
            for ( int x = 0; x < w; x++ ) {
                if ( isSelected( selection, x, y ) != isSelected( selection, x, y - 1 ) ) {
                    // A new subpath starts only when the boundary just to the left had no edge;
                    // otherwise lineTo extends the run. Example: pixels 2 to 4 of row 5 selected
                    // with row 4 clear give moveTo(2,5) then lineTo to 3, 4 and 5, one segment
                    // from (2,5) to (5,5).
                    if ( isSelected( selection, x - 1, y ) == isSelected( selection, x - 1, y - 1 ) ) {
                        path.moveTo( x, y );
                    }
                    path.lineTo( x + 1, y );
                }
            }
        }
        for ( int x = 0; x <= w; x++ ) {
            for ( int y = 0; y < h; y++ ) {
                // Vertical edges are built the same way, column by column between pixels x-1 and
                // x, with runs joined downwards.
                if ( isSelected( selection, x, y ) != isSelected( selection, x - 1, y ) ) {
                    if ( isSelected( selection, x, y - 1 ) == isSelected( selection, x - 1, y - 1 ) ) {
                        path.moveTo( x, y );
                    }
                    path.lineTo( x, y + 1 );
                }
            }
        }
        return path;
    }

    private static boolean isSelected( BufferedImage selection, int x, int y ) {
        // Outside the image counts as unselected. The unsigned shift yields the alpha byte as 0 to
        // 255, so 128 or more is selected.
        return x >= 0 && y >= 0 && x < selection.getWidth() && y < selection.getHeight() && ( selection.getRGB( x, y ) >>> 24 ) >= 128;
    }

}
