/*
 * Describes the Targa format, registered under two extensions and one MIME type, with Jimi doing
 * the decoding and encoding. canRead matches files whose first four bytes are the characters T, R,
 * U, E. readImage ignores the supplied stream and loads from the file path, and writeImage encodes
 * the document's composite image with Jimi under "image/tga", turning Jimi errors into
 * IOException.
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
 * File format for Targa files.
 *
 * <pre>
 * Read: yes
 * Write: yes
 * </pre>
 */
public class FileFormatTGA extends FileFormat {
    public FileFormatTGA() {
        super("Targa", new String[]{"image/targa"},
                new String[]{".tga", ".tpic"}, new String[1]);
    }

    /**
     * Expects at least four bytes; a shorter array throws rather than returning false.
     */
    public boolean canRead(final byte[] fileStart) {
        if (fileStart[0] == 'T'
                && fileStart[1] == 'R'
                && fileStart[2] == 'U'
                && fileStart[3] == 'E')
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
            Jimi.putImage("image/tga",
                    document.getCompositeImage().getSource(), out);
        } catch (final JimiException e) {
            throw new IOException(e + ": " + e.getMessage());
        }
    }
}
