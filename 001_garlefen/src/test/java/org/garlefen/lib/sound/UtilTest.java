/*
 * Checks Util's block-wise SPL and peak-to-peak results against per-block values, and checks
 * linear_2x's doubling of a two-sample signal.
 */
package org.garlefen.lib.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class UtilTest {

    @Test
    public void blockMeasuresCoverEveryWholeBlock() {
        org.garlefen.lib.ClassLoader.init();
        double[] s = {0.5, -0.5, 0.5, -0.5, 0.25, -0.25, 0.25, -0.25};
        // each block's level is that of the block alone
        double[] levels = {Util.soundPressureLevel(Arrays.copyOfRange(s, 0, 4)), Util.soundPressureLevel(Arrays.copyOfRange(s, 4, 8))};
        assertArrayEquals(levels, Util.calc_SPL(s, 4), 1e-9);
        // The expected values equal each block's largest absolute sample: 0.5, then 0.25.
        assertArrayEquals(new double[] {0.5, 0.25}, Util.calc_peaktopeak(s, 4), 1e-9);
    }

    @Test
    public void linear2xKeepsTheLastSample() {
        // The midpoint 2 is inserted between 1 and 3, and the last sample is repeated to fill the
        // doubled length.
        assertArrayEquals(new double[] {1, 2, 3, 3}, Util.linear_2x(new double[] {1, 3}), 1e-12);
    }
}
