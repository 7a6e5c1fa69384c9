/*
 * Stand-in for WWIDesigner (com.wwidesigner.math.StateVector): acoustic pressure P and volume
 * flow U at one plane of a bore.
 */
package com.wwidesigner.math;

import org.apache.commons.math3.complex.Complex;

public class StateVector {

    private final Complex p;
    private final Complex u;

    public StateVector(Complex p, Complex u) {
        this.p = p;
        this.u = u;
    }

    public Complex getP() {
        return p;
    }

    public Complex getU() {
        return u;
    }

    /**
     * Acoustic impedance P/U at this plane.
     */
    public Complex getImpedance() {
        return p.divide(u);
    }
}
