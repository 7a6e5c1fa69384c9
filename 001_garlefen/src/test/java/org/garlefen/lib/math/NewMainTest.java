/*
 * Runs NewMain.main, captures its ten output lines, and checks two of the fitted points and that
 * the first distance is smaller than the second.
 */
package org.garlefen.lib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class NewMainTest {

    @Test
    public void fitsTheHornProfileBetterThanTheHandSetControls() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            NewMain.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Distance1, the four fitted points, Distance2, the four points with controls 1 and 2 set by hand
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals(10, lines.length);
        assertEquals("0.0\t10.6", lines[1]);
        assertEquals("1130.0\t143.5", lines[4]);
        // Each distance is parsed from the text after its label; lines[0] and lines[5] begin with
        // "Distance1:" and "Distance2:".
        assertTrue(Double.parseDouble(lines[0].substring("Distance1:".length())) < Double.parseDouble(lines[5].substring("Distance2:".length())));
    }
}
