/*
 * Stand-in for WWIDesigner, optim variant
 * (optim.com.wwidesigner.geometry.calculation.TerminationCalculator): gives the state vector just
 * inside the end of a bore.
 */
package optim.com.wwidesigner.geometry.calculation;

import optim.com.wwidesigner.geometry.Termination;
import optim.com.wwidesigner.math.StateVector;
import optim.com.wwidesigner.util.PhysicalParameters;

public abstract class TerminationCalculator {

    public abstract StateVector calcStateVector(Termination termination, double waveNumber, PhysicalParameters parameters);
}
