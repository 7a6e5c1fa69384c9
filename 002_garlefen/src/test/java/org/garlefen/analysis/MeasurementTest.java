package org.garlefen.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Interface.Quick_Measurement;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;
import org.junit.jupiter.api.Test;

/** Job 3, the computing part: a measurement through the sound-card stand-in (stubs/sound). */
public class MeasurementTest {

    @Test
    public void measurementFindsTheSimulatedResonances() {
        double[] resonances = { 350, 500, 650 };
        System.setProperty("garlefen.sound.resonances", "350,500,650");
        ClassLoadera.init();
        Quick_Measurement qm = new Quick_Measurement();
        double f0 = 10, f1 = 800;

        // taken as B_take_measurement takes it, with a short chirp and one mean
        Measurement mes = new Measurement();
        mes.mh = Globala.db.mhead;
        double[] chirp = SoundGenerator.create_Chirp(f0, f1, 1500, "linear", false, Globala.db.pref.line_out_audio_samplerate);
        mes.sync = new RecordSynchronisationCalibrated(null, chirp, f0, f1);
        assertTrue(mes.sync.meth1_record());
        double[][] spe = qm.measurement_analyse_magnitude_phase(mes, 0.1);
        mes.visualisation_magnitudes_freq = spe[0];
        mes.visualisation_magnitudes = spe[1];
        mes.visualisation_phases = spe[2];
        double lf0 = FastMath.log(f0) / FastMath.log(2);
        for (int k = 0; k < spe[1].length; k++)
            mes.visualisation_magnitudes[k] *= SoundGenerator.db2mag(-6) * (FastMath.log(spe[0][k]) / FastMath.log(2) - lf0);
        Util.normalise(mes.visualisation_magnitudes);
        double[][] res = qm.measurement_analyse_frequencies(mes);
        System.clearProperty("garlefen.sound.resonances");

        assertEquals(spe[0].length, mes.visualisation_phases.length);
        assertEquals(resonances.length, res[0].length);
        for (int i = 0; i < resonances.length; i++) {
            assertEquals(resonances[i], res[0][i], 3, "resonance " + i);
            assertTrue(res[2][i] > 0, "q factor " + i);
        }
    }
}
