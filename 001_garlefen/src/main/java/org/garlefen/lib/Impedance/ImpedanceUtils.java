package org.garlefen.lib.Impedance;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.math.Complex;

/**
 * Helpers that turn complex impedance into magnitude, dB and phase, for single values or
 * per-frequency arrays.
 */
public class ImpedanceUtils {
    
    public static double magnitude(double re, double im) {
        return FastMath.sqrt(re*re+im*im);
    }

    public static double magnitude(Complex Z) {
        return magnitude(Z.getReal(),Z.getImaginary());
    }

    public static double magnitudedB(double re, double im) {
        // This is 20*log10|Z| for an amplitude ratio: |Z|=10 gives 20 dB, and |Z|=0 gives
        // -Infinity.
        return 20*FastMath.log(magnitude(re, im))/FastMath.log(10);
    }

    public static double magnitudedB(Complex Z) {
        return magnitudedB(Z.getReal(),Z.getImaginary());
    }

    public static double phase(double re, double im) {
        // The imaginary part is negated, so the sign is the reverse of the usual argument. For
        // example, re=1, im=1 gives -pi/4. The range is -pi..pi.
        return FastMath.atan2(-im,re);                            
    }

    public static double phase(Complex Z) {
        return phase(Z.getReal(), Z.getImaginary());
    }

    public static double phaseDeg(Complex Z) {
        return phaseDeg(Z.getReal(), Z.getImaginary());
    }

    public static double phaseDeg(double re, double im) {
        // Converts radians to degrees, so -pi/4 gives -45.
        return phase(re, im)*180/Math.PI;
    }

    /**
     * get all magnitude values of given impedance array
     */
    public static double[] magnitude(Complex[] Z) {
        // Output index i matches input index i, and a null element throws.
        double[] ret = new double[Z.length];
        for (int i=0; i<Z.length; i++) {
            ret[i] = magnitude(Z[i]);
        }
        return ret;
    }

    /**
     * @param Zd as double array of type: {{re1, im1}, {re2, im2}....}
     * @return magnitude for all frequency positions
     */
    public static double[] magnitude(double[][] Zd) {
        double[] ret = new double[Zd.length];
        for (int i=0; i<Zd.length; i++) {
            // Each row needs at least two entries; any entries beyond index 1 are ignored.
            ret[i] = magnitude(Zd[i][0],Zd[i][1]);
        }
        return ret;
    }

    /**
     * get all magnitudeDB values of given impedance array
     */
    public static double[] magnitudedB(Complex[] Z) {
        double[] ret = new double[Z.length];
        for (int i=0; i<Z.length; i++) {
            ret[i] = magnitudedB(Z[i]);
        }
        return ret;
    }

    /**
     * @param Zd as double array of type: {{re1, im1}, {re2, im2}....}
     * @return magnitudedB for all frequency positions
     */
    public static double[] magnitudedB(double[][] Zd) {
        double[] ret = new double[Zd.length];
        for (int i=0; i<Zd.length; i++) {
            ret[i] = magnitudedB(Zd[i][0],Zd[i][1]);
        }
        return ret;
    }

    /**
     * get all phase values of given impedance array
     */
    public static double[] phase(Complex[] Z) {
        double[] ret = new double[Z.length];
        for (int i=0; i<Z.length; i++) {
            ret[i] = phase(Z[i]);
        }
        return ret;
    }

    /**
     * @param Zd as double array of type: {{re1, im1}, {re2, im2}....}
     * @return phase for all frequency positions
     */
    public static double[] phase(double[][] Zd) {
        double[] ret = new double[Zd.length];
        for (int i=0; i<Zd.length; i++) {
            ret[i] = phase(Zd[i][0],Zd[i][1]);
        }
        return ret;
    }

    /**
     * get all phase degree values of given impedance array
     */
    public static double[] phaseDeg(Complex[] Z) {
        double[] ret = new double[Z.length];
        for (int i=0; i<Z.length; i++) {
            ret[i] = phaseDeg(Z[i]);
        }
        return ret;
    }

    /**
     * @param Zd as double array of type: {{re1, im1}, {re2, im2}....}
     * @return phase in degrees for all frequency positions
     */
    public static double[] phaseDeg(double[][] Zd) {
        double[] ret = new double[Zd.length];
        for (int i=0; i<Zd.length; i++) {
            ret[i] = phaseDeg(Zd[i][0],Zd[i][1]);
        }
        return ret;
    }
    

    
}
