package com.jhlabs.ie;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * An image file format, read and written through ImageIO unless a format says otherwise. Formats are recognised by the first bytes of a file, or else by its
 * extension. The MIME and Mac file types name the format to other programs.
 */
public abstract class FileFormat {

    private String name;

    private String[] fileExtensions;

    public FileFormat( String name, String mimeType, String fileExtension, String macType ) {
        this( name, new String[]{ mimeType }, new String[]{ fileExtension }, new String[]{ macType } );
    }

    public FileFormat( String name, String[] mimeTypes, String[] fileExtensions, String[] macTypes ) {
        this.name = name;
        this.fileExtensions = fileExtensions;
    }

    /**
     * fileStart holds the first bytes of the file, padded with zeros when the file is shorter.
     */
    public abstract boolean canRead( byte[] fileStart );

    public boolean canWrite() {
        return true;
    }

    /**
     * Whether readImage wants an open stream on the file; formats that read by path get null.
     */
    public boolean shouldOpenFile() {
        return true;
    }

    /**
     * By default the image is read through ImageIO.
     */
    public ImageProducer readImage( File file, InputStream in ) throws IOException {
        BufferedImage image = ImageIO.read( in );
        if ( image == null ) {
            throw new IOException( file.getName() + " is not a " + name + " file" );
        }
        return image.getSource();
    }

    /**
     * By default the composite image is written through ImageIO's writer named like the format.
     */
    public void writeImage( File file, OutputStream out, CompositionDocument document ) throws IOException {
        if ( !ImageIO.write( document.getCompositeImage(), name, out ) ) {
            throw new IOException( "No " + name + " writer" );
        }
    }

    /**
     * Called before a save; returning false cancels it.
     */
    public boolean showOptionsDialog( Frame frame, CompositionDocument document ) {
        return true;
    }

    public String[] getFileExtensions() {
        return fileExtensions;
    }

    /**
     * Reads the file into an ARGB image through readImage.
     */
    public BufferedImage read( File file ) throws IOException {
        InputStream in = shouldOpenFile() ? new FileInputStream( file ) : null;
        try {
            ImageProducer producer = readImage( file, in );
            PixelGrabber grabber = producer == null ? null : new PixelGrabber( java.awt.Toolkit.getDefaultToolkit().createImage( producer ), 0, 0, -1, -1, true );
            if ( grabber == null || !grabber.grabPixels() || grabber.getWidth() <= 0 ) {
                throw new IOException( file.getName() + " is not a readable " + name + " file" );
            }
            int width = grabber.getWidth(), height = grabber.getHeight();
            BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
            image.setRGB( 0, 0, width, height, (int[]) grabber.getPixels(), 0, width );
            return image;
        } catch ( InterruptedException e ) {
            throw new IOException( e.getMessage() );
        } finally {
            if ( in != null ) {
                in.close();
            }
        }
    }

    public String toString() {
        return name;
    }

}
