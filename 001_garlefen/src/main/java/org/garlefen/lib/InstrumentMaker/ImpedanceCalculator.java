/*
 * Defines the shared settings and result shape for impedance calculators. Subclasses supply the
 * ranged calcZ and calcResonances, and the one-argument overloads fill in the stored range f0 to
 * f1, step fs and resonance limit. A new instance gets a generated ID and has both dates set to
 * now.
 */
package org.garlefen.lib.InstrumentMaker;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public abstract class ImpedanceCalculator implements Serializable {

    private static final long serialVersionUID = 0L;

    public String ID = "";
    public Date creation_date;
    public Date modification_date;

    public double temp = 28.0;

    public double f0 = 5.0;
    public double f1 = 3000.0;
    public double fs = 1.0;

    /**
     * A value of -1 means no limit; any other value caps how many resonances calcResonances(ins)
     * keeps.
     */
    public int number_max_of_resonance = -1;

    public double Lips_a = -1;
    public double Lips_b = -1;

    public abstract double[][] calcZ(InstrumentPart ins, double f0, double f1, double fs);

    public abstract double[][] calcResonances(InstrumentPart ins, double f0, double f1);

    public ImpedanceCalculator() {
        creation_date = Dates.now();
        modification_date = Dates.now();
        ID = Utils.generate_ID();
    }

    public double[][] calcZ(InstrumentPart ins) {
        return calcZ(ins, f0, f1, fs);
    }

    public double[][] calcResonances(InstrumentPart ins) {
        if (number_max_of_resonance != -1) {
            double[][] ret = calcResonances(ins, f0, f1);

            if (ret != null) {
                // Exactly four rows are copied, so the subclass result needs at least four rows,
                // each at least as long as the cut. With a limit of 3 and 5 resonances found, each
                // row keeps its first 3 values. A null or empty row 0 returns ret unchanged.
                if ((ret[0] != null) && (ret[0].length > 0)) {
                    // keep only the first number_max_of_resonance resonances
                    double tmp[][] = new double[4][FastMath.min(number_max_of_resonance, ret[0].length)];

                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < tmp[0].length; j++) {
                            tmp[i][j] = ret[i][j];
                        }
                    }

                    ret = tmp;
                }
            }

            return ret;
        } else {
            return calcResonances(ins, f0, f1);
        }
    }

}
