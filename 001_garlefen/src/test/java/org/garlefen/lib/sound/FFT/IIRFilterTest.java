package org.garlefen.lib.sound.FFT;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class IIRFilterTest {

    @Test
    public void bandPassHasUnityGainAtItsCentreAndKeepsHistoryBetweenCalls() {
        // one second of 441 Hz at 44100 Hz, filtered whole and in 100 pieces of one period
        double[] whole = new double[44100];
        for (int n = 0; n < whole.length; n++) whole[n] = Math.sin(2 * Math.PI * 441 * n / 44100.0);
        double[] pieces = whole.clone();
        new BandPass(441, 100, 44100).process(whole);
        BandPass bp = new BandPass(441, 100, 44100);
        for (int start = 0; start < pieces.length; start += 441) {
            double[] piece = Arrays.copyOfRange(pieces, start, start + 441);
            bp.process(piece);
            System.arraycopy(piece, 0, pieces, start, piece.length);
        }
        assertArrayEquals(whole, pieces, 1e-12);
        // calcCoeff sets K for unity gain at the centre frequency, which holds only with the feedback added
        assertEquals(1.0, Arrays.stream(whole, 40000, 44100).max().getAsDouble(), 0.01);
    }
}
