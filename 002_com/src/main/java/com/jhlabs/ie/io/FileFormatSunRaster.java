/*
 * Describes the Sun raster format to the editor framework, with both directions handled by the
 * Jimi library. canRead recognizes a file by a fixed four-byte signature, readImage loads from the
 * file path, and writeImage encodes the document's composite image under the "image/cmu-raster"
 * type.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File format for Sun rasters.
 *
 * <pre>
 * Read: yes
 * Write: yes
 * </pre>
 */
public class FileFormatSunRaster extends FileFormat {
    public FileFormatSunRaster() {
        super("Sun raster", "image/cmu-raster", ".ras", null);
    }

    /**
     * Needs at least four bytes, since a shorter array throws an index exception instead of
     * returning false; any one mismatching byte gives false.
     */
    public boolean canRead(final byte[] fileStart) {
        // bytes are signed, so the values above 0x7f are masked before comparing
        if (fileStart[0] == 0x59
                && (fileStart[1] & 0xff) == 0xa6
                && fileStart[2] == 0x6a
                && (fileStart[3] & 0xff) == 0x95)
            return true;
        else
            return false;
    }

    public boolean shouldOpenFile() {
        return false;
    }

    public ImageProducer readImage(final File file, final InputStream in)
            throws IOException {
        return Jimi.getImageProducer(file.getPath());
    }

    public void writeImage(final File file, final OutputStream out,
                           final CompositionDocument document) throws IOException {
        try {
            Jimi.putImage("image/cmu-raster",
                    document.getCompositeImage().getSource(), out);
        } catch (final JimiException e) {
            // Jimi failures are rethrown as IOException so callers handle one exception type; the
            // message joins the exception's string form with its message.
            throw new IOException(e + ": " + e.getMessage());
        }
    }
}
