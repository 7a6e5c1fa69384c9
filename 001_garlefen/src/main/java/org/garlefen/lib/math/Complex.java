package org.garlefen.lib.math;

public class Complex extends org.apache.commons.math3.complex.Complex {
    public Complex(double real) {
        super(real);
    }

    public Complex(double real, double imag) {
        super(real, imag);
    }

    public double[] toDouble() {
        return new double[]{getReal(), getImaginary()};
    }

    /**
     * Parses "a+bi", "a-bi" or a plain real such as "3", which gets imaginary part 0. The sign of
     * an exponent ("1.5E+06+2E-3i") is part of its number.
     */
    public static Complex parseComplex(String comp) {
        String[] s = comp.split("(?<![eE])\\+");
        // With no '+' but a '-' and an imaginary part, splits on '-' and restores the signs. "-1-2i"
        // splits to {"", "1", "2i"} and becomes -1 and -2; a real such as "-5" is parsed whole below.
        if (s.length < 2 && comp.contains("i") && comp.split("(?<![eE])\\-").length >= 2) {

            s = comp.split("(?<![eE])\\-");
            if (s.length == 3) {
                s[0] = "-" + s[1];
                s[1] = "-" + s[2];
            } else {
                s[1] = "-" + s[1];
            }
        } else if (s.length == 1 || comp.contains("i") == false) {
            return new Complex(Double.parseDouble(comp), 0);
        }
        // Only the letter i is stripped, so the imaginary part needs a written number, as in
        // "2+3i".
        s[1] = s[1].replace("i", "");
        return new Complex(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
    }

    public static double[] getReal(Complex[] Z) {
        double[] ret = new double[Z.length];
        for (int i = 0; i < Z.length; i++) {
            ret[i] = Z[i].getReal();
        }
        return ret;
    }

    public static double[] getImaginary(Complex[] Z) {
        double[] ret = new double[Z.length];
        for (int i = 0; i < Z.length; i++) {
            ret[i] = Z[i].getImaginary();
        }
        return ret;
    }
}
