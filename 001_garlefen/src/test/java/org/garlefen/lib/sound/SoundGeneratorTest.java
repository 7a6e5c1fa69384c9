package org.garlefen.lib.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class SoundGeneratorTest {

    @Test
    public void logChirpSweepsWithoutJumps() {
        // 100 to 1000 Hz in 100 ms: 900 * 0.1 / ln 10 = 39.1 cycles, so 78 zero crossings
        double[] c = SoundGenerator.create_Chirp_log(100, 1000, 100, 44100);
        int crossings = 0;
        for (int i = 1; i < c.length; i++) {
            if ((c[i - 1] < 0) != (c[i] < 0)) crossings++;
            // one sample moves the phase by at most 2 pi 1000 / 44100
            assertTrue(Math.abs(c[i] - c[i - 1]) <= 2 * Math.PI * 1000 / 44100);
        }
        assertEquals(78, crossings, 2);
    }

    @Test
    public void lowPeakChirpsReachHalfTheSampleRate() {
        assertEquals(4410, SoundGenerator.low_peak_chirp(100, 22050, 100, 44100).length);
        assertEquals(4410, SoundGenerator.low_peak_chirp_log(100, 22050, 100, 44100).length);
    }

    @Test
    public void noteOfPartialsAfterASilentOne() {
        // partials at 1x, silence, 3x of 200 Hz, only the third one heard, at 8000 Hz
        double[] sn = SoundGenerator.GenerateNote(new double[] {100, 0, 300}, new double[] {0, 0, 1}, 200, 100, 8000);
        assertEquals(800, sn.length);
        for (int k = 0; k < sn.length; k++) assertEquals(Math.sin(2 * Math.PI * 600 * k / 8000), sn[k], 1e-9);
    }
}
