package org.garlefen.lib.InstrumentMaker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ImpedanceCalculatorCOMSOLTest {

    @Test
    public void fillsTheFemRowsWithTheResonancesOfTheFingeringsBore() {
        // the build puts the plug-in at plugin/OB_Library_Comsol/ under the working directory (target/)
        // and surefire points comsol.plugins at the folder of the jars it runs on
        org.garlefen.lib.ClassLoader.init();
        InstrumentFingering fingering = new InstrumentFingering();
        fingering.Mouthpiece = new InstrumentPart();
        fingering.Mouthpiece.body = new InstrumentPartList(1000, 12, 12, 0, 0);
        ImpedanceCalculatorCOMSOL ic = new ImpedanceCalculatorCOMSOL();
        ic.temp = 26;
        ic.f1 = 700;
        fingering.calc(ic);
        // a 1 m cylinder of 6 mm radius, open at its far end: odd harmonics of about c/4L
        assertArrayEquals(new double[]{84, 255, 426, 598}, Arrays.copyOf(fingering.FrequenciesFEM, 4), 4);
        assertEquals(fingering.FrequenciesFEM.length, fingering.MagnitudesFEM.length);
        assertEquals(fingering.FrequenciesFEM.length, fingering.PhasesFEM.length);
        assertEquals(fingering.FrequenciesFEM.length, fingering.MagnitudesPFactorsFEM.length);
    }
}
