package examples;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import quicktime.app.image.QTImageDrawer;
import quicktime.std.image.GraphicsExporter;

/** Args: input image, output file (its extension names the ImageIO format, e.g. out.png). */
public class DrawImage {
    public static void main(String[] args) throws Exception {
        QTImageDrawer drawer = new QTImageDrawer(ImageIO.read(new File(args[0])));
        // a Component whose createImage gives an offscreen image, with or without a display
        drawer.addedTo(new Component() {
            public Image createImage(int w, int h) {
                return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            }
        });
        File out = new File(args[1]);
        GraphicsExporter exporter = new GraphicsExporter(args[1].substring(args[1].lastIndexOf('.') + 1));
        exporter.setOutputFile(out);
        int status = drawer.export(exporter);
        System.out.println(status == 0 ? "wrote " + out + ", " + drawer.getSize().width + "x" + drawer.getSize().height
                + ", " + out.length() + " bytes" : "no ImageIO writer for " + out);
    }
}
