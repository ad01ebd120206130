/*
 * Connects the image editor's commands to composition documents and their windows. registerActions
 * creates one instance of each inner action and keeps the nudge, clear and layer actions in
 * fields, which makeDocumentWindow then binds to the arrow, Delete and Backspace keys of each new
 * view. Every action extends ImageAction, whose helpers reach the current document, composition
 * and view through the application and whose predicates, such as isPaintable and
 * hasPaintableSelection, decide each action's isEnabled result. addSpecialMenuItem expands the
 * "(filters)" and "(export)" menu placeholders into FilterAction and ExportAction items that start
 * disabled. The save, revert and print methods cast the generic Document to CompositionDocument,
 * and doSaveAs settles on a writable FileFormat before handing off to the base save.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.DilateFilter;
import com.jhlabs.image.ErodeFilter;
import com.jhlabs.image.FillFilter;
import com.jhlabs.image.FlipFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.OffsetFilter;
import com.jhlabs.image.RotateFilter;
import com.jhlabs.image.ScaleFilterCustomizer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.eclipse.core.runtime.IStatus;

public class CompositionController
        extends
            DocumentController
        implements
            StatusDisplay {

    /**
     * The four nudge actions and clearAction are kept in fields only so makeDocumentWindow can
     * bind them to keystrokes on each new view; they are null until registerActions has run.
     */
    private Action nudgeUpAction;

    private Action nudgeDownAction;

    private Action nudgeLeftAction;

    private Action nudgeRightAction;

    private Action clearAction;

    /**
     * The layer actions are public so code outside the controller can trigger or bind the same
     * instances that were registered here.
     */
    public Action newLayerAction;

    public Action deleteLayerAction;

    public Action duplicateLayerAction;

    public Action renameLayerAction;

    public Action moveLayerUpAction;

    public Action moveLayerDownAction;

    public Action mergeLayerDownAction;

    /**
     * Resource bundle from the editor plugin, used for the editor's own strings; localize falls
     * back to the inherited lookup when a key is missing here.
     */
    protected ResourceBundle imageResources;

    public CompositionController( CompositionApplication application ) {
        super( application );
    }

    protected void registerActions() {
        super.registerActions();

        // The bundle must be loaded before the layer actions below are built, because their
        // constructors pass imageResources straight to the ImageAction constructor.
        imageResources = ImageEditorPlugin.getDefault().getResourceBundle();

        // A double argument selects the relative-zoom constructor, so 2.0 becomes "zoomIn" and 0.5
        // becomes "zoomOut"; the integer literals that follow pick the fixed-scale constructor and
        // are named "zoom-1", "zoom-2" and so on.
        registerAction( new ZoomAction( 2.0 ) );
        registerAction( new ZoomAction( 0.5 ) );
        registerAction( new ZoomToFitAction() );
        registerAction( new ZoomAction( 1 ) );
        registerAction( new ZoomAction( 2 ) );
        registerAction( new ZoomAction( 4 ) );
        registerAction( new ZoomAction( 8 ) );
        registerAction( new ZoomAction( 16 ) );

        registerAction( new ShowGridAction() );
        registerAction( new ShowSelectionAction() );

        registerAction( new SelectionFromAlphaAction() );
        registerAction( new SelectAllAction() );
        registerAction( new SelectNoneAction() );
        registerAction( new SelectInverseAction() );
        registerAction( new GrowSelectionAction() );
        registerAction( new ShrinkSelectionAction() );
        registerAction( new FeatherSelectionAction() );

        registerAction( new CutAction() );
        registerAction( new CopyAction() );
        registerAction( new CopyMergedAction() );
        registerAction( new PasteAction() );
        registerAction( clearAction = new ClearAction() );

        registerAction( new CropAction() );
        registerAction( new ResizeAction() );
        registerAction( new FloatSelectionAction() );
        registerAction( new FillSelectionAction() );
        // Operations 1 to 6 are, per FlipAction.getName, horizontal flip, vertical flip, diagonal
        // flip, 90° clockwise, 90° counter-clockwise and 180°; false applies to the active layer,
        // true to the whole image, where the name gains an "Image" suffix.
        registerAction( new FlipAction( 1, false ) );
        registerAction( new FlipAction( 2, false ) );
        registerAction( new FlipAction( 3, false ) );
        registerAction( new FlipAction( 4, false ) );
        registerAction( new FlipAction( 5, false ) );
        registerAction( new FlipAction( 6, false ) );
        registerAction( new FlipAction( 1, true ) );
        registerAction( new FlipAction( 2, true ) );
        registerAction( new FlipAction( 3, true ) );
        registerAction( new FlipAction( 4, true ) );
        registerAction( new FlipAction( 5, true ) );
        registerAction( new FlipAction( 6, true ) );
        // Only a quarter-turn rotation is registered; the angle is in radians and narrowed to
        // float for RotateFilter.
        registerAction( new RotateAction( (float) Math.PI / 2 ) );
        registerAction( new RepeatFilterAction() );
        registerAction( new ShowLastFilterAction() );

        registerAction( new ToolPropertiesAction() );

        // Each nudge moves the selection by one pixel; negative dy moves up because image rows
        // grow downwards.
        registerAction( nudgeUpAction = new NudgeAction( 0, -1 ) );
        registerAction( nudgeDownAction = new NudgeAction( 0, 1 ) );
        registerAction( nudgeLeftAction = new NudgeAction( -1, 0 ) );
        registerAction( nudgeRightAction = new NudgeAction( 1, 0 ) );

        registerAction( new DebugAction() );
        registerAction( new PostURLAction() );

        registerAction( newLayerAction = new NewLayerAction() );
        registerAction( deleteLayerAction = new DeleteLayerAction() );
        registerAction( duplicateLayerAction = new DuplicateLayerAction() );
        registerAction( renameLayerAction = new RenameLayerAction() );
        registerAction( moveLayerUpAction = new MoveLayerUpAction() );
        registerAction( moveLayerDownAction = new MoveLayerDownAction() );
        registerAction( mergeLayerDownAction = new MergeLayerDownAction() );

    }

    /**
     * Builds the window and view for a document, enlarges tiny images and attaches the keyboard
     * shortcuts. The largest side picks the starting zoom: a 20×40 image has size 40 and gets
     * scale 4, a 30×10 image gets scale 8, and anything over 64 keeps the view's default.
     */
    public DocumentWindow makeDocumentWindow( Document document, Container theContainer ) {
        CompositionDocument imageDocument = (CompositionDocument) document;
        CompositionWindow window = new CompositionWindow( imageDocument, this, theContainer );
        CompositionView view = window.getCompositionView();
        int size = Math.max( imageDocument.getWidth(), imageDocument.getHeight() );
        if ( size <= 32 ) {
            view.setScale( 8 );
        } else if ( size <= 64 ) {
            view.setScale( 4 );
        }

        // The scale change alters the view's preferred size, so the content pane is laid out again
        // before the window is used.
        window.getContentPane().invalidate();
        window.getContentPane().validate();
        // WHEN_IN_FOCUSED_WINDOW lets these keys fire while any component of the window has focus,
        // not only the view itself.
        view.registerKeyboardAction( nudgeUpAction, KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        view.registerKeyboardAction( nudgeDownAction, KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        view.registerKeyboardAction( nudgeLeftAction, KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        view.registerKeyboardAction( nudgeRightAction, KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        // Delete and Backspace both trigger the same clear action.
        view.registerKeyboardAction( clearAction, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        view.registerKeyboardAction( clearAction, KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 ),
                JComponent.WHEN_IN_FOCUSED_WINDOW );

        // Refreshes the enabled state of all commands now that a new document window exists.
        enableCommands();

        return window;
    }

    /**
     * Expands the "(filters)" and "(export)" placeholder names into generated submenus; any other
     * name goes to the base controller. Each expansion creates and registers fresh action objects.
     */
    public void addSpecialMenuItem( DocumentWindow window, JMenu menu, String name ) {
        if ( name.equals( "(filters)" ) ) {
            Hashtable groups = new Hashtable();
            Vector filterList = ( (CompositionApplication) application ).getFilters();
            // Sorting by toString orders filters alphabetically by their full name, group prefix
            // included, and it sorts the Vector returned by getFilters in place.
            Collections.sort( filterList, new Comparator() {

                public int compare( Object o1, Object o2 ) {
                    return o1.toString().compareTo( o2.toString() );
                }

            } );
            // For "Blur/Gaussian@2" the group is "Blur", the item label becomes "Gaussian", and
            // the FilterAction keeps the full string as its name.
            for ( Enumeration e = filterList.elements(); e.hasMoreElements(); ) {
                Object filter = e.nextElement();
                Action action = new FilterAction( filter );
                registerAction( action );
                JMenu subMenu = menu;
                String filterName = filter.toString();
                // "Group/Name" puts the filter into a submenu named after the group
                int index = filterName.indexOf( '/' );
                if ( index != -1 ) {
                    String group = filterName.substring( 0, index );
                    filterName = filterName.substring( index + 1 );
                    // Groups are cached in the Hashtable so every filter sharing a prefix lands in
                    // one submenu, which is added to the menu when its first filter is met.
                    subMenu = (JMenu) groups.get( group );
                    if ( subMenu == null ) {
                        subMenu = new JMenu( group );
                        menu.add( subMenu );
                        groups.put( group, subMenu );
                    }
                }
                // anything after '@' is not shown in the menu
                index = filterName.indexOf( '@' );
                if ( index != -1 ) {
                    filterName = filterName.substring( 0, index );
                }
                JMenuItem item = makeMenuItem( filterName );
                subMenu.add( item );
                // Items start disabled; the action is stored in actionItems next to its item, and
                // the item forwards clicks to the action.
                item.setEnabled( false );
                actionItems.put( action, item );
                item.addActionListener( action );
            }
            return;
        }
        // Adds an "export" submenu holding one entry for each file format that can write; formats
        // that only read are left out.
        if ( name.equals( "(export)" ) ) {
            JMenu exportMenu;
            menu.add( exportMenu = new JMenu( localize( "export" ) ) );
            for ( Enumeration e = ( (CompositionApplication) application ).fileFormats.elements(); e.hasMoreElements(); ) {
                FileFormat fileFormat = (FileFormat) e.nextElement();
                if ( fileFormat.canWrite() ) {
                    Action action = new ExportAction( fileFormat );
                    registerAction( action );
                    JMenuItem item = makeMenuItem( action, null );
                    exportMenu.add( item );
                    actionItems.put( action, item );
                    item.setEnabled( false );
                }
            }
            return;
        }
        super.addSpecialMenuItem( window, menu, name );
    }

    /**
     * Looks a key up in the editor plugin's bundle first and falls back to the inherited localize
     * when the key is missing. The bundle is loaded on demand, since this may be called while
     * imageResources is still null.
     */
    public String localize( String name ) {
        if ( imageResources == null ) {
            imageResources = ImageEditorPlugin.getDefault().getResourceBundle();
        }
        try {
            return imageResources.getString( name );
        } catch ( java.util.MissingResourceException e ) {
            return super.localize( name );
        }
    }

    /**
     * Saves under the document's current file format; the two-argument overload asks for one if
     * that format is null or cannot write.
     */
    public boolean doSaveAs( Document document ) {
        CompositionDocument imageDocument = (CompositionDocument) document;
        return doSaveAs( imageDocument, imageDocument.getFileFormat() );
    }

    /**
     * Returns true only when a writable format is settled on, its options dialog is confirmed and
     * the base save reports success. performPendingTask runs first so unfinished work on the image
     * is applied before anything is written.
     */
    public boolean doSaveAs( Document document, FileFormat fileFormat ) {
        CompositionDocument imageDocument = (CompositionDocument) document;
        imageDocument.performPendingTask();
        if ( fileFormat == null || !fileFormat.canWrite() ) {
            Object selectedValue;
            Vector fileFormats = new Vector();
            for ( Enumeration e = ( (CompositionApplication) application ).fileFormats.elements(); e.hasMoreElements(); ) {
                FileFormat f = (FileFormat) e.nextElement();
                if ( f.canWrite() ) {
                    fileFormats.addElement( f );
                }
            }
            // With several writable formats the user picks one in a dialog that starts at the
            // document's own format, or at the first writable one; with exactly one it is used
            // without asking.
            if ( fileFormats.size() > 1 ) {
                Object[] possibleValues = new Object[fileFormats.size()];
                fileFormats.copyInto( possibleValues );
                Object initialValue = imageDocument.getFileFormat();
                if ( initialValue == null ) {
                    initialValue = possibleValues[0];
                }
                selectedValue = JOptionPane.showInputDialog( getFrame(), Messages
                        .getString( "CompositionController_Choose_a_file_format" ), Messages
                        .getString( "CompositionController_Save" ), JOptionPane.QUESTION_MESSAGE, null, possibleValues,
                        initialValue );
            } else {
                selectedValue = fileFormats.firstElement();
            }
            // A cancelled dialog returns null, which leaves fileFormat as it was.
            if ( selectedValue != null ) {
                fileFormat = (FileFormat) selectedValue;
            }
        }
        if ( fileFormat != null ) {
            // The format is stored on the document before its options dialog runs, and a cancelled
            // options dialog makes the method return false.
            imageDocument.setFileFormat( fileFormat );
            if ( fileFormat.showOptionsDialog( getFrame(), imageDocument ) ) {
                return super.doSaveAs( document );
            }
        }
        return false;
    }

    /**
     * Writes the document to its current file and returns whether that worked. Any Throwable is
     * caught and only logged through the plugin log at ERROR level, with the file name and
     * exception message put into the "cantSaveFile" text; no dialog is shown.
     */
    public boolean saveDocument( Document document ) {
        boolean saved = false;
        File file = document.getFile();
        try {
            document.writeFile( file );
            saved = true;
        } catch ( Throwable e ) {
            Object[] arguments = new Object[]{ file.getName(), e.getMessage() };
            String message = java.text.MessageFormat.format( commonResources.getString( "cantSaveFile" ), arguments );
            ImageEditorPlugin.getDefault().log( message, new Exception( e ), IStatus.ERROR );
        }
        return saved;
    }

    /**
     * Reloads the document from its file and marks it unchanged. Setting the current document to
     * null and back makes the application register a switch even though the document stays the
     * same.
     */
    public void revertDocument( Document document ) {
        try {
            document.readFile( document.getFile() );
            document.setChanged( false );
            application.setCurrentDocument( null );
            application.setCurrentDocument( document );
        } catch ( Exception e ) {
            Object[] arguments = new Object[]{ document.getFile().getName(), e.getMessage() };
            // This local bundle is the plugin's and hides the inherited commonResources field of
            // the same name, so "cantOpenFile" is read from the plugin bundle.
            ResourceBundle commonResources = ImageEditorPlugin.getDefault().getResourceBundle();
            String message = java.text.MessageFormat.format( commonResources.getString( "cantOpenFile" ), arguments );
            JOptionPane.showMessageDialog( getFrame(), message, Messages.getString( "CompositionController_Error" ),
                    JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Prints the flattened composite image centred on one page. getPrintJob returns null when the
     * user cancels the print dialog, and then nothing happens.
     */
    public void doPrint( DocumentWindow window ) {
        CompositionDocument document = (CompositionDocument) window.getDocument();
        PrintJob printJob = getFrame().getToolkit().getPrintJob( getFrame(), document.getTitle(), null );
        if ( printJob != null ) {
            Graphics graphics = printJob.getGraphics();
            Dimension size = printJob.getPageDimension();
            Image image = document.getComposition().getCompositeImage();
            ImageObserver observer = getFrame();
            // Centring example: on a 612×792 page a 200×100 image is drawn at (206, 346); an image
            // larger than the page gets negative offsets and is clipped evenly on both sides.
            graphics.drawImage( image, ( size.width - image.getWidth( observer ) ) / 2, ( size.height - image
                    .getHeight( observer ) ) / 2, observer );
            // The page graphics is disposed to send the page before the job is ended.
            graphics.dispose();
            printJob.end();
        }
    }

    /**
     * Base class for every command here; its helpers reach the current document through the
     * application and return null or false when the current document is not a composition. The
     * predicates combine three conditions: a composition exists, a selection or active layer
     * exists, and no filter is running on the document.
     */
    public abstract class ImageAction
            extends
                ApplicationAction {

        public ImageAction( String name ) {
            super( name );
        }

        public ImageAction( String name, ResourceBundle bundle, String iconName ) {
            super( name, bundle, iconName );
        }

        public com.jhlabs.ie.CompositionApplication getCompositionApplication() {
            return (com.jhlabs.ie.CompositionApplication) getApplication();
        }

        public boolean hasCompositionDocument() {
            return getDocument() instanceof CompositionDocument;
        }

        public com.jhlabs.ie.CompositionDocument getCompositionDocument() {
            return (com.jhlabs.ie.CompositionDocument) getDocument();
        }

        /**
         * Assumes the current window is a CompositionWindow; a different window type causes a
         * ClassCastException.
         */
        public com.jhlabs.ie.CompositionView getCompositionView() {
            return ( (com.jhlabs.ie.CompositionWindow) getDocumentWindow() ).getCompositionView();
        }

        public Composition getComposition() {
            com.jhlabs.app.Document document = getCompositionDocument();
            if ( document == null ) {
                return null;
            }
            return getCompositionDocument().getComposition();
        }

        public boolean isFiltering() {
            CompositionDocument document = getCompositionDocument();
            if ( document == null ) {
                return false;
            }
            return document.isFiltering();
        }

        public void performPendingTask() {
            CompositionDocument document = getCompositionDocument();
            if ( document != null ) {
                document.performPendingTask();
            }
        }

        /**
         * By default a command is enabled whenever a composition is open; subclasses narrow this
         * with the predicates below.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null ) {
                return true;
            }
            return false;
        }

        /**
         * A selection is paintable when it has bounds and no filter is running on the document.
         */
        public boolean hasPaintableSelection() {
            Composition composition = getComposition();
            if ( composition != null && composition.getSelectedBounds() != null && !isFiltering() ) {
                return true;
            }
            return false;
        }

        public boolean hasFloatingSelection() {
            Composition composition = getComposition();
            if ( composition != null && composition.hasFloatingSelection() ) {
                return true;
            }
            return false;
        }

        /**
         * Paintable means there is an active layer to draw on and no filter is running.
         */
        public boolean isPaintable() {
            Composition composition = getComposition();
            if ( composition != null && composition.getActiveLayer() != null && !isFiltering() ) {
                return true;
            }
            return false;
        }

    }

    class CutAction
            extends
                ImageAction {

        public CutAction() {
            super( "cut", null, "Cut24" );
        }

        /**
         * Enabled for either a selection with bounds or a floating selection, so a floating paste
         * can be cut even while the selection predicate fails.
         */
        public boolean isEnabled() {
            if ( !hasPaintableSelection() && !hasFloatingSelection() )
                return false;
            return true;
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().doCut();
        }

    }

    class CopyAction
            extends
                ImageAction {

        public CopyAction() {
            super( "copy", null, "Copy24" );
        }

        public boolean isEnabled() {
            if ( !hasPaintableSelection() && !hasFloatingSelection() )
                return false;
            return true;
        }

        /**
         * Copies from the active layer only; commands are re-enabled afterwards so Paste reflects
         * the new clipboard contents.
         */
        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().doCopy( false );
            CompositionController.this.enableCommands();
        }

    }

    /**
     * Copies the merged image of all layers inside the selection, and so needs a real selection
     * rather than a floating one.
     */
    class CopyMergedAction
            extends
                ImageAction {

        public CopyMergedAction() {
            super( "copyMerged" );
        }

        public boolean isEnabled() {
            return hasPaintableSelection();
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().doCopy( true );
            CompositionController.this.enableCommands();
        }

    }

    class PasteAction
            extends
                ImageAction {

        public PasteAction() {
            super( "paste", null, "Paste24" );
        }

        /**
         * Enabled only when the shared application clipboard holds content that offers an image
         * flavor and no filter is running.
         */
        public boolean isEnabled() {
            Transferable t = CompositionApplication.clipboard.getContents( this );
            if ( t != null && t.isDataFlavorSupported( DataFlavor.imageFlavor ) && !isFiltering() )
                return true;
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().doPaste();
        }

    }

    /**
     * Erases the selected pixels; makeDocumentWindow also binds it to Delete and Backspace.
     */
    class ClearAction
            extends
                ImageAction {

        public ClearAction() {
            super( "clear", null, "Delete24" );
        }

        public boolean isEnabled() {
            if ( !hasPaintableSelection() && !hasFloatingSelection() )
                return false;
            return true;
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().doClear();
        }

    }

    /**
     * Toggles the grid overlay of the current view only; other windows keep their own setting.
     */
    public class ShowGridAction
            extends
                ImageAction {

        public ShowGridAction() {
            super( "showGrid" );
        }

        public void actionPerformed( ActionEvent event ) {
            getCompositionView().setShowGrid( !getCompositionView().getShowGrid() );
        }

    }

    /**
     * Toggles a flag on the composition itself, so the change follows the document rather than the
     * view.
     */
    public class ShowSelectionAction
            extends
                ImageAction {

        public ShowSelectionAction() {
            super( "showSelection" );
        }

        public void actionPerformed( ActionEvent event ) {
            getComposition().setDrawSelectionOnly( !getComposition().getDrawSelectionOnly() );
        }

    }

    /**
     * Works in one of two modes: when scale is 0 the view zooms relative to its current zoom by
     * factor, otherwise it jumps to that fixed scale.
     */
    class ZoomAction
            extends
                ImageAction {

        private double factor = 1.0;

        private int scale = 0;

        public ZoomAction( double factor ) {
            super( factor > 1.0 ? "zoomIn" : "zoomOut" );
            this.factor = factor;
        }

        public ZoomAction( int scale ) {
            super( "zoom-" + scale );
            this.scale = scale;
        }

        public void actionPerformed( ActionEvent e ) {
            if ( scale == 0 ) {
                getCompositionView().zoomBy( factor );
            } else {
                getCompositionView().setScale( scale );
            }
            ( (CompositionWindow) getDocumentWindow() ).sizeToFit();
        }

    }

    class ZoomToFitAction
            extends
                ImageAction {

        public ZoomToFitAction() {
            super( "zoomToFit" );
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionView().zoomToFit();
            ( (CompositionWindow) getDocumentWindow() ).sizeToFit();
        }

    }

    /**
     * Shifts the selection mask by (dx, dy) pixels, moving the marching outline rather than the
     * image content.
     */
    class NudgeAction
            extends
                ImageAction {

        private int dx = 0, dy = 0;

        public NudgeAction( int dx, int dy ) {
            super( "nudge" );
            this.dx = dx;
            this.dy = dy;
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            composition.startUpdate();
            // A floating selection is dropped first so the shift applies to the selection layer
            // only and leaves no floating pixels behind.
            composition.dropFloatingSelection();
            Layer layer = composition.getSelectionLayer();
            BufferedImage image = layer.getImage();
            // The source image is also given as the destination, and the returned image is stored
            // back on the selection layer.
            layer.setImage( new OffsetFilter( dx, dy, false ).filter( image, image ) );
            // startUpdate and endUpdate bracket the change so the selection area is refreshed once
            // instead of repainting each step.
            composition.updateAllSelection();
            composition.endUpdate();
        }

    }

    class SelectAllAction
            extends
                ImageAction {

        public SelectAllAction() {
            super( "selectAll", null, "selectAll" );
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            composition.startUpdate();
            // Dropping any floating selection first merges it into its layer before the selection
            // is replaced.
            composition.dropFloatingSelection();

            composition.selectAll();
            composition.endUpdate();
        }

    }

    class SelectNoneAction
            extends
                ImageAction {

        public SelectNoneAction() {
            super( "selectNone", null, "selectNone" );
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            composition.startUpdate();
            composition.dropFloatingSelection();
            composition.selectNone();
            composition.endUpdate();
        }

    }

    /**
     * Inverts the selection by inverting the alpha of the selection mask; enabled whenever a
     * composition is open, even with no selection.
     */
    class SelectInverseAction
            extends
                ImageAction {

        public SelectInverseAction() {
            super( "selectInverse" );
        }

        public void actionPerformed( ActionEvent e ) {
            getComposition().filterSelection( new InvertAlphaFilter() );
        }

    }

    /**
     * Dilating the mask grows the selection outline; ShrinkSelectionAction below erodes it
     * instead.
     */
    class GrowSelectionAction
            extends
                ImageAction {

        public GrowSelectionAction() {
            super( "growSelection" );
        }

        public boolean isEnabled() {
            return hasPaintableSelection();
        }

        public void actionPerformed( ActionEvent e ) {
            getComposition().filterSelection( new DilateFilter() );
        }

    }

    class ShrinkSelectionAction
            extends
                ImageAction {

        public ShrinkSelectionAction() {
            super( "shrinkSelection" );
        }

        public boolean isEnabled() {
            return hasPaintableSelection();
        }

        public void actionPerformed( ActionEvent e ) {
            getComposition().filterSelection( new ErodeFilter() );
        }

    }

    class FeatherSelectionAction
            extends
                ImageAction {

        public FeatherSelectionAction() {
            super( "featherSelection" );
        }

        public boolean isEnabled() {
            return hasPaintableSelection();
        }

        /**
         * Blurs the selection mask with a Gaussian of the chosen radius, so a radius of 5 softens
         * the edge over roughly five pixels.
         */
        public void actionPerformed( ActionEvent e ) {
            // The radius ranges from 0 to 20 and starts at 1. Cancel or a radius of 0 leaves the
            // selection untouched.
            JSlider slider = new JSlider( JSlider.HORIZONTAL, 0, 20, 1 );
            slider.setPaintTicks( true );
            slider.setMajorTickSpacing( 5 );
            slider.setMinorTickSpacing( 1 );
            slider.setPaintLabels( true );

            Object[] message = {
                    Messages.getString( "CompositionController_Radius" ), slider };
            int result = JOptionPane.showConfirmDialog( getFrame(), message, Messages
                    .getString( "CompositionController_Feather_Selection" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

            if ( result == JOptionPane.OK_OPTION && slider.getValue() != 0 ) {
                getComposition().filterSelection( new GaussianFilter( slider.getValue() ) );
            }
        }

    }

    /**
     * Lifts the selected pixels into a floating layer; disabled while one already floats so a
     * second float cannot start.
     */
    class FloatSelectionAction
            extends
                ImageAction {

        public FloatSelectionAction() {
            super( "floatSelection" );
        }

        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !composition.hasFloatingSelection() && !isFiltering() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            composition.startUpdate();
            composition.floatSelection( true );
            composition.endUpdate();
            // Cut, Copy and Clear depend on hasFloatingSelection, so their enabled states are
            // refreshed right after floating.
            CompositionController.this.enableCommands();
        }

    }

    /**
     * Flips or turns by a fixed operation code either on the active layer only or on the whole
     * image.
     */
    class FlipAction
            extends
                ImageAction {

        private int operation;

        private boolean wholeImage;

        public FlipAction( int operation, boolean wholeImage ) {
            super( "flip" );
            this.operation = operation;
            this.wholeImage = wholeImage;
            // getName depends on operation and wholeImage, which are set only after the super
            // constructor has run, so the specific name is computed and stored under "int_name"
            // here.
            putValue( "int_name", getName() );
        }

        public boolean isEnabled() {
            return isPaintable();
        }

        /**
         * Whole-image changes go through resize so the canvas takes the new dimensions: a 300×200
         * image turned 90° clockwise becomes 200×300. Layer-only flips keep the canvas size.
         */
        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            if ( wholeImage ) {
                Composition composition = document.getComposition();
                int w = composition.getWidth();
                int h = composition.getHeight();
                int width, height;
                // diagonal flips and quarter turns swap width and height
                switch ( operation ) {
                    case 3:
                    case 4:
                    case 5:
                        width = h;
                        height = w;
                        break;
                    default:
                        width = w;
                        height = h;
                        break;
                }
                document.resize( width, height, new FlipFilter( operation ) );
            } else {
                document.filterImage( new FlipFilter( operation ) );
            }
        }

        /**
         * Builds the command name from the operation; operation 5 on the whole image gives
         * "rotate90ccwImage", and an unknown code gives plain "flip".
         */
        public String getName() {
            String name = "flip";
            switch ( operation ) {
                case 1:
                    name = "flipHorizontal";
                    break;
                case 2:
                    name = "flipVertical";
                    break;
                case 3:
                    name = "flipDiagonal";
                    break;
                case 4:
                    name = "rotate90cw";
                    break;
                case 5:
                    name = "rotate90ccw";
                    break;
                case 6:
                    name = "rotate180";
                    break;
            }
            if ( wholeImage )
                name += "Image";
            return name;
        }

    }

    class RotateAction
            extends
                ImageAction {

        private float angle;

        public RotateAction( float angle ) {
            super( "rotate" );
            this.angle = angle;
        }

        public boolean isEnabled() {
            return isPaintable();
        }

        /**
         * Rotates only the active layer's image by the stored angle; the canvas size is left
         * unchanged.
         */
        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().filterImage( new RotateFilter( angle ) );
        }

    }

    /**
     * Menu action wrapping one filter object; its name is the filter's full toString, group prefix
     * and any '@' suffix included.
     */
    public class FilterAction
            extends
                ImageAction {

        private Object filter;

        public FilterAction( Object filter ) {
            super( filter.toString() );
            this.filter = filter;
        }

        public boolean isEnabled() {
            return isPaintable();
        }

        public void actionPerformed( ActionEvent e ) {
            // Any pending document task is completed first so the filter starts from the latest
            // image state.
            performPendingTask();
            getCompositionDocument().filterImage( filter );
        }

    }

    /**
     * Crops the image through the document; enabled only when there is an active layer and no
     * filter is running.
     */
    class CropAction
            extends
                ImageAction {

        public CropAction() {
            super( "cropImage" );
        }

        public boolean isEnabled() {
            return isPaintable();
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().crop();
        }

    }

    /**
     * Rescales the whole image to a size chosen in a dialog; unlike the filter commands it needs
     * no active layer.
     */
    class ResizeAction
            extends
                ImageAction {

        public ResizeAction() {
            super( "resizeImage" );
        }

        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            // The customizer is seeded with the current size; if the dialog is confirmed, the new
            // size and the customizer's scaling filter go to the document.
            ScaleFilterCustomizer customizer = new ScaleFilterCustomizer( composition.getWidth(), composition
                    .getHeight() );
            CustomizerDialog d = new CustomizerDialog( getFrame(), Messages
                    .getString( "CompositionController_Resize_Image" ), customizer );
            if ( d.showDialog() ) {
                BufferedImageOp filter = customizer.getFilter();
                getCompositionDocument().resize( customizer.getNewWidth(), customizer.getNewHeight(), filter );
            }
        }

    }

    class FillSelectionAction
            extends
                ImageAction {

        public FillSelectionAction() {
            super( "fillSelection", null, "fillSelection" );
        }

        public boolean isEnabled() {
            return isPaintable();
        }

        public void actionPerformed( ActionEvent e ) {
            // Fills the selection with the application's foreground colour as it stands at the
            // moment the command is invoked.
            getCompositionDocument().filterImage( new FillFilter( getCompositionApplication().getFgColor() ) );
        }

    }

    /**
     * Replaces the selection with the active layer's alpha channel, so opaque pixels become
     * selected and transparent ones unselected.
     */
    class SelectionFromAlphaAction
            extends
                ImageAction {

        public SelectionFromAlphaAction() {
            super( "selectionFromAlpha", null, "selectionFromAlpha" );
        }

        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            BufferedImage image = composition.getActiveImage();
            BufferedImage selection = composition.getSelection();
            // keep only the alpha band of the active image
            float[][] extractAlpha = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 1 } };
            composition.startUpdate();
            // Each output band is a row of the matrix times the input bands: rows 0 to 2 are all
            // zero, and row 3 copies the source alpha, so both rasters need four bands.
            new BandCombineOp( extractAlpha, null ).filter( image.getRaster(), selection.getRaster() );
            // The whole composition is refreshed because the new selection can cover any part of
            // the image.
            composition.updateAll();
            composition.endUpdate();
        }

    }

    /**
     * Re-applies the application's last filter; enabled only when one exists and no filter is
     * running on this document.
     */
    class RepeatFilterAction
            extends
                ImageAction {

        public RepeatFilterAction() {
            super( "repeatFilter" );
        }

        public boolean isEnabled() {
            CompositionDocument document = getCompositionDocument();
            if ( document != null && !document.isFiltering() && getCompositionApplication().getLastFilter() != null ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().repeatLastFilter();
        }

    }

    /**
     * Reopens the last filter's settings through the document; it uses the same enabling rule as
     * RepeatFilterAction.
     */
    class ShowLastFilterAction
            extends
                ImageAction {

        public ShowLastFilterAction() {
            super( "showLastFilter" );
        }

        public boolean isEnabled() {
            CompositionDocument document = getCompositionDocument();
            if ( document != null && !document.isFiltering() && getCompositionApplication().getLastFilter() != null ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            getCompositionDocument().showLastFilter();
        }

    }

    class ToolPropertiesAction
            extends
                ImageAction {

        public ToolPropertiesAction() {
            super( "toolProperties" );
        }

        /**
         * Enabled only when the current tool exists and offers a customizer, so the properties
         * dialog always has something to show.
         */
        public boolean isEnabled() {
            Tool tool = getCompositionApplication().getTool();
            if ( tool != null && tool.hasCustomizer() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent event ) {
            Tool tool = getCompositionApplication().getTool();
            getCompositionApplication().showToolCustomizer( tool );
        }

    }

    /**
     * Opens a separate frame that shows every layer's name and image, followed by the floating
     * layer when there is one.
     */
    class DebugAction
            extends
                ImageAction {

        public DebugAction() {
            super( "debug" );
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            Composition composition = document.getComposition();
            // A full update runs first so each layer image shown is current.
            composition.startUpdate();
            composition.updateAll();
            composition.endUpdate();
            JFrame f = new JFrame();
            JPanel c = new JPanel();
            JScrollPane sp = new JScrollPane( c );
            f.getContentPane().add( sp );
            c.setLayout( new SuperGridLayout( 0, 1 ) );
            for ( Enumeration en = composition.getLayersModel().elements(); en.hasMoreElements(); ) {
                Layer l = (Layer) en.nextElement();
                c.add( new JLabel( l.getName() ) );
                c.add( new JLabel( new ImageIcon( l.getImage() ) ) );
            }
            Layer l = composition.getFloatingLayer();
            if ( l != null ) {
                c.add( new JLabel( Messages.getString( "CompositionController_Floating" ) ) );
                c.add( new JLabel( new ImageIcon( l.getImage() ) ) );
            }
            f.pack();
            f.setVisible( true );
        }

    }

    /**
     * Saves the current document in one fixed format; since that format can write, doSaveAs skips
     * the format chooser and goes straight to the format's options dialog.
     */
    public class ExportAction
            extends
                ImageAction {

        private FileFormat export;

        public ExportAction( FileFormat export ) {
            super( export.toString() );
            this.export = export;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionController.this.doSaveAs( getCompositionDocument(), export );
        }

        /**
         * Same save as actionPerformed, but returns whether it succeeded so callers can react.
         */
        public boolean doExport() {
            return CompositionController.this.doSaveAs( getCompositionDocument(), export );
        }

    }

    class PostURLAction
            extends
                ImageAction {

        public PostURLAction() {
            super( "postURL" );
        }

        /**
         * Sends the composite image as PNG in the body of a request to a URL the user types and
         * prints the response lines to standard output. Cancelling the prompt returns null and
         * does nothing.
         */
        public void actionPerformed( ActionEvent event ) {
            String s = JOptionPane.showInputDialog( Messages.getString( "CompositionController_Enter_a_URL" ) );
            if ( s != null ) {
                try {
                    java.net.URL url = new java.net.URL( s );
                    java.net.URLConnection connection = url.openConnection();
                    connection.setDoOutput( true );
                    java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream( connection.getOutputStream() );
                    javax.imageio.ImageIO.write( getComposition().getCompositeImage(), "png", bos );
                    bos.flush();
                    // Opening the input stream completes the request after the body is flushed,
                    // then the reply is read line by line.
                    BufferedReader rd = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );
                    for ( String line; ( line = rd.readLine() ) != null; ) {
                        System.out.println( line );
                    }
                    bos.close();
                    rd.close();
                } catch ( java.net.MalformedURLException e ) {
                    JOptionPane.showMessageDialog( getApplication().getDialogParent(), Messages
                            .getString( "CompositionController_The_URL_is_not_valid" ), Messages
                            .getString( "CompositionController_Cannot_open_URL" ), JOptionPane.PLAIN_MESSAGE );
                } catch ( Exception e ) {
                    JOptionPane.showMessageDialog( getApplication().getDialogParent(), MessageFormat.format( Messages
                            .getString( "CompositionController_Cannot_post_to_the_URL" ), e.getMessage() ), Messages
                            .getString( "CompositionController_Cannot_Post" ), JOptionPane.PLAIN_MESSAGE );
                }
            }
        }

    }

    class NewLayerAction
            extends
                ImageAction {

        public NewLayerAction() {
            super( "newLayer", imageResources, null );
        }

        /**
         * A new layer needs only an open composition and no running filter, not an active layer.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doAddLayer();
        }

    }

    class DeleteLayerAction
            extends
                ImageAction {

        public DeleteLayerAction() {
            super( "deleteLayer", imageResources, null );
        }

        /**
         * Delete, duplicate and rename all act on the active layer, so each is disabled when there
         * is none.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() && composition.getActiveLayer() != null ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doRemoveLayer( document.getActiveLayer() );
        }

    }

    class DuplicateLayerAction
            extends
                ImageAction {

        public DuplicateLayerAction() {
            super( "duplicateLayer", imageResources, null );
        }

        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() && composition.getActiveLayer() != null ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doDuplicateLayer( document.getActiveLayer() );
        }

    }

    class RenameLayerAction
            extends
                ImageAction {

        public RenameLayerAction() {
            super( "renameLayer", imageResources, null );
        }

        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() && composition.getActiveLayer() != null ) {
                return true;
            }
            return false;
        }

        /**
         * Asks for a new name pre-filled with the current one; only OK renames the layer and
         * reports the change to the composition.
         */
        public void actionPerformed( ActionEvent e ) {
            Composition composition = getComposition();
            Layer layer = composition.getActiveLayer();
            JTextField text = new JTextField( 30 );
            Object[] message = { Messages.getString( "CompositionController_Layer_Name" ), text };
            text.setText( layer.getName() );
            DocumentWindow currentWindow = CompositionController.this.application.getCurrentDocumentWindow();

            if ( JOptionPane.showConfirmDialog( null, message, Messages
                    .getString( "CompositionController_Rename_Layer" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION ) {
                layer.setName( text.getText() );
                composition.layerHasChanged( layer );
            }
            // Whether confirmed or not, the window current at the start is brought back to the
            // front and the busy cursor is cleared.
            currentWindow.toFront();
            CompositionController.this.application.busyCursor( false );
        }

    }

    class MoveLayerUpAction
            extends
                ImageAction {

        public MoveLayerUpAction() {
            super( "moveLayerUp", imageResources, null );
        }

        /**
         * Disabled when the active layer is already the top layer, since there is nothing above
         * it.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering() && composition.getActiveLayer() != composition.getTopLayer() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doReorderLayer( document.getActiveLayer(), -1, true );
        }

    }

    class MoveLayerDownAction
            extends
                ImageAction {

        public MoveLayerDownAction() {
            super( "moveLayerDown", imageResources, null );
        }

        /**
         * Disabled when the active layer is the bottom layer, since there is nothing below it to
         * move past.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering()
                    && composition.getActiveLayer() != composition.getBottomLayer() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doReorderLayer( document.getActiveLayer(), -1, false );
        }

    }

    class MergeLayerDownAction
            extends
                ImageAction {

        public MergeLayerDownAction() {
            super( "mergeLayerDown", imageResources, null );
        }

        /**
         * Merging down needs a layer beneath, so it uses the same bottom-layer test as
         * MoveLayerDownAction.
         */
        public boolean isEnabled() {
            Composition composition = getComposition();
            if ( composition != null && !isFiltering()
                    && composition.getActiveLayer() != composition.getBottomLayer() ) {
                return true;
            }
            return false;
        }

        public void actionPerformed( ActionEvent e ) {
            CompositionDocument document = getCompositionDocument();
            document.doMergeLayer( document.getActiveLayer() );
        }

    }

    /**
     * Collects the FilterAction objects among the registered actions, in registration order; the
     * array is empty until the "(filters)" placeholder has been expanded.
     */
    public FilterAction[] getFilters() {
        ArrayList filters = new ArrayList();
        for ( Iterator iterator = actions.iterator(); iterator.hasNext(); ) {
            Object action = iterator.next();
            if ( action instanceof FilterAction ) {
                filters.add( action );
            }
        }
        return (FilterAction[]) filters.toArray( new FilterAction[0] );
    }

}
