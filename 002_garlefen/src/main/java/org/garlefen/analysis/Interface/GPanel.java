package org.garlefen.analysis.Interface;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Panel that shows the image its owner draws into imageBuffer.
 */
public class GPanel extends javax.swing.JPanel {

    public BufferedImage imageBuffer = null;

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (imageBuffer != null) g.drawImage(imageBuffer, 0, 0, null);
    }
}
