// Stand-in for QuickTime for Java's quicktime.std.image.GraphicsExporter.
package quicktime.std.image;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.qd.QDGraphics;
import quicktime.std.StdQTException;

/** Writes its input QDGraphics to a file through ImageIO. */
public class GraphicsExporter {
    private final String format;
    private QDGraphics input;
    private File output;

    /** @param format an ImageIO format name, e.g. "png" */
    public GraphicsExporter(String format) {
        this.format = format;
    }

    public void setInputGWorld(QDGraphics world) {
        input = world;
    }

    public void setOutputFile(File file) {
        output = file;
    }

    /** @return 0 when written, -1 when ImageIO has no writer for the format and these pixels */
    public int doExport() throws StdQTException {
        try {
            return ImageIO.write(input.getImage(), format, output) ? 0 : -1;
        } catch (IOException e) {
            throw new StdQTException(e.toString());
        }
    }
}
