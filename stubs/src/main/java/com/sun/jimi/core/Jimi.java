// Stand-in for Jimi's com.sun.jimi.core.Jimi: TIFF and TGA through ImageIO, Sun raster read and written here.
package com.sun.jimi.core;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class Jimi {
    private static final int SUN_RASTER_MAGIC = 0x59a66a95;

    private Jimi() {
    }

    /** Reads by content; returns null when the file cannot be read as an image. */
    public static ImageProducer getImageProducer(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            BufferedImage image = in.readInt() == SUN_RASTER_MAGIC ? readSunRaster(in) : ImageIO.read(new File(path));
            return image == null ? null : image.getSource();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes "image/tiff", "image/tga" or "image/cmu-raster" (24-bit Sun raster). */
    public static void putImage(String mimeType, ImageProducer producer, OutputStream out) throws JimiException {
        String format = mimeType.equals("image/tiff") ? "tiff" : mimeType.equals("image/tga") ? "tga" : null;
        if (format == null && !mimeType.equals("image/cmu-raster"))
            throw new JimiException("Unsupported mime type: " + mimeType);
        PixelGrabber grabber = new PixelGrabber(producer, 0, 0, -1, -1, null, 0, 0);
        try {
            if (!grabber.grabPixels())
                throw new JimiException("Cannot get the image's pixels");
            int w = grabber.getWidth(), h = grabber.getHeight();
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
            if (format == null)
                writeSunRaster(image, new DataOutputStream(out));
            else if (!ImageIO.write(image, format, out))
                throw new JimiException("No ImageIO writer for " + format);
        } catch (IOException | InterruptedException e) {
            throw new JimiException(e.toString());
        }
    }

    /**
     * Reads the rest of the header (width, height, depth, length, type, maptype, maplength), the colormap and
     * uncompressed 8-, 24- or 32-bit pixels: BGR for types 0 and 1, RGB for type 3 (ImageMagick writes it); 32-bit
     * pixels have a pad byte first; rows are padded to 16 bits.
     */
    private static BufferedImage readSunRaster(DataInputStream in) throws IOException {
        int w = in.readInt(), h = in.readInt(), depth = in.readInt();
        in.readInt();
        int type = in.readInt();
        in.readInt();
        byte[] map = new byte[in.readInt()];
        if (type == 2 || type > 3 || depth != 8 && depth != 24 && depth != 32)
            throw new IOException("Unsupported Sun raster: type " + type + ", depth " + depth);
        in.readFully(map);
        int bpp = depth / 8, n = map.length / 3;
        byte[] row = new byte[(w * bpp + 1) & ~1];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            in.readFully(row);
            for (int x = 0; x < w; x++) {
                int i = x * bpp + (bpp == 4 ? 1 : 0), rgb;
                if (bpp == 1) {
                    int v = row[i] & 255;
                    // without a colormap the index is a grey level
                    rgb = n == 0 ? v * 0x10101 : (map[v] & 255) << 16 | (map[n + v] & 255) << 8 | map[2 * n + v] & 255;
                } else {
                    int r = type == 3 ? i : i + 2, b = type == 3 ? i + 2 : i;
                    rgb = (row[r] & 255) << 16 | (row[i + 1] & 255) << 8 | row[b] & 255;
                }
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    private static void writeSunRaster(BufferedImage image, DataOutputStream out) throws IOException {
        int w = image.getWidth(), h = image.getHeight();
        byte[] row = new byte[(w * 3 + 1) & ~1];
        for (int v : new int[] {SUN_RASTER_MAGIC, w, h, 24, row.length * h, 1, 0, 0})
            out.writeInt(v);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                row[3 * x] = (byte) rgb;
                row[3 * x + 1] = (byte) (rgb >> 8);
                row[3 * x + 2] = (byte) (rgb >> 16);
            }
            out.write(row);
        }
        out.flush();
    }
}
