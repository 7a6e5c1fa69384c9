/*
 * Draws Y against X as a black polyline, with a vertical coloured line at each x position listed
 * in Z. paint hands over to update, which renders the plot through the static generate into a new
 * 800 by 800 image each time and stretches it onto the panel. generate finds the x and y ranges,
 * turns them into pixel scale factors and, with more points than pixel columns, samples one point
 * per column. update_old draws the same plot into a buffer held in fields, sized to the panel and
 * reused until the size changes.
 */
package org.garlefen.lib.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class CurvePanel extends JPanel {

	/**
	 * getSize() is 0x0 before layout. Only update_old refreshes this, so the preferred size stays
	 * 0x0 and the panel gets its size from the frame size, as Curve sets it after pack.
	 */
	private Dimension dimension = getSize();

	private double X[];
	private double Y[];
	private double Z[];

	/**
	 * These three fields are read and written only by update_old; generate uses locals of the same
	 * names.
	 */
	private Image imageBuffer;
	private Dimension imageBufferSize;
	private Graphics imageBufferGraphics;

	public CurvePanel(double[] x, double[] y, double z[]) {
		X = x;
		Y = y;
		Z = z;
		setBackground(Color.white);
	}

	@Override
	public void paint(Graphics g) {
		update(g);
	}

	public void update_old(Graphics g) {

		// Dessin en memoire
		dimension = getSize();
		// getSize returns a new Dimension each call, so the buffer is recreated only when width or
		// height differs, not merely when the object differs.
		if (imageBuffer == null || dimension.width != imageBufferSize.width || dimension.height != imageBufferSize.height) {
			imageBuffer = createImage(dimension.width, dimension.height);
			imageBufferSize = dimension;
			imageBufferGraphics = imageBuffer.getGraphics();
			imageBufferGraphics.setFont(getFont());
		}
		imageBufferGraphics.setColor(getBackground());
		imageBufferGraphics.fillRect(0, 0, dimension.width, dimension.height);

		// Calcul de la fonction de transformation etendue pour les ordonnees
		double xMin = X[0];
		double xMax = X[0];
		double yMin = Y[0];
		double yMax = Y[0];
		for (int i = 0; i < X.length; i++) {
			if (X[i] > xMax)
				xMax = X[i];
			if (Y[i] > yMax)
				yMax = Y[i];
			if (X[i] < xMin)
				xMin = X[i];
			if (Y[i] < yMin)
				yMin = Y[i];
		}

		int xEcranPrec = Integer.MIN_VALUE;
		int yEcranPrec = Integer.MIN_VALUE;

		double fX = (double) dimension.width / (xMax - xMin);
		double fY = (double) dimension.height / (yMax - yMin);

		imageBufferGraphics.setColor(Color.black);
		if (dimension.width < X.length) {
			for (int xEcran = 0; xEcran <= dimension.width; xEcran++) {
				int i = (int) Math.round((1.0 * xEcran) / dimension.width * (X.length - 1));
				double y = Y[i];
				int yEcran = (int) (dimension.height - Math.round(fY * (y - yMin)));
				if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE) {
					imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
				}
				xEcranPrec = xEcran;
				yEcranPrec = yEcran;
			}
		} else {
			for (int i = 0; i < X.length; i++) {
				int xEcran = (int) Math.round(fX * (X[i]));
				double y = Y[i];
				int yEcran = (int) (dimension.height - Math.round(fY * (y - yMin)));
				if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE) {
					imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
				}
				xEcranPrec = xEcran;
				yEcranPrec = yEcran;
			}
		}

		if (Z.length > 0) {
			for (int i = 0; i < Z.length; i++) {
				if (i % 6 == 0) {
					imageBufferGraphics.setColor(Color.GREEN);
				}
				if (i % 6 == 1) {
					imageBufferGraphics.setColor(Color.BLUE);
				}
				if (i % 6 == 2) {
					imageBufferGraphics.setColor(Color.RED);
				}
				if (i % 6 == 3) {
					imageBufferGraphics.setColor(Color.MAGENTA);
				}
				if (i % 6 == 4) {
					imageBufferGraphics.setColor(Color.CYAN);
				}
				if (i % 6 == 5) {
					imageBufferGraphics.setColor(Color.ORANGE);
				}

				int xEcran = (int) Math.round(fX * (Z[i]));
				imageBufferGraphics.drawLine(xEcran, 0, xEcran, dimension.height);
			}
		}
		// Affichage de l'image en memoire
		g.drawImage(imageBuffer, 0, 0, getSize().width, getSize().height, null);
	}

	@Override
	public void update(Graphics g) {
		// The image is regenerated at 800 by 800 on every repaint and then scaled, so a 400 by 300
		// panel shows it at half width and three eighths height.
		g.drawImage(generate(X, Y, Z), 0, 0, getSize().width, getSize().height, null);
	}

	public static BufferedImage generate(double[] X, double[] Y, double Z[]) {
		return generate(800, 800, X, Y, Z);
	}

	public static BufferedImage generate(int Width, int Height, double[] X, double[] Y, double Z[]) {
		BufferedImage imageBuffer = null;
		Dimension imageBufferSize = null;
		Graphics imageBufferGraphics = null;
		Dimension dimension = new Dimension(Width, Height);

		// imageBuffer was set to null just above, so this test always holds and the || never
		// reaches imageBufferSize while it is null.
		if (imageBuffer == null || dimension.width != imageBufferSize.width || dimension.height != imageBufferSize.height) {
			imageBuffer = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_4BYTE_ABGR);
			imageBufferSize = dimension;
			imageBufferGraphics = imageBuffer.getGraphics();
		}

		imageBufferGraphics.fillRect(0, 0, dimension.width, dimension.height);

		// Calcul de la fonction de transformation etendue pour les ordonnees
		double xMin = X[0];
		double xMax = X[0];
		double yMin = Y[0];
		double yMax = Y[0];
		// The range is taken over X.length entries of both arrays, so Y must be at least as long
		// as X, and both need an entry at index 0 to seed it.
		for (int i = 0; i < X.length; i++) {
			if (X[i] > xMax)
				xMax = X[i];
			if (Y[i] > yMax)
				yMax = Y[i];
			if (X[i] < xMin)
				xMin = X[i];
			if (Y[i] < yMin)
				yMin = Y[i];
		}

		// Integer.MIN_VALUE marks that no previous point exists, so the first point only starts
		// the line and each later one is joined to the one before.
		int xEcranPrec = Integer.MIN_VALUE;
		int yEcranPrec = Integer.MIN_VALUE;

		// Pixels per data unit: width 800 over an x range of 0 to 100 gives fX = 8.
		double fX = (double) dimension.width / (xMax - xMin);
		double fY = (double) dimension.height / (yMax - yMin);

		imageBufferGraphics.setColor(Color.black);
		// With more points than pixel columns, one point is taken per column from 0 to width
		// inclusive: for width 800 and 2001 points, column 400 takes index round(400/800*2000) =
		// 1000 and column 800 takes the last index.
		if (dimension.width < X.length) {
			for (int xEcran = 0; xEcran <= dimension.width; xEcran++) {
				int i = (int) Math.round((1.0 * xEcran) / dimension.width * (X.length - 1));
				double y = Y[i];
				// Screen y grows downward, so larger values are drawn higher. For example, height
				// 800 and fY = 8 put y = yMin + 25 at row 600.
				int yEcran = (int) (dimension.height - Math.round(fY * (y - yMin)));
				if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE) {
					imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
				}
				xEcranPrec = xEcran;
				yEcranPrec = yEcran;
			}
		} else {
			for (int i = 0; i < X.length; i++) {
				// Here every point is drawn; with fX = 8 a point at X = 50 lands in column 400.
				int xEcran = (int) Math.round(fX * (X[i]));
				double y = Y[i];
				int yEcran = (int) (dimension.height - Math.round(fY * (y - yMin)));
				if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE) {
					imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
				}
				xEcranPrec = xEcran;
				yEcranPrec = yEcran;
			}
		}

		if (Z.length > 0) {
			// Marker colours repeat every six lines, so marker 7 gets 7 % 6 = 1, blue.
			for (int i = 0; i < Z.length; i++) {
				if (i % 6 == 0) {
					imageBufferGraphics.setColor(Color.GREEN);
				}
				if (i % 6 == 1) {
					imageBufferGraphics.setColor(Color.BLUE);
				}
				if (i % 6 == 2) {
					imageBufferGraphics.setColor(Color.RED);
				}
				if (i % 6 == 3) {
					imageBufferGraphics.setColor(Color.MAGENTA);
				}
				if (i % 6 == 4) {
					imageBufferGraphics.setColor(Color.CYAN);
				}
				if (i % 6 == 5) {
					imageBufferGraphics.setColor(Color.ORANGE);
				}

				// Markers use the same x scale as the curve and span the full height.
				int xEcran = (int) Math.round(fX * (Z[i]));
				imageBufferGraphics.drawLine(xEcran, 0, xEcran, dimension.height);
			}
		}

		return imageBuffer;
	}

	@Override
	public Dimension getMinimumSize() {
		// The field itself is returned, not a copy.
		return dimension;

	}

	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * The image is as large as the panel is now; a panel with zero width or height makes the
	 * BufferedImage constructor throw.
	 */
	public void saveImage(String filename) {
		BufferedImage bi = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.createGraphics();
		this.paint(g);
		g.dispose();
		try {
			ImageIO.write(bi, "png", new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
