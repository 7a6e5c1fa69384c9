package org.garlefen.lib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class SmoothingCubicSplineTest {

    @Test
    public void rhoOneInterpolates() {
        double[] x = {0, 1, 2, 3, 4};
        double[] y = {0, 1, 0, 2, 1};
        SmoothingCubicSpline scs = new SmoothingCubicSpline(x, y, 1);
        for (int i = 0; i < x.length; i++) assertEquals(y[i], scs.evaluate(x[i]), 1e-9);
    }
}
