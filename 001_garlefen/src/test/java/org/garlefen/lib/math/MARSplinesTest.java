/*
 * Checks that MARSplines, built from semicolon-separated rows through CSV2Instances, reproduces
 * noise-free piecewise-linear data to within 1e-6 on its training rows. This is tested with the
 * class last, with the class first, and with interactions up to order 3. It also checks that the
 * equation text ends with the product of hinges.
 */
package org.garlefen.lib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import weka.core.Instance;
import weka.core.Instances;

public class MARSplinesTest {

    @Test
    public void fitsAHingeExactly() throws Exception {
        // y = 1 + 2 max(0, x - 3): one knot, which MARS must find
        StringBuilder csv = new StringBuilder();
        // x runs from 0 to 8, so the knot at 3 has points on both sides: y is 1 up to x=3, then 3,
        // 5 and so on, up to 11 at x=8.
        for (int x = 0; x <= 8; x++) csv.append(x).append(';').append(1 + 2 * Math.max(0, x - 3)).append('\n');
        Instances ins = MARSplines.CSV2Instances(csv.toString());
        MARSplines mars = new MARSplines(10, 1);
        mars.buildClassifier(ins);
        for (int i = 0; i < ins.numInstances(); i++)
            assertEquals(ins.instance(i).classValue(), mars.distributionForInstance(ins.instance(i))[0], 1e-6);
    }

    @Test
    public void fitsAHingeWithTheClassFirst() throws Exception {
        // the same hinge with the class in column 0: predicted from x alone, the class left unknown
        StringBuilder csv = new StringBuilder();
        for (int x = 0; x <= 8; x++) csv.append(1 + 2 * Math.max(0, x - 3)).append(';').append(x).append('\n');
        Instances ins = MARSplines.CSV2Instances(csv.toString());
        // Overrides whichever class column CSV2Instances chose, so the first column becomes the
        // target.
        ins.setClassIndex(0);
        MARSplines mars = new MARSplines(10, 1);
        mars.buildClassifier(ins);
        for (int i = 0; i < ins.numInstances(); i++) {
            // The copy is changed and the row in ins is not, so classValue below still reads the
            // true target.
            Instance unknown = (Instance) ins.instance(i).copy();
            // With the class missing, the prediction must come from x alone, not from the stored
            // target.
            unknown.setClassMissing();
            assertEquals(ins.instance(i).classValue(), mars.distributionForInstance(unknown)[0], 1e-6);
        }
    }

    @Test
    public void order3BasesKeepTheirPrunedAncestors() throws Exception {
        // pruning drops an order-1 basis and its order-2 children, one of which has kept order-3 children
        Instances ins = MARSplines.CSV2Instances("4;2;2;1\n5;5;3;6\n1;3;4;2\n3;0;1;1\n1;0;2;1\n"
                + "3;5;5;1\n2;5;2;3\n1;3;3;1\n4;4;2;5\n3;5;3;1\n");
        MARSplines mars = new MARSplines(6, 3);
        mars.buildClassifier(ins);
        for (int i = 0; i < ins.numInstances(); i++)
            assertEquals(ins.instance(i).classValue(), mars.distributionForInstance(ins.instance(i))[0], 1e-6);
    }

    @Test
    public void equationOfAnOrder2BasisHoldsItsParentHinge() throws Exception {
        // y = 1 + 2 max(0, x1 - 1) max(0, x0 - 2) on a 5 x 5 grid
        StringBuilder csv = new StringBuilder();
        for (int x0 = 0; x0 <= 4; x0++)
            for (int x1 = 0; x1 <= 4; x1++) csv.append(x0).append(';').append(x1).append(';').append(1 + 2 * Math.max(0, x0 - 2) * Math.max(0, x1 - 1)).append('\n');
        MARSplines mars = new MARSplines(10, 2);
        mars.buildClassifier(MARSplines.CSV2Instances(csv.toString()));
        // The equation must end with VAR1's hinge followed by VAR0's parent hinge; the full
        // equation is passed as the failure message so a mismatch shows the whole formula.
        assertTrue(mars.toEquation().endsWith("*max(0,VAR1-1.0)*max(0,VAR0-2.0))"), mars.toEquation());
    }
}
