/*
 * Runs Impedance_to_peaks.main on one synthetic impedance file with two resonances. It checks the
 * per-file peak list, a header plus one row per peak, and the second line of the global summary,
 * which names the file and lists the same peak frequencies.
 */
package org.garlefen.impedance.Capteur_Z_CCTM;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class Impedance_to_peaksTest {

    @Test
    public void writesThePeaksOfEachImpedanceFile() throws Exception {
        // main reads the fixed folder below (a relative name on Linux, under the working directory)
        Path dir = Files.createDirectories(Path.of("E:/Docs/Imprimante3D/GarleFen/Site/USBWebserver v8.6/root/tubes/demo_player_dot/"));
        // freq;magn;phase every 0.25 Hz, resonances at 235 and 475 Hz
        StringBuilder sb = new StringBuilder();
        // Steps of 0.25 are exact in binary, so the rows run from 60 to 1000 Hz without drift.
        for (double f = 60; f <= 1000; f += 0.25) {
            double m = 0;
            // Each term reaches 1e7 at f = f0 and falls away on either side.
            for (double f0 : new double[] {235, 475}) m += 1e7 / Math.sqrt(1 + Math.pow(25 * (f / f0 - f0 / f), 2));
            sb.append(f).append(';').append(m).append(';').append(0).append('\n');
        }
        Files.writeString(dir.resolve("horn.csv"), sb.toString());
        Impedance_to_peaks.main(new String[0]);
        String[] rows = Files.readString(dir.resolve("horn_peak.csv")).split("\n");
        assertEquals("frequency;magnitude;polynomial correlation", rows[0]);
        // The header and one row for each of the two resonances; the frequencies may differ by up
        // to 5 Hz.
        assertEquals(3, rows.length);
        assertEquals(235, Double.parseDouble(rows[1].split(";")[0]), 5);
        assertEquals(475, Double.parseDouble(rows[2].split(";")[0]), 5);
        assertEquals("horn_freqs;" + rows[1].split(";")[0] + ";" + rows[2].split(";")[0] + ";",
                Files.readString(dir.resolve("global_peak.csv")).split("\n")[1]);
    }
}
