/*
 * Tests ServletInputStream.readLine over a stream that yields a string's bytes: a line ends after
 * its newline or after len bytes, a cut line continues on the next call, -1 marks the end, and a
 * len of zero or less returns 0 without consuming input.
 */
package javax.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ServletInputStreamTest {
    private static ServletInputStream stream(String s) {
        ByteArrayInputStream bytes = new ByteArrayInputStream(s.getBytes());
        return new ServletInputStream() {
            public int read() {
                return bytes.read();
            }
        };
    }

    private static String line(ServletInputStream in, int off, int len) throws IOException {
        byte[] b = new byte[off + len];
        int n = in.readLine(b, off, len);
        return n < 0 ? null : new String(b, off, n);
    }

    @Test
    void readsUpToNewlineOrLenThenMinusOneAtEnd() throws IOException {
        ServletInputStream in = stream("ab\nlonger line\nlast");
        assertEquals("ab\n", line(in, 0, 10));
        // Only 5 bytes of "longer line\n" fit, written at offset 3 of an 8-byte buffer; the rest,
        // "r line\n", comes back as the next line.
        assertEquals("longe", line(in, 3, 5));
        assertEquals("r line\n", line(in, 0, 10));
        assertEquals("last", line(in, 0, 10));
        assertEquals(null, line(in, 0, 10));
    }

    @Test
    void nonPositiveLenReadsNothing() throws IOException {
        ServletInputStream in = stream("x\n");
        assertEquals(0, in.readLine(new byte[1], 0, 0));
        assertEquals(0, in.readLine(new byte[1], 0, -1));
        assertEquals("x\n", line(in, 0, 10));
    }
}
