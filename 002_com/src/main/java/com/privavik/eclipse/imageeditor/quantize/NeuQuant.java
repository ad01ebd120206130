package com.privavik.eclipse.imageeditor.quantize;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Random;

/**
 * Reduces an image to at most 256 colours with a Kohonen neural net: a line of neurons in RGB space
 * is pulled towards sampled pixels, the neuron nearest to each sample most and its neighbours on the
 * line less, while the learning rate and the neighbourhood shrink to nothing. Each pixel then takes
 * its nearest neuron. Pixels less than half opaque take a transparent index.
 */
public class NeuQuant {

	private static final int MAX_STEPS = 200000;

	private BufferedImage image;

	public NeuQuant(BufferedImage theImage) {
		image = theImage;
	}

	/**
	 * The quantized image, TYPE_BYTE_INDEXED.
	 */
	public BufferedImage getBufferedImage() {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		int[] opaque = new int[pixels.length];
		int count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] >>> 24) >= 128)
				opaque[count++] = pixels[i];
		}
		// with transparent pixels the last index is kept for them
		int size = count < pixels.length ? 255 : 256;
		double[][] net = new double[size][3];
		for (int i = 0; i < size; i++)
			net[i][0] = net[i][1] = net[i][2] = i * 255.0 / (size - 1);
		if (count > 0)
			train(net, opaque, count);

		byte[][] palette = new byte[3][256];
		double[][] colours = new double[size][3];
		for (int i = 0; i < size; i++) {
			for (int c = 0; c < 3; c++) {
				colours[i][c] = Math.round(net[i][c]);
				palette[c][i] = (byte) colours[i][c];
			}
		}
		IndexColorModel model = size == 256 ? new IndexColorModel(8, 256, palette[0], palette[1], palette[2])
			: new IndexColorModel(8, 256, palette[0], palette[1], palette[2], 255);
		byte[] indices = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++)
			indices[i] = (byte) ((pixels[i] >>> 24) < 128 ? 255 : nearest(colours, pixels[i]));
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
		result.getRaster().setDataElements(0, 0, width, height, indices);
		return result;
	}

	private static void train(double[][] net, int[] pixels, int count) {
		Random random = new Random(0);
		int steps = Math.min(Math.max(count, 100 * net.length), MAX_STEPS);
		int startRadius = net.length / 8;
		for (int t = 0; t < steps; t++) {
			double left = 1 - (double) t / steps;
			double rate = 0.5 * left;
			int radius = (int) (startRadius * left);
			int rgb = pixels[random.nextInt(count)];
			double[] colour = { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff };
			int winner = nearest(net, rgb);
			int from = Math.max(0, winner - radius);
			int to = Math.min(net.length - 1, winner + radius);
			for (int j = from; j <= to; j++) {
				double distance = (double) (j - winner) / (radius + 1);
				double pull = rate * (1 - distance * distance);
				for (int c = 0; c < 3; c++)
					net[j][c] += pull * (colour[c] - net[j][c]);
			}
		}
	}

	private static int nearest(double[][] net, int rgb) {
		double red = (rgb >> 16) & 0xff;
		double green = (rgb >> 8) & 0xff;
		double blue = rgb & 0xff;
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < net.length; i++) {
			double dr = net[i][0] - red;
			double dg = net[i][1] - green;
			double db = net[i][2] - blue;
			double distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}
}
