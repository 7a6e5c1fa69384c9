/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.geometry.calculation.Tube): the
 * lossy cone matrix of com.wwidesigner.geometry.calculation.Tube.
 */
package optim.com.wwidesigner.geometry.calculation;

import optim.com.wwidesigner.math.TransferMatrix;
import optim.com.wwidesigner.util.PhysicalParameters;

public class Tube {

    public static TransferMatrix calcConeMatrix(double waveNumber, double length, double r1, double r2, PhysicalParameters parameters) {
        return new TransferMatrix(com.wwidesigner.geometry.calculation.Tube.calcConeMatrix(waveNumber, length, r1, r2, parameters));
    }
}
