package examples;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/** Reads standard input with ServletInputStream.readLine and prints each line with its byte count. */
public class ReadLines {
    public static void main(String[] args) throws IOException {
        ServletInputStream in = new ServletInputStream() {
            public int read() throws IOException {
                return System.in.read();
            }
        };
        byte[] buf = new byte[40];
        int n;
        while ((n = in.readLine(buf, 0, buf.length)) != -1)
            System.out.println(n + "\t" + new String(buf, 0, n).replace("\n", "\\n"));
    }
}
