/*
 * Captures NewMain.main's output and keeps only the Count lines, which must show 11, 10 and 9
 * points, one fewer after each pass.
 */
package org.garlefen.lib.math.simplify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class NewMainTest {

    @Test
    public void eachPassDropsOnePoint() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            NewMain.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // lines() splits on any line break, so the check holds whatever the platform's line
        // separator.
        assertArrayEquals(new String[]{"Count: 11", "Count: 10", "Count: 9"}, buf.toString().lines().filter(l -> l.startsWith("Count:")).toArray());
    }
}
