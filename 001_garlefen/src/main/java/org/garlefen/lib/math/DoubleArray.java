/*
 * Static helpers for double arrays: exact comparison, copying, a comma-separated text form and its
 * parser, elementwise arithmetic with a scalar or a second array, and weighted averages.
 * Operations that combine two arrays size the result to the shorter one and ignore the rest. All
 * of them return new arrays except avg and avgCoeff, which overwrite their input.
 */
package org.garlefen.lib.math;

import org.apache.commons.math3.util.FastMath;

public class DoubleArray {

    /**
     * Compares with !=, so any NaN element makes the arrays unequal, while 0.0 and -0.0 match.
     */
    public static boolean equal(double[] first,double[] second) {
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }
    public static double[] copy(double[] vals) {
        double[] ret = new double[vals.length];
        for (int i = 0; i < vals.length; i++) {
            ret[i] = vals[i];
        }
        return ret;
    }
    /**
     * Joins values with commas and no spaces, e.g. {1.0, 2.5} gives "1.0,2.5". An empty array
     * gives an empty string.
     */
    public static String toString(double[] vals) {
        String st = "";
        for (int i = 0; i < vals.length-1; i++) {
            st+=vals[i]+",";
        }
        if(vals.length>0) 
            st+=vals[vals.length-1]+"";
        return st;
    }
    /**
     * Parses the form written by toString. An empty string splits to one empty part, which
     * Double.parseDouble rejects with NumberFormatException.
     */
    public static  double[] fromString(String st) {        
        String[] parts = st.split(",");
        double[] ret = new double[parts.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Double.parseDouble(parts[i]);    
        }
        return ret;
    }
    
    public static double[] abs(double[] val) {
        double[]ret=new double[val.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i]=FastMath.abs(val[i]);
        }
        return ret;
    }

    /**
     * Returns 0 for null or empty weights and for weights summing to 0. Only the first min(length)
     * pairs count, e.g. val {2,4} with coeff {1,3} gives 14/4 = 3.5.
     */
    public static double WeightMean(double[] val, double[] coeff) {
        if (coeff == null || coeff.length == 0) {
            return 0;
        }
        double q = 0;
        double c = 0;
        int len = FastMath.min(coeff.length, val.length);
        for (int i = 0; i < len; i++) {
            q += val[i] * coeff[i];
            c += coeff[i];
        }
        if (c == 0) {
            return 0;
        }
        return q / c;
    }

    public static double[] mult(double scalar, double[] arr) {
        return mult(arr, scalar);

    }

    public static double[] mult(double[] arr, double scalar) {
        double[] result = new double[arr.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = arr[i] * scalar;
        }
        return result;
    }

    /**
     * Example: {1,2,3} times {4,5} gives {4,10}.
     */
    public static double[] mult(double[] first, double[] second) {
        double[] result = new double[FastMath.min(first.length, second.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = first[i] * second[i];
        }
        return result;
    }

    public static double[] add(double scalar, double[] arr) {
        return add(arr, scalar);
    }

    public static double[] add(double[] arr, double scalar) {
        double[] result = new double[arr.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = arr[i] + scalar;
        }
        return result;
    }

    public static double[] add(double[] first, double[] second) {
        double[] result = new double[FastMath.min(first.length, second.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = first[i] + second[i];
        }
        return result;
    }

    /**
     * Subtracts each element from the scalar, so the argument order decides the sign of the
     * result.
     */
    public static double[] sub(double scalar, double[] arr) {
        double[] result = new double[arr.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = scalar - arr[i];
        }
        return result;
    }

    public static double[] sub(double[] arr, double scalar) {
        double[] result = new double[arr.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = arr[i] - scalar;
        }
        return result;
    }

    public static double[] sub(double[] first, double[] second) {
        double[] result = new double[FastMath.min(first.length, second.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = first[i] - second[i];
        }
        return result;
    }

    /**
     * Multiplies by the reciprocal, so results may differ in the last bit from dividing each
     * element. A zero scalar gives infinities, or NaN for zero elements.
     */
    public static double[] div(double[] arr, double scalar) {
        return mult(arr, 1.0 / scalar);
    }

    public static double[] div(double scalar, double[] arr) {
        double[] result = new double[arr.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = scalar / arr[i];
        }
        return result;
    }

    public static double[] div(double[] first, double[] second) {
        double[] result = new double[FastMath.min(first.length, second.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = first[i] / second[i];
        }
        return result;
    }

    /**
     * Overwrites every element with the plain mean. An empty array is left untouched, since the
     * NaN from 0/0 is never written.
     */
    public static void avg(double[] arr) {
        double avg = 0;
        for (int i = 0; i < arr.length; i++) {
            avg += arr[i];
        }
        avg /= arr.length;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = avg;
        }
    }

    /**
     * Leaves arr unchanged when the lengths differ. Otherwise it writes the weighted mean into
     * every slot, e.g. arr {1,3} with coeff {1,3} gives 2.5 in both. Weights summing to 0 write
     * NaN or an infinity.
     */
    public static void avgCoeff(double[] arr, double[] coeff) {
        double avg = 0;
        double avgc = 0;
        if (coeff.length != arr.length) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            avg += arr[i] * coeff[i];
            avgc += coeff[i];
        }
        avg /= avgc;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = avg;
        }
    }
}
