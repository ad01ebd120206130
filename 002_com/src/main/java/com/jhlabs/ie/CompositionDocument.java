package com.jhlabs.ie;

import com.jhlabs.app.Document;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.FillFilter;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A composition with its file and format. Filters run on a thread of their own: isFiltering is
 * true until the result is put in the layer, which happens on the event thread when the filter is
 * done, or at once in performPendingTask. A drawing task can wait as the pending task, shown by
 * the view, until performPendingTask draws it.
 */
public class CompositionDocument
        extends
            Document {

    private Composition composition;

    private FileFormat fileFormat;

    private DrawingTask pendingTask;

    private Thread filterThread;

    private ImageLayer filterLayer;

    private BufferedImage filtered;

    public CompositionDocument( CompositionApplication application, BufferedImage image ) {
        super( application );
        setComposition( new Composition( image, "Background" ) );
    }

    /**
     * The image is filled with the ARGB colour: 0 is transparent, -1 opaque white.
     */
    public CompositionDocument( CompositionApplication application, int width, int height, int color ) {
        this( application, new FillFilter( color ).filter( new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB ), null ) );
    }

    public Composition getComposition() {
        return composition;
    }

    /**
     * The listeners of the old composition move to the new one.
     */
    public void setComposition( Composition composition ) {
        if ( this.composition != null && composition != null ) {
            composition.getCompositionListeners().addAll( this.composition.getCompositionListeners() );
        }
        this.composition = composition;
        if ( composition != null ) {
            composition.setDocument( this );
            composition.updateAll();
        }
    }

    public int getWidth() {
        return composition.getWidth();
    }

    public int getHeight() {
        return composition.getHeight();
    }

    public BufferedImage getCompositeImage() {
        return composition.getCompositeImage();
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat( FileFormat fileFormat ) {
        this.fileFormat = fileFormat;
    }

    private CompositionApplication getCompositionApplication() {
        return (CompositionApplication) application;
    }

    public void readFile( File file ) throws IOException {
        if ( fileFormat == null ) {
            fileFormat = getCompositionApplication().getFileFormat( file );
        }
        setComposition( new Composition( fileFormat.read( file ), "Background" ) );
        clearUndo();
    }

    public void writeFile( File file ) throws IOException {
        performPendingTask();
        OutputStream out = new FileOutputStream( file );
        try {
            fileFormat.writeImage( file, out, this );
        } finally {
            out.close();
        }
    }

    public DrawingTask getPendingTask() {
        return pendingTask;
    }

    /**
     * Any earlier pending task is drawn first.
     */
    public void setPendingTask( DrawingTask task ) {
        performPendingTask();
        pendingTask = task;
        composition.updateAll();
    }

    public boolean isFiltering() {
        return filterThread != null;
    }

    /**
     * Waits for a running filter and puts its result in the layer, then draws the pending task.
     */
    public void performPendingTask() {
        if ( filterThread != null ) {
            try {
                filterThread.join();
            } catch ( InterruptedException e ) {
            }
            filterThread = null;
            if ( filtered != null ) {
                setLayerImage( filterLayer, filtered );
                filtered = null;
            }
            getController().enableCommands();
        }
        if ( pendingTask != null ) {
            DrawingTask task = pendingTask;
            pendingTask = null;
            task.doTask();
        }
    }

    /**
     * Runs the filter, a BufferedImageOp, on the active layer; with a selection only the selected
     * part changes.
     */
    public void filterImage( Object filter ) {
        performPendingTask();
        if ( !( composition.getActiveLayer() instanceof ImageLayer ) ) {
            return;
        }
        final BufferedImageOp op = (BufferedImageOp) filter;
        final BufferedImage source = composition.getActiveImage();
        getCompositionApplication().setLastFilter( filter );
        filterLayer = (ImageLayer) composition.getActiveLayer();
        filterThread = new Thread() {

            public void run() {
                try {
                    filtered = op.filter( source, null );
                } finally {
                    SwingUtilities.invokeLater( new Runnable() {

                        public void run() {
                            performPendingTask();
                        }

                    } );
                }
            }

        };
        filterThread.start();
        getController().enableCommands();
    }

    /**
     * A result of another size is centred in the layer.
     */
    private void setLayerImage( ImageLayer layer, BufferedImage image ) {
        BufferedImage result = composition.createImage();
        Graphics2D g = result.createGraphics();
        g.setComposite( AlphaComposite.Src );
        g.drawImage( image, ( result.getWidth() - image.getWidth() ) / 2, ( result.getHeight() - image.getHeight() ) / 2, null );
        g.dispose();
        // the mask has the composition's size, so it is applied after centring
        if ( composition.getSelectedBounds() != null ) {
            image = composition.maskImage( result, false );
            result = composition.maskImage( layer.getImage(), true );
            g = result.createGraphics();
            g.drawImage( image, 0, 0, null );
            g.dispose();
        }
        addUndo( layer.getLayerContentsMemento() );
        layer.setImage( result );
        composition.updateAll();
    }

    /**
     * The view is told, since a layer's memento only puts its image back.
     */
    public void undo() {
        super.undo();
        composition.updateAll();
    }

    public void redo() {
        super.redo();
        composition.updateAll();
    }

    public void repeatLastFilter() {
        filterImage( getCompositionApplication().getLastFilter() );
    }

    /**
     * Shows what the last filter would make of the active layer, and runs it if the user agrees.
     */
    public void showLastFilter() {
        Object filter = getCompositionApplication().getLastFilter();
        Image preview = ( (BufferedImageOp) filter ).filter( composition.getActiveImage(), null );
        if ( preview.getWidth( null ) > 400 || preview.getHeight( null ) > 400 ) {
            preview = preview.getScaledInstance( preview.getWidth( null ) > preview.getHeight( null ) ? 400 : -1, preview.getWidth( null ) > preview.getHeight( null ) ? -1 : 400, Image.SCALE_SMOOTH );
        }
        if ( new CustomizerDialog( application.getFrame(), filter.toString(), new JLabel( new ImageIcon( preview ) ) ).showDialog() ) {
            filterImage( filter );
        }
    }

    /**
     * Every layer is filtered to the new size, the selection cleared.
     */
    public void resize( int width, int height, BufferedImageOp filter ) {
        performPendingTask();
        composition.startUpdate();
        composition.dropFloatingSelection();
        for ( int i = 0; i < composition.getLayersModel().size(); i++ ) {
            Layer layer = (Layer) composition.getLayersModel().elementAt( i );
            if ( layer instanceof ImageLayer ) {
                ( (ImageLayer) layer ).resize( width, height, filter );
            }
        }
        composition.setSize( width, height, 0, 0 );
        composition.endUpdate();
    }

    /**
     * Crops the composition to the selected bounds.
     */
    public void crop() {
        performPendingTask();
        Rectangle r = composition.getSelectedBounds();
        if ( r != null ) {
            composition.setSize( r.width, r.height, -r.x, -r.y );
        }
    }

    public void doCut() {
        composition.startUpdate();
        doCopy( false );
        doClear();
        composition.endUpdate();
        getController().enableCommands();
    }

    /**
     * Copies the selected part of the floating selection, the active layer or, when merged, of
     * the composite image.
     */
    public void doCopy( boolean merged ) {
        Rectangle r = composition.getSelectedBounds();
        BufferedImage source = merged ? getCompositeImage() : composition.hasFloatingSelection() ? composition.getFloatingLayer().getImage() : composition.getActiveImage();
        final BufferedImage image = Composition.copyImage( composition.maskImage( source, false ).getSubimage( r.x, r.y, r.width, r.height ) );
        CompositionApplication.clipboard.setContents( new Transferable() {

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{ DataFlavor.imageFlavor };
            }

            public boolean isDataFlavorSupported( DataFlavor flavor ) {
                return DataFlavor.imageFlavor.equals( flavor );
            }

            public Object getTransferData( DataFlavor flavor ) {
                return image;
            }

        }, null );
    }

    /**
     * Pastes the clipboard's image at the top left as a floating selection.
     */
    public void doPaste() {
        try {
            Image image = (Image) CompositionApplication.clipboard.getData( DataFlavor.imageFlavor );
            BufferedImage floating = composition.createImage();
            Graphics2D g = floating.createGraphics();
            g.drawImage( image, 0, 0, null );
            g.dispose();
            composition.startUpdate();
            composition.dropFloatingSelection();
            composition.setFloatingLayer( new ImageLayer( floating ) );
            composition.endUpdate();
        } catch ( Exception e ) {
            application.showMessage( e.toString() );
        }
    }

    /**
     * Deletes the floating selection, or clears the selected part of the active layer.
     */
    public void doClear() {
        composition.startUpdate();
        if ( composition.hasFloatingSelection() ) {
            composition.setFloatingLayer( null );
        } else if ( composition.getActiveImage() != null ) {
            composition.getActiveLayer().setImage( composition.maskImage( composition.getActiveImage(), true ) );
            composition.updateAll();
        }
        composition.endUpdate();
    }

    public Layer getActiveLayer() {
        return composition.getActiveLayer();
    }

    public void doAddLayer() {
        Vector layers = composition.getLayersModel();
        composition.addLayer( new ImageLayer( "Layer " + ( layers.size() + 1 ), composition.createImage() ), layers.indexOf( getActiveLayer() ) + 1 );
    }

    public void doRemoveLayer( Layer layer ) {
        composition.removeLayer( layer );
    }

    public void doDuplicateLayer( Layer layer ) {
        composition.addLayer( new ImageLayer( layer.getName() + " copy", Composition.copyImage( layer.getImage() ) ), composition.getLayersModel().indexOf( layer ) + 1 );
    }

    /**
     * Moves the layer to the index, or with an index of -1 one place up or down.
     */
    public void doReorderLayer( Layer layer, int index, boolean up ) {
        Vector layers = composition.getLayersModel();
        int from = layers.indexOf( layer );
        int to = index >= 0 ? index : up ? from + 1 : from - 1;
        if ( to >= 0 && to < layers.size() ) {
            composition.startUpdate();
            layers.removeElement( layer );
            composition.addLayer( layer, to );
            composition.endUpdate();
        }
    }

    /**
     * Draws the layer over the one below it and removes it.
     */
    public void doMergeLayer( Layer layer ) {
        Vector layers = composition.getLayersModel();
        Layer below = (Layer) layers.elementAt( layers.indexOf( layer ) - 1 );
        composition.startUpdate();
        BufferedImage image = Composition.copyImage( below.getImage() );
        Graphics2D g = image.createGraphics();
        g.drawImage( layer.getImage(), 0, 0, null );
        g.dispose();
        below.setImage( image );
        composition.removeLayer( layer );
        composition.endUpdate();
    }

}
