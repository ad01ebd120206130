// Stand-in for Acme's GIF encoder (Acme.JPM.Encoders.GifEncoder): hands the image on to ImageIO's GIF writer.
package Acme.JPM.Encoders;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * ImageIO's GIF writer reduces an image of more than 256 colours to a palette itself, whereas
 * Acme's encoder throws an IOException for one.
 */
public class GifEncoder {
    private final ImageProducer producer;
    private final OutputStream out;

    public GifEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    public void encode() throws IOException {
        PixelGrabber grabber = new PixelGrabber(producer, 0, 0, -1, -1, null, 0, 0);
        try {
            if (!grabber.grabPixels())
                throw new IOException("Cannot get the image's pixels");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        int w = grabber.getWidth(), h = grabber.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
        if (!ImageIO.write(image, "gif", out))
            throw new IOException("No ImageIO GIF writer");
    }
}
