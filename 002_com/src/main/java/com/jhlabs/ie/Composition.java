package com.jhlabs.ie;

import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.util.Memento;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Layers of images drawn bottom to top, a selection and an optional floating selection. The
 * selection is an image whose alpha says how much of each pixel is selected. Changes are made
 * between startUpdate and endUpdate: the outermost startUpdate saves the state, and endUpdate
 * records it for undo when something changed and tells the listeners.
 */
public class Composition {

    private int width, height;

    /**
     * Index 0 is the bottom layer.
     */
    private Vector layers = new Vector();

    private Layer activeLayer;

    private ImageLayer selectionLayer;

    private ImageLayer floatingLayer;

    private boolean drawSelectionOnly;

    private Rectangle selectedBounds;

    private boolean selectedBoundsKnown;

    private Vector listeners = new Vector();

    private CompositionDocument document;

    private int updateLevel;

    private State savedState;

    private Rectangle changed;

    /**
     * The layers' names as the last update left them, so that a rename reported afterwards
     * (layerHasChanged) is saved for undo with the name it replaced.
     */
    private Hashtable names = new Hashtable();

    public Composition( BufferedImage image, String layerName ) {
        width = image.getWidth();
        height = image.getHeight();
        selectionLayer = new ImageLayer( createImage() );
        addLayer( new ImageLayer( layerName, copyImage( image ) ), 0 );
    }

    /**
     * Returns an ARGB copy of the image.
     */
    public static BufferedImage copyImage( Image image ) {
        BufferedImage copy = new BufferedImage( image.getWidth( null ), image.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = copy.createGraphics();
        g.setComposite( AlphaComposite.Src );
        g.drawImage( image, 0, 0, null );
        g.dispose();
        return copy;
    }

    /**
     * Returns a transparent image of the composition's size.
     */
    public BufferedImage createImage() {
        return new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    }

    void setDocument( CompositionDocument document ) {
        this.document = document;
    }

    public CompositionDocument getDocument() {
        return document;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Vector getLayersModel() {
        return layers;
    }

    public Layer getActiveLayer() {
        return activeLayer;
    }

    public void setActiveLayer( Layer layer ) {
        activeLayer = layer;
    }

    public BufferedImage getActiveImage() {
        return activeLayer == null ? null : activeLayer.getImage();
    }

    public Layer getTopLayer() {
        return layers.isEmpty() ? null : (Layer) layers.lastElement();
    }

    public Layer getBottomLayer() {
        return layers.isEmpty() ? null : (Layer) layers.firstElement();
    }

    /**
     * Inserts the layer at the index and makes it the active layer.
     */
    public void addLayer( Layer layer, int index ) {
        startUpdate();
        layers.insertElementAt( layer, index );
        activeLayer = layer;
        updateAll();
        endUpdate();
    }

    /**
     * The layer below the removed one becomes active, or the new bottom layer.
     */
    public void removeLayer( Layer layer ) {
        startUpdate();
        int index = layers.indexOf( layer );
        layers.removeElement( layer );
        if ( layer == activeLayer ) {
            activeLayer = layers.isEmpty() ? null : (Layer) layers.elementAt( Math.max( 0, index - 1 ) );
        }
        updateAll();
        endUpdate();
    }

    public void layerHasChanged( Layer layer ) {
        startUpdate();
        updateAll();
        endUpdate();
    }

    /**
     * Sets the size without scaling anything: each layer gets an image of the new size with its
     * old image drawn at dx, dy, and the selection is cleared.
     */
    public void setSize( int width, int height, int dx, int dy ) {
        startUpdate();
        dropFloatingSelection();
        this.width = width;
        this.height = height;
        for ( Enumeration e = layers.elements(); e.hasMoreElements(); ) {
            Layer layer = (Layer) e.nextElement();
            if ( layer.getImage() != null ) {
                BufferedImage image = createImage();
                Graphics2D g = image.createGraphics();
                g.drawImage( layer.getImage(), dx, dy, null );
                g.dispose();
                layer.setImage( image );
            }
        }
        selectionLayer.setImage( createImage() );
        updateAll();
        endUpdate();
    }

    public ImageLayer getSelectionLayer() {
        return selectionLayer;
    }

    public BufferedImage getSelection() {
        return selectionLayer.getImage();
    }

    /**
     * The bounds of the pixels with any selection, or null when nothing is selected.
     */
    public Rectangle getSelectedBounds() {
        if ( !selectedBoundsKnown ) {
            selectedBounds = null;
            BufferedImage selection = getSelection();
            for ( int y = 0; y < selection.getHeight(); y++ ) {
                for ( int x = 0; x < selection.getWidth(); x++ ) {
                    if ( ( selection.getRGB( x, y ) >>> 24 ) != 0 ) {
                        if ( selectedBounds == null ) {
                            selectedBounds = new Rectangle( x, y, 1, 1 );
                        } else {
                            selectedBounds.add( new Rectangle( x, y, 1, 1 ) );
                        }
                    }
                }
            }
            selectedBoundsKnown = true;
        }
        return selectedBounds == null ? null : new Rectangle( selectedBounds );
    }

    public void selectAll() {
        filterSelection( new com.jhlabs.image.FillFilter( 0xffffffff ) );
    }

    public void selectNone() {
        startUpdate();
        selectionLayer.setImage( createImage() );
        updateAllSelection();
        endUpdate();
    }

    public void filterSelection( BufferedImageOp op ) {
        startUpdate();
        selectionLayer.setImage( op.filter( getSelection(), null ) );
        updateAllSelection();
        endUpdate();
    }

    public ImageLayer getFloatingLayer() {
        return floatingLayer;
    }

    public boolean hasFloatingSelection() {
        return floatingLayer != null;
    }

    /**
     * Lifts the selected part of the active layer into a floating layer above it; with cut set
     * that part is cleared from the active layer.
     */
    public void floatSelection( boolean cut ) {
        if ( activeLayer == null || activeLayer.getImage() == null ) {
            return;
        }
        startUpdate();
        dropFloatingSelection();
        ImageLayer floating = new ImageLayer( maskImage( activeLayer.getImage(), false ) );
        if ( cut ) {
            activeLayer.setImage( maskImage( activeLayer.getImage(), true ) );
        }
        setFloatingLayer( floating );
        updateAll();
        endUpdate();
    }

    /**
     * The floating layer, an image of the composition's size, becomes the selection: its alpha is
     * copied into the selection.
     */
    public void setFloatingLayer( ImageLayer layer ) {
        startUpdate();
        floatingLayer = layer;
        if ( layer != null ) {
            BufferedImage selection = createImage();
            for ( int y = 0; y < height; y++ ) {
                for ( int x = 0; x < width; x++ ) {
                    selection.setRGB( x, y, layer.getImage().getRGB( x, y ) | 0xffffff );
                }
            }
            selectionLayer.setImage( selection );
        }
        updateAll();
        endUpdate();
    }

    /**
     * Draws the floating layer onto the active layer.
     */
    public void dropFloatingSelection() {
        if ( floatingLayer != null ) {
            startUpdate();
            if ( activeLayer != null && activeLayer.getImage() != null ) {
                BufferedImage image = copyImage( activeLayer.getImage() );
                Graphics2D g = image.createGraphics();
                g.drawImage( floatingLayer.getImage(), 0, 0, null );
                g.dispose();
                activeLayer.setImage( image );
            }
            floatingLayer = null;
            updateAll();
            endUpdate();
        }
    }

    /**
     * Returns the image with each pixel's alpha multiplied by its selection, or with inverse set,
     * by the part that is not selected.
     */
    public BufferedImage maskImage( BufferedImage image, boolean inverse ) {
        BufferedImage result = copyImage( image );
        BufferedImage selection = getSelection();
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                int s = selection.getRGB( x, y ) >>> 24;
                int rgb = result.getRGB( x, y );
                int a = ( rgb >>> 24 ) * ( inverse ? 255 - s : s ) / 255;
                result.setRGB( x, y, ( a << 24 ) | ( rgb & 0xffffff ) );
            }
        }
        return result;
    }

    public boolean getDrawSelectionOnly() {
        return drawSelectionOnly;
    }

    public void setDrawSelectionOnly( boolean drawSelectionOnly ) {
        this.drawSelectionOnly = drawSelectionOnly;
        update( new Rectangle( 0, 0, width, height ) );
    }

    /**
     * The layers with images drawn bottom to top, the floating layer just above the active one.
     */
    public BufferedImage getCompositeImage() {
        BufferedImage composite = createImage();
        Graphics2D g = composite.createGraphics();
        for ( Enumeration e = layers.elements(); e.hasMoreElements(); ) {
            Layer layer = (Layer) e.nextElement();
            if ( layer.getImage() != null ) {
                g.drawImage( layer.getImage(), 0, 0, null );
            }
            if ( layer == activeLayer && floatingLayer != null ) {
                g.drawImage( floatingLayer.getImage(), 0, 0, null );
            }
        }
        g.dispose();
        return composite;
    }

    public void addCompositionListener( CompositionListener l ) {
        listeners.addElement( l );
    }

    public void removeCompositionListener( CompositionListener l ) {
        listeners.removeElement( l );
    }

    public Vector getCompositionListeners() {
        return listeners;
    }

    public void startUpdate() {
        if ( updateLevel++ == 0 ) {
            savedState = new State();
        }
    }

    public void endUpdate() {
        if ( --updateLevel == 0 ) {
            // addUndo enables the commands, which ask for the selected bounds
            selectedBoundsKnown = false;
            if ( document != null && !savedState.isCurrent() ) {
                document.addUndo( savedState );
            }
            savedState = null;
            keepNames();
            if ( changed != null ) {
                Rectangle r = changed;
                changed = null;
                update( r );
            }
        }
    }

    private void keepNames() {
        names.clear();
        for ( Enumeration e = layers.elements(); e.hasMoreElements(); ) {
            Layer layer = (Layer) e.nextElement();
            if ( layer.getName() != null ) {
                names.put( layer, layer.getName() );
            }
        }
    }

    public void updateAll() {
        Rectangle all = new Rectangle( 0, 0, width, height );
        if ( updateLevel > 0 ) {
            changed = changed == null ? all : changed.union( all );
        } else {
            update( all );
        }
    }

    public void updateAllSelection() {
        selectedBoundsKnown = false;
        updateAll();
    }

    /**
     * Tells the listeners that the area changed.
     */
    public void update( Rectangle r ) {
        selectedBoundsKnown = false;
        CompositionEvent event = new CompositionEvent( this, r );
        for ( Enumeration e = ( (Vector) listeners.clone() ).elements(); e.hasMoreElements(); ) {
            ( (CompositionListener) e.nextElement() ).imageChanged( event );
        }
    }

    /**
     * A copy of everything an update may change. Restoring it puts that back and keeps the state
     * it replaced, so a second restore redoes the change.
     */
    private class State
            implements
                Memento {

        private int width, height;

        private Vector layers;

        private Hashtable names = new Hashtable();

        private Hashtable images = new Hashtable();

        private Layer activeLayer;

        private ImageLayer floatingLayer;

        State() {
            width = Composition.this.width;
            height = Composition.this.height;
            layers = (Vector) Composition.this.layers.clone();
            activeLayer = Composition.this.activeLayer;
            floatingLayer = Composition.this.floatingLayer;
            Vector all = (Vector) layers.clone();
            all.addElement( selectionLayer );
            if ( floatingLayer != null ) {
                all.addElement( floatingLayer );
            }
            for ( Enumeration e = all.elements(); e.hasMoreElements(); ) {
                Layer layer = (Layer) e.nextElement();
                Object name = Composition.this.names.containsKey( layer ) ? Composition.this.names.get( layer ) : layer.getName();
                if ( name != null ) {
                    names.put( layer, name );
                }
                if ( layer.getImage() != null ) {
                    images.put( layer, copyImage( layer.getImage() ) );
                }
            }
        }

        boolean isCurrent() {
            if ( width != Composition.this.width || height != Composition.this.height || !layers.equals( Composition.this.layers )
                    || activeLayer != Composition.this.activeLayer || floatingLayer != Composition.this.floatingLayer ) {
                return false;
            }
            for ( Enumeration e = images.keys(); e.hasMoreElements(); ) {
                Layer layer = (Layer) e.nextElement();
                if ( !same( (BufferedImage) images.get( layer ), layer.getImage() ) || !String.valueOf( names.get( layer ) ).equals( String.valueOf( layer.getName() ) ) ) {
                    return false;
                }
            }
            return true;
        }

        private boolean same( BufferedImage a, BufferedImage b ) {
            return b != null && a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight()
                    && Arrays.equals( a.getRGB( 0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth() ),
                            b.getRGB( 0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth() ) );
        }

        public void restore() {
            State current = new State();
            Composition.this.width = width;
            Composition.this.height = height;
            Composition.this.layers.removeAllElements();
            Composition.this.layers.addAll( layers );
            Composition.this.activeLayer = activeLayer;
            Composition.this.floatingLayer = floatingLayer;
            for ( Enumeration e = images.keys(); e.hasMoreElements(); ) {
                Layer layer = (Layer) e.nextElement();
                layer.setImage( (BufferedImage) images.get( layer ) );
                layer.setName( (String) names.get( layer ) );
            }
            width = current.width;
            height = current.height;
            layers = current.layers;
            activeLayer = current.activeLayer;
            floatingLayer = current.floatingLayer;
            names = current.names;
            images = current.images;
            keepNames();
            updateAllSelection();
        }

    }

}
