package org.garlefen.analysis.Interface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Look of the panels used as buttons, and image helpers for the backgrounds.
 */
public class Image_Util {

    /**
     * Background of a header button, and while the mouse is over it.
     */
    private final static Color MBUTTON = new Color(204, 204, 204);
    private final static Color MBUTTON_OVER = new Color(235, 235, 235);

    /**
     * QButton styles: 1 normal, 3 needs calculation, 4 selected, 6 busy.
     */
    private final static Color QBUTTON_NORMAL = new Color(204, 204, 204);
    private final static Color QBUTTON_CALC = new Color(255, 200, 0);
    private final static Color QBUTTON_SELECTED = new Color(255, 255, 255);
    private final static Color QBUTTON_BUSY = new Color(255, 120, 120);

    /**
     * Header button (home, settings, screen toggle): grey, lighter while the mouse is over it.
     */
    public static void MButton(final JComponent c) {
        c.setOpaque(true);
        c.setBackground(MBUTTON);
        c.setCursor(new Cursor(Cursor.HAND_CURSOR));
        addListenerToAllComponents(c, new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                c.setBackground(MBUTTON_OVER);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                c.setBackground(MBUTTON);
            }
        });
    }

    public static void QButton(JComponent c) {
        QButton(c, 1);
    }

    /**
     * Menu button: its background tells its state (style 1 normal, 3 needs calculation, 4
     * selected, 6 busy; any other value is drawn as normal).
     */
    public static void QButton(JComponent c, int style) {
        c.setOpaque(true);
        c.setCursor(new Cursor(Cursor.HAND_CURSOR));
        if (style == 3) c.setBackground(QBUTTON_CALC);
        else if (style == 4) c.setBackground(QBUTTON_SELECTED);
        else if (style == 6) c.setBackground(QBUTTON_BUSY);
        else c.setBackground(QBUTTON_NORMAL);
        c.repaint();
    }

    /**
     * Adds the listener to the container and to every component inside it, at any depth.
     */
    public static void addListenerToAllComponents(Container container, MouseListener listener) {
        container.addMouseListener(listener);
        for (Component c : container.getComponents()) {
            if (c instanceof Container) addListenerToAllComponents((Container) c, listener);
            else c.addMouseListener(listener);
        }
    }

    /**
     * Takes the listener off the container and off every component inside it, at any depth.
     */
    public static void removeListenerFromAllComponents(Container container, MouseListener listener) {
        container.removeMouseListener(listener);
        for (Component c : container.getComponents()) {
            if (c instanceof Container) removeListenerFromAllComponents((Container) c, listener);
            else c.removeMouseListener(listener);
        }
    }

    public static Image iconToImage(ImageIcon icon) {
        return icon.getImage();
    }

    /**
     * Smallest size with the image's proportions that covers the area (at least 1 x 1).
     */
    public static Dimension getOuterDimension(Dimension image, Dimension area) {
        double scale = Math.max((double) area.width / image.width, (double) area.height / image.height);
        return new Dimension(Math.max(1, (int) Math.ceil(image.width * scale)), Math.max(1, (int) Math.ceil(image.height * scale)));
    }

    /**
     * The image drawn at width x height.
     */
    public static Image resizeToBig(Image image, int width, int height) {
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return resized;
    }
}
