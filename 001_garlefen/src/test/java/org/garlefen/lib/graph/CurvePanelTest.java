package org.garlefen.lib.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class CurvePanelTest {

    @Test
    public void drawsValuesFarFromZeroAcrossTheImage() {
        // 10, 11, 12 span the height: the line runs from the bottom left corner to the top right one
        BufferedImage image = CurvePanel.generate(100, 100, new double[]{0, 1, 2}, new double[]{10, 11, 12}, new double[0]);
        assertEquals(0xFF000000, image.getRGB(25, 75));
    }
}
