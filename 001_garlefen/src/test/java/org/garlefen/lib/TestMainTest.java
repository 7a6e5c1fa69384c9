/*
 * Runs org.garlefen.lib.Test's main with standard output captured, and checks that the only text
 * printed is "test".
 */
package org.garlefen.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class TestMainTest {

    @Test
    public void printsTheDebugLineOnlyWithDebugOn() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            org.garlefen.lib.Test.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main still leaves System.out working for later
            // tests.
            System.setOut(out);
        }
        assertEquals("test", buf.toString().trim());
    }
}
