package org.garlefen.lib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import weka.core.Instances;

public class MARSplinesTest {

    @Test
    public void fitsAHingeExactly() throws Exception {
        // y = 1 + 2 max(0, x - 3): one knot, which MARS must find
        StringBuilder csv = new StringBuilder();
        for (int x = 0; x <= 8; x++) csv.append(x).append(';').append(1 + 2 * Math.max(0, x - 3)).append('\n');
        Instances ins = MARSplines.CSV2Instances(csv.toString());
        MARSplines mars = new MARSplines(10, 1);
        mars.buildClassifier(ins);
        for (int i = 0; i < ins.numInstances(); i++)
            assertEquals(ins.instance(i).classValue(), mars.distributionForInstance(ins.instance(i))[0], 1e-6);
    }
}
