package org.garlefen.lib.sound.FFT;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class FFTTest {

    @Test
    public void convertsBetweenFloatAndDoubleArrays() {
        assertArrayEquals(new double[] {1.5, -2}, FFT.float2double(new float[] {1.5f, -2f}));
        assertArrayEquals(new float[] {1.5f, -2f}, FFT.double2float(new double[] {1.5, -2}));
    }

    @Test
    public void magnitudeAndPhaseOfInterleavedComplexValues() {
        double[] magnitude = new double[2], phase = new double[2];
        FFT.complex_to_magnitude_phase(new double[] {3, 4, 0, -2}, magnitude, phase);
        assertArrayEquals(new double[] {5, 2}, magnitude, 1e-12);
        assertArrayEquals(new double[] {Math.atan2(4, 3), -Math.PI / 2}, phase, 1e-12);
    }
}
