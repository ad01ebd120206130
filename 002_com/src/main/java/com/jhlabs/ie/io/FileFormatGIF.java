/*
 * Gives the GIF format its name, MIME type, extension and code, and recognises GIF data by its
 * first bytes.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.FileFormat;

/**
 * GIF files. ImageIO's writer reduces the colours itself.
 */
public class FileFormatGIF
        extends
            FileFormat {

    public FileFormatGIF() {
        super( "GIF", "image/gif", ".gif", "GIFf" );
    }

    public boolean canRead( byte[] fileStart ) {
        // Expects at least four bytes and matches the ASCII signature G, I, F, 8.
        return fileStart[0] == 'G' && fileStart[1] == 'I' && fileStart[2] == 'F' && fileStart[3] == '8';
    }

}
