/*
 * Computes the input impedance of a bore with the wwidesigner transfer-matrix library. The bore is
 * a linked list of parts, and each part becomes a cone transfer matrix. The matrices are applied
 * to the state vector of a thick flanged open end, from the open end back to the mouthpiece, and
 * the result is divided by the characteristic impedance at the mouthpiece radius. The swept calcZ
 * sets the physical parameters and termination that calcZ2 reads. calcResonances builds on both:
 * it sweeps in steps of 1, takes the magnitude maxima and refines each peak.
 */
package org.garlefen.lib.InstrumentMaker;

import com.wwidesigner.geometry.Termination;
import com.wwidesigner.geometry.calculation.TerminationCalculator;
import com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator;
import com.wwidesigner.geometry.calculation.Tube;
import com.wwidesigner.math.StateVector;
import com.wwidesigner.math.TransferMatrix;
import com.wwidesigner.util.Constants;
import com.wwidesigner.util.PhysicalParameters;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Impedance.ImpedanceUtils;
import org.garlefen.lib.math.Complex;
import org.garlefen.lib.sound.Util;

public class ImpedanceCalculatorWWIDesigner extends ImpedanceCalculator {

    /**
     * Set by the swept calcZ and read by calcZ2, so that calcZ must run first. Being transient,
     * they are rebuilt on each sweep and not serialized.
     */
    private transient PhysicalParameters parameters;
    private transient Termination ter;
    private transient double z0;
    private transient TerminationCalculator term;
    /**
     * Per-part matrices from the latest call, filled by the worker threads. Index i follows the
     * reversed part order, and null entries are skipped in the product.
     */
    public TransferMatrix[] tm1;

    /**
     * Fills the tm1 slots whose index modulo nb_threads equals threadnum, so no two threads with
     * different numbers write the same slot.
     */
    class CalcZThread extends Thread {

        private int threadnum;

        private int nb_threads;
        private double waveNumber;
        private PhysicalParameters parameters;
        private double[][] params;

        public CalcZThread(int threadnum, int nb_threads, double waveNumber, PhysicalParameters parameters, double[][] params) {
            this.threadnum = threadnum;
            this.nb_threads = nb_threads;
            this.waveNumber = waveNumber;
            this.parameters = parameters;
            this.params = params;
        }

        @Override
        public void run() {
            for (int i = 0; i < tm1.length; i++) {
                if (i % nb_threads == threadnum) {
                    if (params[i] != null) {
                        // A part whose first parameter, its length, is 0 gets a null matrix and
                        // drops out of the product.
                        if (params[i][0] != 0) {
                            tm1[i] = Tube.calcConeMatrix(waveNumber, params[i][0], params[i][1], params[i][2], parameters);
                            continue;
                        }
                    }
                    tm1[i] = null;
                }
            }
        }
    }

    /**
     * Computes the impedance at one frequency with its own parameters and termination, so it does
     * not rely on an earlier sweep; it still overwrites the shared tm1.
     */
    public Complex calcZ(InstrumentPart inst, double freq) {
        if (inst == null) {
            return null;
        }
        // Bezier bodies are converted into plain parts first, since only cone lengths and
        // diameters are read below.
        if (inst.body.isBezier()) {
            inst = inst.toInstrumentNoBezier();
        }

        InstrumentPartList first = inst.body;
        InstrumentPartList last = inst.body.last();
        first.calcAll();
        first = inst.body;
        // Diameters are halved and divided by 1000: a diameter of 12 gives a radius of 0.006.
        double StartRadius = first.cd1 / 2.0 / 1000;
        double EndRadius = last.cd2 / 2.0 / 1000;

        PhysicalParameters parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);
        double z0 = parameters.calcZ0(StartRadius);
        double waveNumber = parameters.calcWaveNumber(freq);

        TerminationCalculator term = new ThickFlangedOpenEndCalculator();
        StateVector sv = null;

        // Counts the parts by following I1 links to the end of the list.
        InstrumentPartList t = first;
        int cnt = 0;
        while (t != null) {
            cnt++;
            t = t.I1;
        }
        t = first;

        // parts in reverse order, from the open end towards the mouthpiece
        InstrumentPartList[] tt = new InstrumentPartList[cnt];
        // For parts A, B and C linked in that order, tt becomes C, B, A.
        for (int i = 0; i < tt.length; i++) {
            tt[tt.length - 1 - i] = t;
            t = t.I1;
        }

        Termination ter = new Termination();
        ter.setFlangeDiameter(EndRadius * 2);
        ter.setBoreDiameter(EndRadius * 2);
        // The starting state vector is the radiation at the open end, sized by the last part's end
        // diameter.
        sv = term.calcStateVector(ter, waveNumber, parameters);
        int nb_threads = Runtime.getRuntime().availableProcessors();
        double[][] params = new double[cnt][3];
        // One thread is started per part. With 4 processors, thread 1 handles indices 1, 5, 9 and
        // so on.
        Thread[] thd = new Thread[cnt];
        for (int i = 0; i < params.length; i++) {
            params[i] = null;
        }
        tm1 = new TransferMatrix[cnt];
        for (int i = 0; i < tt.length; i++) {
            t = tt[i];
            params[i] = new double[]{t.L / 1000.0, t.cd1 / 2.0 / 1000, t.cd2 / 2.0 / 1000};
        }
        for (int i = 0; i < thd.length; i++) {
            thd[i] = new CalcZThread(i, nb_threads, waveNumber, parameters, params);
        }
        for (int i = 0; i < thd.length; i++) {
            thd[i].start();
        }
        // Every worker is joined before tm1 is read, so each slot is final when the product loop
        // starts.
        for (int i = 0; i < thd.length; i++) {
            try {
                thd[i].join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Applies the matrices from tt[0], the open end, through to the mouthpiece part.
        for (int i = 0; i < tt.length; i++) {
            if (tm1[i] != null) {
                sv = tm1[i].multiply(sv);
            }
        }

        // Dividing the mouthpiece impedance by z0 gives a dimensionless value.
        org.apache.commons.math3.complex.Complex j = sv.getImpedance().divide(z0);

        return new Complex(j.getReal(), j.getImaginary());
    }

    /**
     * Runs the same walk as calcZ, but reuses parameters, term, ter and z0 from the last swept
     * calcZ and skips the Bezier conversion.
     */
    public Complex calcZ2(InstrumentPart inst, double freq) {
        if (inst == null) {
            return null;
        }
        double waveNumber = parameters.calcWaveNumber(freq);
        InstrumentPartList first = inst.body;
        first.calcAll();
        first = inst.body;

        StateVector sv = null;

        InstrumentPartList t = first;
        int cnt = 0;
        while (t != null) {
            cnt++;
            t = t.I1;
        }
        t = first;

        InstrumentPartList[] tt = new InstrumentPartList[cnt];
        for (int i = 0; i < tt.length; i++) {
            tt[tt.length - 1 - i] = t;
            t = t.I1;
        }
        sv = term.calcStateVector(ter, waveNumber, parameters);
        int nb_threads = Runtime.getRuntime().availableProcessors();
        double[][] params = new double[cnt][3];
        Thread[] thd = new Thread[cnt];
        for (int i = 0; i < params.length; i++) {
            params[i] = null;
        }
        tm1 = new TransferMatrix[cnt];
        for (int i = 0; i < tt.length; i++) {
            t = tt[i];
            params[i] = new double[]{t.L / 1000.0, t.cd1 / 2.0 / 1000, t.cd2 / 2.0 / 1000};
        }
        for (int i = 0; i < thd.length; i++) {
            thd[i] = new CalcZThread(i, nb_threads, waveNumber, parameters, params);
        }
        for (int i = 0; i < thd.length; i++) {
            thd[i].start();
        }
        for (int i = 0; i < thd.length; i++) {
            try {
                thd[i].join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        for (int i = 0; i < tt.length; i++) {
            if (tm1[i] != null) {
                sv = tm1[i].multiply(sv);
            }
        }

        org.apache.commons.math3.complex.Complex j = sv.getImpedance().divide(z0);

        return new Complex(j.getReal(), j.getImaginary());
    }

    /**
     * Sets the shared physical state once, then samples from f0 up to but not including f1 in
     * steps of fs. With 5, 3000 and 1 it returns 2995 samples, from 5 to 2999.
     */
    @Override
    public double[][] calcZ(InstrumentPart inst, double f0, double f1, double fs) {
        if (inst.body.isBezier()) {
            inst = inst.toInstrumentNoBezier();
        }

        InstrumentPartList first = inst.body;
        first.calcAll();
        first = inst.body;
        InstrumentPartList last = inst.body.last();
        first.calcAll();
        double StartRadius = first.cd1 / 2.0 / 1000;
        double EndRadius = last.cd2 / 2.0 / 1000;

        parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);
        z0 = parameters.calcZ0(StartRadius);
        term = new ThickFlangedOpenEndCalculator();
        ter = new Termination();
        ter.setFlangeDiameter(EndRadius * 2);
        ter.setBoreDiameter(EndRadius * 2);

        // Counting with the same loop as the fill keeps the array size equal to the number of
        // samples, even if the floating-point step drifts.
        int cnt = 0;
        for (double f = f0; f < f1; f += fs) {
            cnt++;
        }
        double freq[] = new double[cnt];
        double magni[] = new double[cnt];
        double phase[] = new double[cnt];

        cnt = 0;
        for (double f = f0; f < f1; f += fs) {
            freq[cnt] = f;
            Complex c = calcZ2(inst, f);
            // The rows hold magnitude in dB and phase in degrees.
            magni[cnt] = ImpedanceUtils.magnitudedB(c);
            phase[cnt] = ImpedanceUtils.phaseDeg(c);
            cnt++;
        }

        return new double[][]{freq, magni, phase};
    }

    /**
     * Returns four rows: frequency, magnitude in dB, phase in degrees and peak ratio. A null part
     * gives an empty array.
     */
    @Override
    public double[][] calcResonances(InstrumentPart inst, double f0, double f1) {
        if (inst != null) {
            if (inst.body.isBezier()) {
                inst = inst.toInstrumentNoBezier();
            }

            // The coarse sweep always steps by 1, whatever the fs field holds.
            double fs = 1.0;
            double[][] ret = calcZ(inst, f0, f1, fs);

            double[] max = Util.maxima(ret[1]);

            // Entries of max are used as sample indices. Only nonzero entries not above the sample
            // count are kept, and they are counted first to size the arrays.
            int cnt = 0;
            for (int i = 0; i < max.length; i++) {
                if (max[i] != 0) {
                    if (!(max[i] > ret[0].length)) {
                        cnt++;
                    }
                }
            }

            double[] freq, magn, phas;

            freq = new double[cnt];
            magn = new double[cnt];
            phas = new double[cnt];

            cnt = 0;
            for (int i = 0; i < max.length; i++) {
                if (max[i] != 0) {
                    if (!(max[i] > ret[0].length)) {
                        freq[cnt] = ret[0][(int) max[i]];
                        magn[cnt] = ret[1][(int) max[i]];
                        phas[cnt] = ret[2][(int) max[i]];
                        cnt++;
                    }
                }
            }

            // refine each peak with a step ten times finer on every pass
            for (double fss = fs; fss > 1e-8; fss /= 10) {
                // Each pass searches plus or minus fss around the current best in steps of fss/10,
                // about 21 evaluations. Pass one covers plus or minus 1 in steps of 0.1, pass two
                // plus or minus 0.1 in steps of 0.01, and so on until fss falls to about 1e-8.
                for (int i = 0; i < freq.length; i++) {
                    fs = fss / 10;
                    double fi = freq[i];
                    for (double f = (fi - fss); f <= (fi + fss); f += fs) {
                        Complex z = calcZ2(inst, f);
                        double mag = ImpedanceUtils.magnitudedB(z);
                        // Only a strictly larger magnitude moves the peak, so a tie keeps the
                        // earlier frequency.
                        if (mag > magn[i]) {
                            magn[i] = mag;
                            freq[i] = f;
                            phas[i] = ImpedanceUtils.phaseDeg(z);
                        }
                    }
                }
            }

            double[] qfact = new double[freq.length];

            for (int i = 0; i < freq.length; i++) {
                // The factor 2^(0.05/12) is a 5-cent ratio; for a peak at 440 the probes sit near
                // 441.27 and 438.73.
                Complex z1 = calcZ2(inst, freq[i] * FastMath.pow(2, 0.05 / 12));
                double mag1 = ImpedanceUtils.magnitudedB(z1);
                Complex z2 = calcZ2(inst, freq[i] / FastMath.pow(2, 0.05 / 12));
                double mag2 = ImpedanceUtils.magnitudedB(z2);

                // The fourth row is the peak dB divided by the mean dB 5 cents either side.
                qfact[i] = magn[i] / ((mag1 + mag2) / 2);
            }

            return new double[][]{freq, magn, phas, qfact};
        }
        return new double[0][0];
    }

    /**
     * Handles a single cone of length L from diameter d1 to d2, ending in a flanged open end of
     * diameter d2, scaled by 1000 as in the part-based methods.
     */
    public Complex calcZCone(double L, double d1, double d2, double freq) {
        double StartRadius = d1 / 2.0 / 1000;
        double EndRadius = d2 / 2.0 / 1000;

        PhysicalParameters parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);
        double z0 = parameters.calcZ0(StartRadius);
        double waveNumber = parameters.calcWaveNumber(freq);

        TerminationCalculator term = new ThickFlangedOpenEndCalculator();
        StateVector sv = null;

        Termination ter = new Termination();
        ter.setFlangeDiameter(EndRadius * 2);
        ter.setBoreDiameter(EndRadius * 2);
        sv = term.calcStateVector(ter, waveNumber, parameters);
        TransferMatrix tm = Tube.calcConeMatrix(waveNumber, L / 1000, d1 / 2.0 / 1000, d2 / 2.0 / 1000, parameters);

        sv = tm.multiply(sv);

        org.apache.commons.math3.complex.Complex j = sv.getImpedance().divide(z0);

        return new Complex(j.getReal(), j.getImaginary());
    }

    /**
     * Sweeps calcZCone over the same f0, f1 and fs loop as the part-based calcZ, returning rows of
     * frequency, dB and degrees.
     */
    public double[][] calcZCone(double L, double d1, double d2, double f0, double f1, double fs) {
        int cnt = 0;
        for (double f = f0; f < f1; f += fs) {
            cnt++;
        }
        double freq[] = new double[cnt];
        double magni[] = new double[cnt];
        double phase[] = new double[cnt];

        cnt = 0;
        for (double f = f0; f < f1; f += fs) {
            freq[cnt] = f;
            Complex c = calcZCone(L, d1, d2, freq[cnt]);
            magni[cnt] = ImpedanceUtils.magnitudedB(c);
            phase[cnt] = ImpedanceUtils.phaseDeg(c);
            cnt++;
        }

        return new double[][]{freq, magni, phase};
    }

    /**
     * Uses the same coarse sweep in steps of 1, maxima filter and refinement as calcResonances,
     * but returns only frequency and magnitude rows.
     */
    public double[][] calcResonancesCone(double L, double d1, double d2, double f0, double f1) {
        double fs = 1.0;
        double[][] ret = calcZCone(L, d1, d2, f0, f1, fs);

        double[] max = Util.maxima(ret[1]);

        int cnt = 0;
        for (int i = 0; i < max.length; i++) {
            if (max[i] != 0) {
                if (!(max[i] > ret[0].length)) {
                    cnt++;
                }
            }
        }

        double[] freq, magn;

        freq = new double[cnt];
        magn = new double[cnt];

        cnt = 0;
        for (int i = 0; i < max.length; i++) {
            if (max[i] != 0) {
                if (!(max[i] > ret[0].length)) {
                    freq[cnt] = ret[0][(int) max[i]];
                    magn[cnt] = ret[1][(int) max[i]];
                    cnt++;
                }
            }
        }

        for (double fss = fs; fss > 1e-8; fss /= 10) {
            for (int i = 0; i < freq.length; i++) {
                fs = fss / 10;
                for (double f = (freq[i] - fss); f <= (freq[i] + fss); f += fs) {
                    Complex z = calcZCone(L, d1, d2, f);
                    double mag = ImpedanceUtils.magnitudedB(z);
                    if (mag > magn[i]) {
                        magn[i] = mag;
                        freq[i] = f;
                    }
                }
            }
        }

        return new double[][]{freq, magn};
    }

}
