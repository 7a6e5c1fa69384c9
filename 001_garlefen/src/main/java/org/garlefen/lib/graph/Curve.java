/*
 * Plots a curve, with optional vertical marker lines, in a Swing frame or straight to a PNG file.
 * The short overloads fill in defaults on the way to the one taking width and height: the title
 * "Curve", an empty marker array, no file name, a visible frame and an 800 by 800 size. Where one
 * data array is given, its values become y and their indexes 0..n-1 become x. The generate
 * overloads skip the frame and write CurvePanel.generate's image.
 */
package org.garlefen.lib.graph;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class Curve {

	public static JFrame Curve(double[] X) {
		return Curve("Curve", X, new double[0]);
	}

	public static JFrame Curve(double[] X, double[] Z) {
		return Curve("Curve", X, Z);
	}
	
	public static JFrame Curve(String name, double[] X) {
		return Curve(name, X, "", true);
	}

	public static JFrame Curve(String name, double[] X, String filename, boolean visible) {
		double Y[] = new double[X.length];
		for (int i = 0; i < X.length; i++) {
			Y[i] = i;
		}
		// The given array goes into the Y slot and the index array into the X slot, so for X = {5,
		// 7, 2} the points drawn are (0,5), (1,7), (2,2).
		return Curve(name, Y, X, new double[0], filename, visible);
	}

	public static JFrame Curve(String name, double[] X, double[] Z) {
		return Curve(name, X, Z, "", true);
	}

	public static JFrame Curve(String name, double[] X, double[] Z, String filename, boolean visible) {
		double Y[] = new double[X.length];
		for (int i = 0; i < X.length; i++) {
			Y[i] = i;
		}
		return Curve(name, Y, X, Z, filename, visible);
	}

	public static JFrame Curve(String name, double[] X, double[] Y, double Z[], String filename, boolean visible) {
		return Curve(800, 800, name, X, Y, Z, filename, visible);
	}

	public static JFrame Curve(int Width, int Height, String name, double[] X, double[] Y, double Z[], String filename, boolean visible) {
		JFrame f = new JFrame(name);
		CurvePanel p = new CurvePanel(X, Y, Z);
		f.getContentPane().add(p);
		f.pack();
		f.setSize(Width, Height);
		f.setVisible(visible);
		// An empty name writes no file; the frame is still built and returned.
		if (filename.length() != 0) {
			BufferedImage bi = new BufferedImage(f.getSize().width, f.getSize().height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = bi.createGraphics();
			// The frame is shown while the panel paints into the image, then goes back to the
			// requested visibility. paintAll reaches CurvePanel.update, which scales an 800 by 800
			// rendering to the panel's current size.
			f.setVisible(true);
			p.paintAll(g);
			f.setVisible(visible);
			try {
				ImageIO.write(bi, "png", new File(filename));
			} catch (Exception e) {
				e.printStackTrace();
			}
			g.dispose();
		}
		if (!visible) {
			p.removeAll();
		}
		return f;
	}

	public static void generate(double[] X, double[] Z, String filename) {
		double Y[] = new double[X.length];
		for (int i = 0; i < X.length; i++) {
			Y[i] = i;
		}
		generate(Y, X, Z, filename);
	}

	public static void generate(double[] X, double[] Y, double[] Z, String filename) {
		BufferedImage bi = CurvePanel.generate(X, Y, Z);
		try {
			ImageIO.write(bi, "png", new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bi = null;
		X = null;
		Y = null;
		Z = null;
	}

	public static void generate(int Width, int Height, double[] X, double[] Y, double[] Z, String filename) {
		BufferedImage bi = CurvePanel.generate(Width, Height, X, Y, Z);
		try {
			ImageIO.write(bi, "png", new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bi = null;
		X = null;
		Y = null;
		Z = null;
	}
}
