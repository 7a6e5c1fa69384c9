/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.math.TransferMatrix): the
 * matrix of com.wwidesigner.math.TransferMatrix acting on the optim state vector.
 */
package optim.com.wwidesigner.math;

public class TransferMatrix {

    private final com.wwidesigner.math.TransferMatrix matrix;

    public TransferMatrix(com.wwidesigner.math.TransferMatrix matrix) {
        this.matrix = matrix;
    }

    public StateVector multiply(StateVector sv) {
        com.wwidesigner.math.StateVector r = matrix.multiply(sv);
        return new StateVector(r.getP(), r.getU());
    }
}
