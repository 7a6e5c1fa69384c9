/*
 * Stand-in for WWIDesigner (com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator):
 * radiation impedance of an open pipe end, from the reflection coefficient of the textbook
 * limiting cases (Levine-Schwinger unflanged pipe, pipe in an infinite baffle) in their usual
 * rational fits in ka.
 */
package com.wwidesigner.geometry.calculation;

import org.apache.commons.math3.complex.Complex;

import com.wwidesigner.geometry.Termination;
import com.wwidesigner.math.StateVector;
import com.wwidesigner.util.PhysicalParameters;

public class ThickFlangedOpenEndCalculator extends TerminationCalculator {

    public ThickFlangedOpenEndCalculator() {
    }

    /**
     * State vector (P = radiation impedance, U = 1) at the end. A flange no wider than the bore is
     * an unflanged pipe; a wider one lies between the unflanged pipe and the infinite baffle,
     * weighted by 1 - bore/flange.
     */
    @Override
    public StateVector calcStateVector(Termination termination, double waveNumber, PhysicalParameters parameters) {
        double radius = termination.getBoreDiameter() / 2.0;
        double ka = waveNumber * radius;
        double ka2 = ka * ka;

        // unflanged pipe
        double magnitudeUnflanged = (1.0 + 0.2 * ka - 0.084 * ka2) / (1.0 + 0.2 * ka + (0.5 - 0.084) * ka2);
        double sin2ka = Math.sin(2.0 * ka);
        double endUnflanged = 0.6133 * (1.0 + 0.044 * ka2) / (1.0 + 0.19 * ka2) - 0.02 * sin2ka * sin2ka;
        // infinite baffle
        double magnitudeBaffle = (1.0 + 0.323 * ka - 0.077 * ka2) / (1.0 + 0.323 * ka + (1.0 - 0.077) * ka2);
        double endBaffle = 0.8216 / (1.0 + 0.5929 * ka2 / (1.0 + 0.77 * ka));

        double weight = 0.0;
        if (termination.getFlangeDiameter() > termination.getBoreDiameter()) {
            weight = 1.0 - termination.getBoreDiameter() / termination.getFlangeDiameter();
        }
        double magnitude = (1.0 - weight) * magnitudeUnflanged + weight * magnitudeBaffle;
        // the fits hold up to ka of about 3.8; beyond, the end no longer reflects
        magnitude = Math.max(0.0, magnitude);
        double endCorrection = ((1.0 - weight) * endUnflanged + weight * endBaffle) * radius;

        // R = -|R| exp(-2jkl) with e^{jwt} time dependence, then Z = Zc (1 + R) / (1 - R)
        Complex reflection = Complex.I.multiply(-2.0 * waveNumber * endCorrection).exp().multiply(-magnitude);
        Complex impedance = Complex.ONE.add(reflection).divide(Complex.ONE.subtract(reflection))
                .multiply(parameters.calcZ0(radius));
        return new StateVector(impedance, Complex.ONE);
    }
}
