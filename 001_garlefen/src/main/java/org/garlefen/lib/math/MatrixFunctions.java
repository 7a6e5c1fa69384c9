package org.garlefen.lib.math;

import java.util.ArrayList;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class MatrixFunctions {

    /**
     * Least-squares polynomial of the given degree through the points, solved by QR on the
     * Vandermonde matrix. Coefficients come in ascending order: index i multiplies x^i. For the
     * points of y = -x^2+4x+1 and degree 2 this gives [1, 4, -1].
     */
    public static ArrayList<Double> compute_coefficients(ArrayList<Pair> points, int degree) {
        double[][] vandermonde = new double[points.size()][degree + 1];
        double[] y = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            double power = 1;
            for (int j = 0; j <= degree; j++) {
                vandermonde[i][j] = power;
                power *= points.get(i).getX();
            }
            y[i] = points.get(i).getY();
        }
        RealVector solution = new QRDecomposition(new Array2DRowRealMatrix(vandermonde, false)).getSolver().solve(new ArrayRealVector(y, false));
        ArrayList<Double> coefficients = new ArrayList<Double>();
        for (int j = 0; j <= degree; j++) {
            coefficients.add(solution.getEntry(j));
        }
        return coefficients;
    }

    /**
     * Pearson correlation between the measured y values and the polynomial's values at the same x:
     * 1 for a perfect fit, near 0 when the polynomial explains nothing.
     */
    public static double corr_coeff(ArrayList<Pair> points, ArrayList<Double> coefficients) {
        double[] y = new double[points.size()];
        double[] fit = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            double x = points.get(i).getX();
            // Horner's scheme, highest coefficient first
            for (int j = coefficients.size() - 1; j >= 0; j--) {
                fit[i] = fit[i] * x + coefficients.get(j);
            }
            y[i] = points.get(i).getY();
        }
        return new PearsonsCorrelation().correlation(y, fit);
    }
}
