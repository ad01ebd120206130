/*
 * Describes TIFF to the editor, accepting either byte order by its header and reading through the
 * Jimi library by file path. canWrite reports false, while writeImage still encodes the document's
 * composite image with Jimi as "image/tiff" and wraps any Jimi failure in an IOException.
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

/*
 * Use Sun's Jimi package for image io.
 */
public class FileFormatTIFF extends FileFormat {
    public FileFormatTIFF() {
        super("TIFF", new String[]{"image/tiff", "image/tif"},
                new String[]{".tiff", ".tif"}, new String[]{"TIFF"});
    }

    /**
     * Accepts the little-endian header (I, I, '*', 0) or the big-endian one (M, M, 0, '*'); the
     * array must hold at least four bytes or indexing throws.
     */
    public boolean canRead(final byte[] fileStart) {
        if ((fileStart[0] == 'I'
                && fileStart[1] == 'I'
                && fileStart[2] == '*'
                && fileStart[3] == 0x00)
                || (fileStart[0] == 'M'
                && fileStart[1] == 'M'
                && fileStart[2] == 0x00
                && fileStart[3] == '*'))
            return true;
        else
            return false;
    }

    public boolean canWrite() {
        return false;
    }

    public boolean shouldOpenFile() {
        return false;
    }

    /**
     * The stream argument is not read; Jimi opens the file again from its path.
     */
    public ImageProducer readImage(final File file, final InputStream in)
            throws IOException {
        return Jimi.getImageProducer(file.getPath());
    }

    public void writeImage(final File file, final OutputStream out,
                           final CompositionDocument document) throws IOException {
        try {
            Jimi.putImage("image/tiff",
                    document.getCompositeImage().getSource(), out);
        } catch (final JimiException e) {
            throw new IOException(e + ": " + e.getMessage());
        }
    }
}
