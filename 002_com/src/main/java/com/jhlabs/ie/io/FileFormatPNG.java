/*
 * Gives the PNG format its name, MIME type, extension and code, and recognises PNG data by its
 * first bytes.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.FileFormat;

/**
 * PNG files.
 */
public class FileFormatPNG
        extends
            FileFormat {

    public FileFormatPNG() {
        super( "PNG", "image/png", ".png", "PNGf" );
    }

    public boolean canRead( byte[] fileStart ) {
        // The first byte is masked because Java bytes are signed, so 0x89 would otherwise read as
        // -119.
        return ( fileStart[0] & 0xff ) == 0x89 && fileStart[1] == 'P' && fileStart[2] == 'N' && fileStart[3] == 'G';
    }

}
