/*
 * Checks that test1's reported best error can be reproduced. A cylinder instrument is written as
 * CSV into a temporary folder, and test1 is started there in a child JVM. Its first two
 * "Nbestoptim:" log lines are captured, and the error on the first is recomputed with test1.calcQ
 * using the coefficients printed on that line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorWWIDesignerOptim;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class Test1MainTest {

    @Test
    @Timeout(600)
    public void reportsTheBestErrorWithTheCoefficientsItWasFoundWith(@TempDir Path dir) throws Exception {
        // a 200 mm cylinder whose FEM frequencies are the calculator's with the density factor 0.7
        InstrumentFingering f = new InstrumentFingering();
        f.Leadpipe = new InstrumentPart(new String[][]{{"L", "d1", "d2"}, {"200", "12", ""}});
        ImpedanceCalculatorWWIDesignerOptim ic = new ImpedanceCalculatorWWIDesignerOptim();
        // Computed before optim_2 is changed, so Frequencies_2 and FrequenciesFEM differ only
        // through that change.
        f.Frequencies_2 = ic.calcResonances(f.getAllParts(), 5, 2000)[0];
        ic.optim_2 = new double[]{1.0, 0.7, 1.0, 1.0};
        f.FrequenciesFEM = ic.calcResonances(f.getAllParts(), 5, 2000)[0];
        Instrument inst = new Instrument("Cylinder");
        inst.insf = new InstrumentFingering[]{f};
        // Written into dir, which the child process below gets as its working directory.
        Files.writeString(dir.resolve("Instrument_VerifTMAll.csv"), inst.toCSV());

        // test1 runs for days: its log is read up to the best after the first two combinations,
        // all coefficients tuned, then all but the first
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "test1").directory(dir.toFile()).redirectErrorStream(true).start();
        List<String> best = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Stops after two matches or at the end of output; if the output ends first, best.get
            // below throws.
            for (String line; best.size() < 2 && (line = in.readLine()) != null; )
                if (line.startsWith("Nbestoptim:")) best.add(line);
        } finally {
            // Ends the long-running child as soon as the two lines are read, whether reading
            // finished normally or threw.
            p.destroy();
        }

        // The coefficients go into the same calculator, so calcQ sees the state test1 reported.
        ic.optim_2 = coefficients(best.get(0));
        // The error is the token after "Nbestoptim:", found by splitting on colons and spaces.
        assertEquals(Double.parseDouble(best.get(0).split("[: ]+")[1]), test1.calcQ(ic, Instrument.fromCSV(inst.toCSV())), 1e-9);
        // The second round leaves the first coefficient alone, so it must read exactly 1.0.
        assertEquals(1.0, coefficients(best.get(1))[0]);
    }

    /** the coefficients of a line "Nbestoptim:error  coeff:c0,c1,..." */
    private static double[] coefficients(String line) {
        // Adding 6 skips "coeff:"; for "Nbestoptim:0.5  coeff:1.0,0.7" this gives [1.0, 0.7].
        String[] c = line.substring(line.indexOf("coeff:") + 6).split(",");
        double[] d = new double[c.length];
        for (int i = 0; i < c.length; i++) d[i] = Double.parseDouble(c[i]);
        return d;
    }
}
