/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.math.StateVector): pressure and
 * volume flow at one plane, as com.wwidesigner.math.StateVector.
 */
package optim.com.wwidesigner.math;

import org.apache.commons.math3.complex.Complex;

public class StateVector extends com.wwidesigner.math.StateVector {

    public StateVector(Complex p, Complex u) {
        super(p, u);
    }
}
