/*
 * Stand-in for WWIDesigner (com.wwidesigner.math.TransferMatrix): 2x2 complex matrix giving the
 * state vector at the input plane of a section from the one at its output plane.
 */
package com.wwidesigner.math;

import org.apache.commons.math3.complex.Complex;

public class TransferMatrix {

    private final Complex pp;
    private final Complex pu;
    private final Complex up;
    private final Complex uu;

    /**
     * [P_in; U_in] = [pp pu; up uu] [P_out; U_out]
     */
    public TransferMatrix(Complex pp, Complex pu, Complex up, Complex uu) {
        this.pp = pp;
        this.pu = pu;
        this.up = up;
        this.uu = uu;
    }

    public StateVector multiply(StateVector sv) {
        Complex p = pp.multiply(sv.getP()).add(pu.multiply(sv.getU()));
        Complex u = up.multiply(sv.getP()).add(uu.multiply(sv.getU()));
        return new StateVector(p, u);
    }
}
