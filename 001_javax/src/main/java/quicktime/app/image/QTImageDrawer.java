package quicktime.app.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

import quicktime.QTException;
import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.app.QTAppException;
import quicktime.app.actions.Invalidator;
import quicktime.app.actions.Notifier;
import quicktime.app.actions.NotifyListener;
import quicktime.app.anim.SWCompositor;
import quicktime.app.anim.TwoDSprite;
import quicktime.app.display.QTDrawable;
import quicktime.qd.QDDimension;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

/**
Delivers images drawn by a Paintable (or taken from a Java Image) to QuickTime.

<P>Note that a QTImageDrawer must be added to a Java Component before it can
create its offscreen image and deliver its image data.</p>
*/
public class QTImageDrawer implements Notifier, QTDrawable, DynamicImage, Redrawable {

    private static final boolean debug = false;
    private static final boolean isWin;
    /**
    The image is retained after it has been drawn.<br>
    <br>
    To change the setting of a QTImageDrawer after it has been created use
    {@link QTImageDrawer#setRedrawing(boolean)}. 
    */
    public static final int kMultiFrameRetain = 6;
    
    static {
        // OS 4 is Mac OS X, Java version 65540 is Java 1.4
        if (QTSession.isCurrentOS(4) && QTSession.getJavaVersion() >= 65540)
            throw new QTRuntimeException("Unsupported on Mac OS X and Java 1.4 and higher.");
        isWin = QTSession.isCurrentOS(2);
    }        
    
    private int renderType;
    private Dimension mSize;
    private Paintable painter;
    private ImagePresenter image;
    private RawEncodedImage rei;
    private IntEncodedImage iData;
    private Image offscreenImage;
    private Image jPainterImage;
    private Graphics offscreenGraphics;
    private boolean interruptedGrab = false;
    private TwoDSprite sprite;
    private Component canv; 
    private boolean mRedrawFlag = false;  
    private NotifyListener nl; 
    
    /**
     * @param painter the source of the image
     * @param mSize the desired dimensions of the generated image. The 
     * Paintable will be asked to draw into an image of this size.
     * @param renderType the render type; 1 makes this a single-frame
     * source that does not redraw
     * @see #kMultiFrameRetain
     */
    public QTImageDrawer(Paintable painter, Dimension mSize, int renderType) {
        this.mSize = mSize;        
        this.painter = painter;
        image = new ImagePresenter(new QDRect(this.mSize));
        
        this.renderType = renderType;
        // Any render type other than 1 starts out asking the Paintable for a new frame on each
        // redraw.
        mRedrawFlag = renderType != 1;
    }
    
    /**
    * Create a QTImageDrawer from the Image supplied.
    * The size of the image must be known.
    * @param image
    * @throws QTAppException
    */
    public QTImageDrawer(Image image) throws QTAppException {
        // getWidth(null) returns -1 while the size is not yet known. Only the width is checked.
        int width = image.getWidth(null);
        if (width == -1)
            throw new QTAppException("Image size must be known");
            
        int height = image.getHeight(null);
        mSize = new Dimension(width, height);        
        this.image = new ImagePresenter(new QDRect(mSize));
        // An Image source is drawn through a JImagePainter, and this constructor always makes a
        // single-frame source.
        painter = new JImagePainter(image);  
        // single-frame source
        renderType = 1;
        mRedrawFlag = false;                
    }
    
    /**
    * Create a QTImageDrawer from the Image supplied.
    * @param image the source of the image
    * @param mSize the desired dimensions of the generated image
    */
    public QTImageDrawer(Image image, Dimension mSize) {
        this(new JImagePainter(image), mSize, 1);                
    }        
    
    /**
    Obtains the Paintable which is the source of animation frames.
    
    @return the Paintable.
    */
    public Paintable getPaintable() {
        return painter;
    }

    /**
    Encodes the image vended by the QTImageDrawer into a new offscreen QDGraphics.
    @param ge the exporter that should do the exporting.
    @return Status of 0 means OK
    @exception QTAppException if the QTImageDrawer has not been added to a Java Component.
    @exception QTException For conditions such as NULL references and invalid profiles.
    */
    public int export(GraphicsExporter ge) throws QTException {
       // The new offscreen QDGraphics is sized and formatted from this drawer's image description.
       return export(ge, new QDGraphics(getDescription(), 0));
    }
     
    /**
    Encodes the image vended by the QTImageDrawer, drawing it into the supplied
    offscreen QDGraphics.
    @param ge the exporter that should do the exporting.
    @param world the offscreen QDGraphics to draw into
    @return Status of 0 means OK
    @exception QTAppException if the QTImageDrawer has not been added to a Java Component
    or the supplied QDGraphics is not offscreen.
    @exception QTException For conditions such as NULL references and invalid profiles.
    */
    public int export(GraphicsExporter ge, QDGraphics world) throws QTException {
        if (canv == null)
            throw new QTAppException("QTImageDrawer must be added to a QTCanvas before it can export");
        if (!world.isOffscreen())
            throw new QTAppException("QTImageDrawer.export must be supplied an offscreen QDGraphics");
            
        // The current target is saved and restored around the redraw, so the drawer keeps drawing
        // to its usual GWorld after the export.
        QDGraphics savedWorld = getGWorld();
        setGWorld(world);
        redraw(null);
        setGWorld(savedWorld);
        // The exporter reads from world, which now holds the freshly drawn frame.
        ge.setInputGWorld(world);
        return ge.doExport();
    }

    /**
     * Before the drawer is added to a Component, only the size is recorded. addedTo calls this
     * again to build the offscreen buffers.
     */
    private synchronized void setSize(Dimension dim) {
        mSize = dim;

        // if this QTImageDrawer has not yet been added to a Component
        if (canv == null)
            return;
            
        // get the offscreen image - that is the java createImage() call
        offscreenImage = canv.createImage(mSize.width, mSize.height);
        if (offscreenImage == null) {
            QTRuntimeException.handleOrThrow(new QTRuntimeException("must have a valid offscreen image"), canv, "createImage");
            return;
        }

        // if we are multi frame
        if (renderType == kMultiFrameRetain) {
            // Only kMultiFrameRetain keeps one Graphics for the life of the offscreen image. Other
            // types get it in prepaint.
            offscreenGraphics = offscreenImage.getGraphics();
        }
        
        try {
            // set the format the data will be in
            ImageDescription id = ImageDescription.getJavaDefaultPixelDescription(mSize.width, mSize.height);
            
            // One int per pixel, so a 100 x 50 image needs 5000 ints.
            iData = new IntEncodedImage(mSize.width * mSize.height);            
            id.setDataSize(iData.getSize());
            image.setImageData(iData, id);
            
            // tell the Paintable about the new size
            painter.newSizeNotified(this, dim);

            // if this Paintable uses an Image source, prepare it to be drawn
            if (painter instanceof JImagePainter)
                ((JImagePainter)painter).prepareImage(canv);                            
                
            // to obtain the final frame data we need to render into the offscreen
            // image ourselves, we then take the image out of the offscreen buffer
            // and copy its data into our array
            prepaint();
            
            // interruptedGrab == false means that the pixel grab was not interrupted
            // isSingleFrame == true means that this is a single frame source
            if (!interruptedGrab && isSingleFrame())
                doSingleFrame();
        }
        
        catch (QTException e) {
            QTRuntimeException.handleOrThrow(new QTRuntimeException(e), this, "addedTo");
        }
    }
    
    private void doSingleFrame() throws QTException {
        // After this, iData is null and offscreenImage is null. prepaint then returns null, so a
        // single-frame source is never painted again. A null iData with a non-null rei marks this
        // state for getImage, toImagePresenter and tickle.
        rei = new RawEncodedImage(iData.getInts());
        image.setImageData(rei);
        iData = null;    
        offscreenImage.flush();
        offscreenImage = null;
    }

    /**
     * Obtains the size of the animation
     */
    public Dimension getSize() {
        // A new Dimension is returned so that callers cannot change mSize.
        return new Dimension(mSize.width, mSize.height);
    }
    
    /**
     *  Obtains the clipping region.
     *  
     * @return the clipping Region for this QTImageDrawer
     *  @exception QTException For conditions such as NULL references and invalid profiles.
     */
    final public Region getClip() throws QTException {
        return image.getClip();
    }
    /**
     *  Sets the clipping region.
     *  
     * @param clip the clipping Region for this QTImageDrawer
     * @exception QTException For conditions such as NULL references and invalid profiles.
     */
    final public void setClip(Region clip) throws StdQTException {
        image.setClip(clip);
    }
    
    /**
    Obtains the current image data as an ImagePresenter. Single-frame sources
    share their image data, other sources supply a copy.
    
    @return the ImagePresenter, or null if there is no image data.
    @exception QTException For conditions such as NULL references and invalid profiles.
    */
    public ImagePresenter toImagePresenter() throws QTException {
        if (iData == null) {
            // Both are null until the drawer has been added to a Component.
            if (rei == null)
                return null;
            if (isSingleFrame())
                return ImagePresenter.fromQTImage(rei, (ImageDescription)image.getDescription().clone());
            else
                return ImagePresenter.fromQTImage((EncodedImage)rei.clone(), (ImageDescription)image.getDescription().clone());            
        }
        return ImagePresenter.fromQTImage(new RawEncodedImage(iData.getInts()), (ImageDescription)image.getDescription().clone());
    }
    
    /**
     * Obtains a description of the image.
     * 
     * @return the description of the image
     * @throws QTException
     */
    public ImageDescription getDescription() throws QTException {
        return image.getDescription();
    }
    
    /**
    Obtains the current image data.
    <br>If the QTImageDrawer was created with a Image as the input 
    then the Paintable vended by this QTImageDrawer will be an JImagePainter.
    Note that a QTImageDrawer created via an Image will always be a 
    single-frame source.
    
    @return the EncodedImage.
    @exception QTException For conditions such as NULL references and invalid profiles.
    */
    public synchronized EncodedImage getImage() throws QTException {
        // iData holds a multi-frame source's pixels, and rei holds them after single-frame
        // conversion. The result is null before the drawer is added to a Component.
        return iData == null ? rei : iData;
    }

    /**
     * Obtains the Matrix that is used for transforming the output.
     * 
     * @return the matrix
     */
    final public Matrix getMatrix() throws StdQTException {
        return image.getMatrix();
    }
     /**
     * Sets the Matrix that transforms the image.
     * 
     * @param m the matrix to use for transforming the animation.
     */
    final public void setMatrix(Matrix m) throws QTException {
        image.setMatrix(m);
    }
        
    /**
    * Obtains the size of the animation.
    * 
    * @return the initial size
    * @throws QTException
    */
    public Dimension getInitialSize() throws QTException {
        return image.getInitialSize();
    }
    /**
     * Obtains the original size of the animation.
     * 
     * @return the original size
     * @throws QTException
     */
    public QDDimension getOriginalSize() throws QTException {
        return image.getOriginalSize();
    }
    /**
     * Obtains the target drawing environment.
     * 
     * @return the target GWorld
     */
    public final QDGraphics getGWorld() {
        return image.getGWorld();
    }
    /**
     * Sets the target drawing environment.
     * 
     * @param world the desired target GWorld
     */
    public void setGWorld(QDGraphics world) throws QTException {
        image.setGWorld(world);
    }

    /**
     Sets the bounds of the animation within GWorld.
     <br>
     * @param bounds the desired display bounds for the animation
     */
    synchronized public void setDisplayBounds(QDRect bounds) throws StdQTException {
        image.setDisplayBounds(bounds);
    }
    /**
    Sets the location of the animation within GWorld.
    <br>
    @param x the x component of the animation's top left corner
    @param y the y component of the animation's top left corner
    */
    public void setLocation(int x, int y) throws QTException {
        // The current bounds are changed in place and set back with a new top left corner.
        QDRect r = getDisplayBounds();
        r.setX(x);
        r.setY(y);
        setDisplayBounds(r);
    }
    /**
     * Obtains the bounds of the animation as the animation is displayed within GWorld.
     * 
     * @return the display bounds of the animation
     */
    public QDRect getDisplayBounds() {
        return image.getDisplayBounds();
    }
    
    /**
     * Redraw the parts of the image specified by <i>theClip</i>
     * into the target GWorld.<br> 
     * <br>
     * @param theClip specification of the portion of the image to redraw
     * @see ImagePresenter#redraw(Region)
     * @exception QTException For conditions such as NULL references and invalid profiles.
     */
    synchronized public void redraw(Region theClip) throws QTException {
        // Nothing is drawn until pixel data exists, that is, after the drawer has been added to a
        // Component.
        if (iData == null &&
            rei == null)
            return;
            
        // the last pixel grab was interrupted, so paint and grab again
        if (interruptedGrab) {
            // A null theClip already means the whole image, so the repainted region is only merged
            // into a non-null clip.
            Region r = prepaint();  
            if (r != null && theClip != null)
                theClip = r.union(theClip);              
            // Single-frame conversion was held back by the interrupted grab, so it is done here
            // once a grab completes.
            if (!interruptedGrab && isSingleFrame())
                doSingleFrame();
        }
        
        else {
            // A single-frame source never repaints. A multi-frame source repaints only while
            // redrawing is on.
            if (!isSingleFrame() && isRedrawing()) {
                // generate a new frame before drawing
                Region r = prepaint();
                if (r != null && theClip != null)
                    theClip = r.union(theClip);
            }
        }
        image.redraw(theClip);       
    }
    
     
    /**
    Modifies the rendering behaviour which was set via the constructor
    of this QTImageDrawer. Supplying <i>b</i> of true makes a multi-frame
    QTImageDrawer ask its Paintable for a new frame on each redraw.
    <br>
    <br><b>Warning: </b>This method adds a per-frame call to 
    the Paintable source of this QTImageDrawer. This means that the Paintable must return
    an accurate Rectangle or null for each contiguous call.
    @param b true if the supplier needs redraw, false if not
    */
    public void setRedrawing(boolean b) {
        mRedrawFlag = b;
    }
    /**
     * @return true if this is a single-frame source, false if it is not
     */
    public boolean isSingleFrame() {
        return renderType == 1;
    }
    /**
     * @return true if the supplier needs redraw before each new frame is requested of this supplier,
     * false if not
     */
    public boolean isRedrawing() {
        return mRedrawFlag;
    }   
    
    /**
     * redraw the Paintable before grabbing the image from the offscreen buffer
     */
    public Region prepaint() throws QTException {
        // The result is null before the drawer is added to a Component, after removedFrom, and
        // after single-frame conversion.
        if (offscreenImage == null) 
            return null;
            
        Region retReg = null;

        try {
            // All types other than kMultiFrameRetain get a fresh Graphics for each paint.
            if (offscreenGraphics == null)
                offscreenGraphics = offscreenImage.getGraphics();
                                    
            // inform the Paintable that we want a redraw
            Rectangle[] regions = painter.paint(offscreenGraphics);             
            
            if (regions != null) {
                // grab the pixels for each Rectangle that the Paintable has 
                // just drawn; a null entry ends the list.
                for (int i = 0; i < regions.length; i++) {
                    if (regions[i] == null) break;
                    
                    int x = regions[i].x;
                    int y = regions[i].y;
                                
                    // the width and height returned by the Paintable may be
                    // incorrect an therefore may need to be restricted to a
                    // a size maximum equal to mSize.
                    int w = regions[i].width > mSize.width ? mSize.width : regions[i].width;
                    int h = regions[i].height > mSize.height ? mSize.height : regions[i].height;                    
                    // The offset y * mSize.width + x with scansize mSize.width places each pixel
                    // at the same position in iData as in the image. For x = 10, y = 5 and a width
                    // of 200, the offset is 1010.
                    PixelGrabber pg = new PixelGrabber(offscreenImage, 
                        x, 
                        y, 
                        w, 
                        h, 
                        iData.getInts(), 
                        y * mSize.width + x, 
                        mSize.width);
                    pg.grabPixels();

                    // The returned region is the union of the rectangles exactly as the Paintable
                    // reported them, without the clamping.
                    if (regions[i] != null && retReg == null)
                        retReg = new Region(new QDRect(regions[i].x, regions[i].y, regions[i].width, regions[i].height));
                    else
                        if (regions[i] != null)
                            retReg = retReg.union(new QDRect(regions[i].x, regions[i].y, regions[i].width, regions[i].height));                
                }                
            }
            
        }
        
        // if we were interrupted we will need to cause this method to be 
        // executed again next frame     
        catch (InterruptedException e) {
            // The next redraw sees this flag and paints and grabs again. Rectangles grabbed before
            // the interruption stay in iData. Returning null leaves the caller's clip unchanged.
            interruptedGrab = true;
            // render type 2 does not keep its offscreen Graphics between paints
            if (renderType == 2)
                 offscreenGraphics = null;
            return null;
        }

        // if the grab was not interrupted reset that flag
        interruptedGrab = false;
        
        // sprite is set only while the drawer is in a compositor.
        if (sprite != null && !isSingleFrame()) 
            // in a multiframe animation we need to invalidate the sprite's
            // encoded image each frame
            if (sprite.isValid()) 
                sprite.invalidate();

        // render type 2 does not keep its offscreen Graphics between paints
            if (renderType == 2) offscreenGraphics = null;

        return retReg;
        
    }
    
    public void setGraphicsMode(GraphicsMode g) throws QTException {
        image.setGraphicsMode(g);
    }
    
    public GraphicsMode getGraphicsMode() {
        return image.getGraphicsMode();
    }
    
    /*
     * Keeps the sprite of a multi-frame QTImageDrawer up to date: redraws
     * when redrawing is on, otherwise hands the current image data to the sprite.
     */
    class RedrawInvalidator extends Invalidator {
        RedrawInvalidator(TwoDSprite sprite) {
            super(sprite);
        }

        public boolean tickle(float timeScale, int flags) throws QTException {
            // This does nothing until multi-frame pixel data exists. When redrawing is off, the
            // sprite is given the current ints. It always returns true.
            if (iData != null)
                if (isRedrawing())
                    redraw(null);
                else
                    s.setImage(iData);
            return true;
        }
    }
     
    public Invalidator addedToCompositor(SWCompositor c, TwoDSprite s) {
        sprite = s;
        // A single-frame source never changes its image, so it needs no invalidator.
        return isSingleFrame() ? null : new RedrawInvalidator(sprite);
    }

    public void removedFromCompositor(SWCompositor c) {
        sprite = null;
    }
    
    synchronized public void addedTo(Object target) {
        if (target instanceof Component) {
            // if we have already been added to a Component, remove us from it first
            if (canv != null) removedFrom(canv);
            canv = (Component) target;
            // Now that a Component exists, this builds the offscreen image and pixel data for the
            // current size.
            setSize(mSize);
            // The listener is notified only after the image data has been prepared.
            if (nl != null) nl.notifyComplete();
       }
    }
    
    public void removedFrom(Object target) {
        if (target instanceof Component) {
            // iData and rei are kept, so redraw still draws the last frame. prepaint returns null
            // until the drawer is added again, and then paints through the new image's Graphics.
            canv = null;
            offscreenImage = null;
            offscreenGraphics = null;
        }                
    }
    public boolean addNotifyListener(NotifyListener n) {
        nl = n;
        if (!n.setNotifier(this)) {
            return false;
        }
        // If the drawer is already added, the listener is told at once. Otherwise addedTo tells it
        // later.
        if (canv != null) n.notifyComplete();
        return true;
    }
}
