/*
 * Stand-in for WWIDesigner, optim variant
 * (optim.com.wwidesigner.geometry.calculation.SimpleReedMouthpieceCalculator): the lips as a
 * lossy compliance in parallel with the bore at the input plane, the textbook picture of a reed
 * well below its own resonance.
 */
package optim.com.wwidesigner.geometry.calculation;

import org.apache.commons.math3.complex.Complex;

import optim.com.wwidesigner.geometry.Mouthpiece;
import optim.com.wwidesigner.math.StateVector;
import optim.com.wwidesigner.util.PhysicalParameters;

public class SimpleReedMouthpieceCalculator {

    public SimpleReedMouthpieceCalculator() {
    }

    /**
     * Adds the flow Y P drawn by the lips, with Y = w (beta + j alpha) / (rho c^2): alpha is the
     * equivalent volume of the lips' compliance and beta its loss. Alpha = beta = 0 leaves the
     * state vector as it is.
     */
    public StateVector calcStateVector(StateVector sv, Mouthpiece mouthpiece, double waveNumber, PhysicalParameters parameters) {
        double c = parameters.getSpeedOfSound();
        double omega = waveNumber * c;
        double stiffness = parameters.getRho() * c * c;
        double alpha = mouthpiece.getLipReed() == null ? 0.0 : mouthpiece.getLipReed().getAlpha();
        Complex admittance = new Complex(mouthpiece.getBeta(), alpha).multiply(omega / stiffness);
        return new StateVector(sv.getP(), sv.getU().add(admittance.multiply(sv.getP())));
    }
}
