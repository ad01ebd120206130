package javax.servlet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an input stream for reading binary data from a client
 * request, including an efficient <code>readLine</code> method
 * for reading data one line at a time.  With some protocols, such
 * as HTTP POST and PUT, a <code>ServletInputStream</code>
 * object can be used to read data sent from the client.  <p>
 *
 * A <code>ServletInputStream</code> object is normally retrieved via
 * the {@link ServletRequest#getInputStream} method.
 *
 * <p>This is an abstract class that a servlet container implements.
 * Subclasses of this class
 * must implement the <code>java.io.InputStream.read()</code> method.
 *
 *
 * @see	 ServletRequest
 *
 */

public abstract class ServletInputStream extends InputStream {

    /**
     *
     * Reads the input stream, one line at a time.
     * Starting at an offset, reads bytes into an array, until it reads
     * a certain number of bytes or reaches a newline character,
     * which it reads into the array as well.
     *
     *
     * @param b	 the array into which the data is read
     *
     * @param off  an integer specifying the character at which
     *		 this method begins reading
     *
     * @param len	an integer specifying the maximum number of bytes to read
     *
     *
     * @return   an integer specifying the actual number of bytes read,
     *		     or -1 if the end of the stream is reached
     *
     * @exception IOException if an input or output exception has occurred
     *
     */

    public int readLine(byte[] b, int off, int len) throws IOException {

	// A non-positive len reads nothing and returns 0 rather than -1, so a caller cannot mistake it
	// for end of stream.
	if (len <= 0) {
	    return 0;
	}
	int count = 0, c;

	// read() returns -1 at end of stream. The loop also stops once it has stored a '\n' or len
	// bytes, so at most len bytes land in b, from off to off+len-1.
	while ((c = read()) >= 0) {
	    b[off++] = (byte) c;
	    count++;
	    if (c == '\n' || count == len) {
		break;
	    }
	}
	// -1 only when the stream ended before any byte was stored. A final line without '\n' returns
	// its byte count.
	return count > 0 ? count : -1;
    }


}
