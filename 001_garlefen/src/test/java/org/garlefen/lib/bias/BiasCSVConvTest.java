/*
 * Runs BiasCSVConv.main on a synthetic impedance export placed in the fixed relative folder it
 * scans. It then checks for a magnitude PNG and for the resonance CSV in the extracted folder. The
 * whole ../OB_Analysis tree is deleted afterwards.
 */
package org.garlefen.lib.bias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

public class BiasCSVConvTest {

    @Test
    public void convertsABiasExportToPngAndResonances() throws Exception {
        // main reads ../OB_Analysis/A_AJOUTER/z_BIAS_measurements/ (the module folder, seen from target/)
        Path root = Path.of("..", "OB_Analysis");
        // Refuses to run over an existing tree, since the finally block deletes everything under
        // root.
        assertTrue(!Files.exists(root), "../OB_Analysis must not exist before the test");
        Path in = Files.createDirectories(root.resolve("A_AJOUTER").resolve("z_BIAS_measurements"));
        Path out = Files.createDirectories(root.resolve("A_AJOUTER").resolve("z_BIAS_measurements_extracted"));
        try {
            // one peak at 200 Hz on a 1 Hz grid; the phase block follows its own "Freq" header
            StringBuilder sb = new StringBuilder("Name;Horn\tF\nFreq;Impedance data\n");
            // The curve is 1e6/(1+(20(f/200-200/f))^2), which reaches its top of 1e6 exactly at f
            // = 200.
            for (int f = 1; f <= 400; f++) sb.append(f).append(';').append(1e6 / (1 + Math.pow(20 * (f / 200.0 - 200.0 / f), 2))).append('\n');
            sb.append("Freq;Phase\n");
            // The phase jumps from +30 to -30 at the peak, so its value at 200 Hz is -30.
            for (int f = 1; f <= 400; f++) sb.append(f).append(';').append(f < 200 ? 30 : -30).append('\n');
            Files.writeString(in.resolve("horn.csv"), sb.toString());
            BiasCSVConv.main(new String[0]);
            assertTrue(Files.size(out.resolve("horn.csv_magn.png")) > 0);
            String[] rows = Files.readString(out.resolve("InstrumentsResonances2.csv")).split("\n");
            assertEquals("horn.csv;Horn;F;", rows[0]);
            assertEquals(200.0, Double.parseDouble(rows[1].split(";")[0]), 0.01);
            assertEquals("-30.0;", rows[3]);
        } finally {
            try (Stream<Path> s = Files.walk(root)) {
                // Reverse order deletes files before their folders, because File.delete cannot
                // remove a non-empty directory.
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
