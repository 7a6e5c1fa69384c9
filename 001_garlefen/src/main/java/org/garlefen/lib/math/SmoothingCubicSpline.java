package org.garlefen.lib.math;

/**
 * Smoothing cubic spline of SSJ: rho = 1 interpolates the points, rho = 0 gives the least-squares
 * line, values between weigh smoothness against closeness. Past the ends the spline goes on as a
 * straight line. The x values must be increasing.
 */
public class SmoothingCubicSpline extends umontreal.ssj.functionfit.SmoothingCubicSpline {
    public SmoothingCubicSpline(double[] x, double[] y, double rho) {
        super(x, y, rho);
    }
}
