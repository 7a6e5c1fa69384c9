/*
 * Stand-in for COMSOL Multiphysics and its plug-in OB_Library_Comsol: the program that
 * org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorCOMSOL runs as an outside process. There are
 * no finite elements here: the bore of the input fingering is solved by transfer matrices (the
 * library's ImpedanceCalculatorWWIDesigner on the WWIDesigner stand-in), so the mesh flags and the
 * model file (-mphfile) are accepted and not used.
 *
 * -infile      fingering as InstrumentFingering.toCSV writes it; its parts make the bore
 * -outfile     the same fingering with the four FEM rows (frequency Hz, |Z| dB, phase degrees,
 *              peak factor) as the library's transfer-matrix calculator gives them, and CalcVersion
 * -exportfile  COMSOL's text export read by Freq_Z_Files, every 1 Hz from fmin to fmax: Z = p/v at
 *              the mouthpiece in Pa*s/m, and maxop1(p2), the largest pressure outside the
 *              instrument, here the pressure at the open end for 1 Pa at the mouthpiece
 * -fmin, -fmax Hz; -temp degrees C; -debug prints what was done
 */
package org.garlefen.lib.comsol;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.math3.complex.Complex;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorWWIDesigner;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.garlefen.lib.InstrumentMaker.InstrumentPartList;

import com.wwidesigner.geometry.Termination;
import com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator;
import com.wwidesigner.geometry.calculation.Tube;
import com.wwidesigner.math.StateVector;
import com.wwidesigner.util.Constants;
import com.wwidesigner.util.PhysicalParameters;

public class ImpedanceCalculatorCOMSOL {

    public static final String VERSION = "COMSOL stand-in (transfer matrix) 1.0";

    public static void main(String[] args) throws IOException {
        Map<String, String> flags = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-debug")) {
                flags.put("debug", "");
            } else {
                flags.put(args[i].substring(1), args[++i]);
            }
        }
        double fmin = Double.parseDouble(flags.get("fmin"));
        double fmax = Double.parseDouble(flags.get("fmax"));
        double temp = Double.parseDouble(flags.get("temp"));

        InstrumentFingering fingering = InstrumentFingering.fromCSV(Files.readString(Path.of(flags.get("infile"))));
        InstrumentPart ins = fingering.getAllParts().copyNoEmpty();

        ImpedanceCalculatorWWIDesigner ic = new ImpedanceCalculatorWWIDesigner();
        ic.temp = temp;
        double[][] res = ic.calcResonances(ins, fmin, fmax);
        fingering.FrequenciesFEM = res[0];
        fingering.MagnitudesFEM = res[1];
        fingering.PhasesFEM = res[2];
        fingering.MagnitudesPFactorsFEM = res[3];
        fingering.CalcVersion = VERSION;
        Files.writeString(Path.of(flags.get("outfile")), fingering.toCSV());

        if (flags.containsKey("exportfile")) {
            export(ins, fmin, fmax, temp, flags.get("exportfile"));
        }
        if (flags.containsKey("debug")) {
            System.out.println(VERSION + ": " + res[0].length + " resonances from " + fmin + " to " + fmax + " Hz at " + temp + " C");
        }
    }

    /**
     * Chains the cone matrices from the open end back to the mouthpiece at each frequency and
     * writes the blocks of COMSOL's text export.
     */
    static void export(InstrumentPart ins, double fmin, double fmax, double temp, String filename) throws IOException {
        if (ins.body.isBezier()) {
            ins = ins.toInstrumentNoBezier();
        }
        ins.body.calcAll();
        int cnt = 0;
        for (InstrumentPartList t = ins.body; t != null; t = t.I1) {
            cnt++;
        }
        // parts from the open end to the mouthpiece
        InstrumentPartList[] parts = new InstrumentPartList[cnt];
        for (InstrumentPartList t = ins.body; t != null; t = t.I1) {
            parts[--cnt] = t;
        }
        PhysicalParameters parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);
        double inputRadius = ins.body.cd1 / 2.0 / 1000;
        double inputArea = Math.PI * inputRadius * inputRadius;
        Termination ter = new Termination();
        ter.setFlangeDiameter(parts[0].cd2 / 1000);
        ter.setBoreDiameter(parts[0].cd2 / 1000);

        StringBuilder sb = new StringBuilder();
        int n = 1;
        for (double f = fmin; f <= fmax; f += 1.0, n++) {
            double waveNumber = parameters.calcWaveNumber(f);
            StateVector end = new ThickFlangedOpenEndCalculator().calcStateVector(ter, waveNumber, parameters);
            StateVector sv = end;
            for (InstrumentPartList t : parts) {
                if (t.L != 0) {
                    sv = Tube.calcConeMatrix(waveNumber, t.L / 1000, t.cd1 / 2.0 / 1000, t.cd2 / 2.0 / 1000, parameters).multiply(sv);
                }
            }
            // p over the particle velocity U/S
            Complex z = sv.getImpedance().multiply(inputArea);
            double p2 = end.getP().abs() / sv.getP().abs();
            // fixed-point numbers: Complex.parseComplex splits on the signs
            sb.append(String.format(Locale.ROOT, "%% freq (1/s) @ %d%n%.4f%n", n, f));
            sb.append(String.format(Locale.ROOT, "%% Z (Pa*s/m) @ %d%n%.6f+%.6fi%n", n, z.getReal(), z.getImaginary()));
            sb.append(String.format(Locale.ROOT, "%% maxop1(p2) (Pa) @ %d%n%.8f%n%n", n, p2));
        }
        Files.writeString(Path.of(filename), sb.toString());
    }
}
