/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.geometry.Termination): the open
 * end of a bore, as com.wwidesigner.geometry.Termination.
 */
package optim.com.wwidesigner.geometry;

public class Termination extends com.wwidesigner.geometry.Termination {

    public Termination() {
    }
}
