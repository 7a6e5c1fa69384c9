/*
 * Stand-in for WWIDesigner (com.wwidesigner.geometry.calculation.TerminationCalculator): gives
 * the state vector just inside the end of a bore.
 */
package com.wwidesigner.geometry.calculation;

import com.wwidesigner.geometry.Termination;
import com.wwidesigner.math.StateVector;
import com.wwidesigner.util.PhysicalParameters;

public abstract class TerminationCalculator {

    public abstract StateVector calcStateVector(Termination termination, double waveNumber, PhysicalParameters parameters);
}
