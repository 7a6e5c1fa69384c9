/*
 * Checks FFT's float/double conversions, the magnitude and phase of interleaved complex values,
 * the power spectrum of an impulse, and noise removal on a signal equal to the noise.
 */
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
        // Values come in (re, im) pairs: 3+4i has magnitude 5, and 0-2i has magnitude 2 with phase
        // -pi/2.
        FFT.complex_to_magnitude_phase(new double[] {3, 4, 0, -2}, magnitude, phase);
        assertArrayEquals(new double[] {5, 2}, magnitude, 1e-12);
        assertArrayEquals(new double[] {Math.atan2(4, 3), -Math.PI / 2}, phase, 1e-12);
    }

    @Test
    public void impulseHasAFlatPowerSpectrum() {
        double[] data = new double[8], power = new double[4], phase = new double[4];
        data[0] = 1;
        // A unit impulse makes every DFT bin equal to 1, so the power is 1 in all four bins for 8
        // samples.
        new FFT(8).powerPhaseFFT2(data, power, phase);
        assertArrayEquals(new double[] {1, 1, 1, 1}, power, 1e-12);
    }

    @Test
    public void noiseProfileOfTheDataLengthIsSubtracted() {
        org.garlefen.lib.ClassLoader.init();
        double[] noise = {0.3, -0.1, 0.2, 0.4, -0.5, 0.1, 0.0, -0.2};
        // Data equal to the noise profile must come out all zero; clone passes a separate array,
        // so the call cannot alter the profile it is compared with.
        assertArrayEquals(new double[8], FFT.remove_noise_filter(noise.clone(), noise, false, 1.0), 1e-12);
    }
}
