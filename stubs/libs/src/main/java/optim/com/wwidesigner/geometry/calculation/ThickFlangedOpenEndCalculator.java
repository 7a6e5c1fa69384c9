/*
 * Stand-in for WWIDesigner, optim variant
 * (optim.com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator): the radiation
 * impedance of com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator.
 */
package optim.com.wwidesigner.geometry.calculation;

import optim.com.wwidesigner.geometry.Termination;
import optim.com.wwidesigner.math.StateVector;
import optim.com.wwidesigner.util.PhysicalParameters;

/**
 * Delegates to the non-optim calculator and copies its pressure and flow into an optim state
 * vector.
 */
public class ThickFlangedOpenEndCalculator extends TerminationCalculator {

    private final com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator calculator
            = new com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator();

    public ThickFlangedOpenEndCalculator() {
    }

    @Override
    public StateVector calcStateVector(Termination termination, double waveNumber, PhysicalParameters parameters) {
        com.wwidesigner.math.StateVector sv = calculator.calcStateVector(termination, waveNumber, parameters);
        return new StateVector(sv.getP(), sv.getU());
    }
}
