/*
 * Stand-in for COMSOL Multiphysics and its plug-in OB_Library_Comsol: the program that
 * org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorCOMSOL runs as an outside process. There are
 * no finite elements here: the bore of the input fingering is solved by transfer matrices (the
 * library's ImpedanceCalculatorWWIDesigner on the WWIDesigner stand-in), so the mesh flags, the
 * model file (-mphfile) and the export file (-exportfile) are accepted and not used.
 *
 * -infile      fingering as InstrumentFingering.toCSV writes it; its parts make the bore
 * -outfile     the same fingering with the four FEM rows (frequency Hz, |Z| dB, phase degrees,
 *              peak factor) as the library's transfer-matrix calculator gives them, and CalcVersion
 * -fmin, -fmax Hz; -temp degrees C; -debug prints what was done
 */
package org.garlefen.lib.comsol;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorWWIDesigner;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;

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

        if (flags.containsKey("debug")) {
            System.out.println(VERSION + ": " + res[0].length + " resonances from " + fmin + " to " + fmax + " Hz at " + temp + " C");
        }
    }
}
