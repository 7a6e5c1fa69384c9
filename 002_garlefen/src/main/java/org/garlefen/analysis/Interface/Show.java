package org.garlefen.analysis.Interface;

import org.garlefen.Globala;
import org.garlefen.analysis.Measurement;

/**
 * Shows computed curves in the quick measurement screen, each as one more measurement of its list.
 */
public class Show {

    /**
     * Puts the curves (magnitude in dB and phase in degrees against freq in Hz) into the slot after
     * the last measurement, titled title, and opens the quick measurement screen on them. keep
     * tells whether the curves are drawn (as the show/hide state of the list).
     */
    public static void show(double[] magnitudes, double[] phases, double[] freq, String title, boolean keep) {
        if (Globala.mainf.QM == null) {
            Globala.mainf.QM = new Quick_Measurement();
        }
        Quick_Measurement QM = Globala.mainf.QM;

        Measurement mes = new Measurement();
        mes.comment = title;
        mes.visualisation_magnitudes = magnitudes;
        mes.visualisation_magnitudes_freq = freq;
        mes.visualisation_phases = phases;
        mes.visualisation_phases_freq = freq;

        QM.last_mes = (QM.last_mes + 1) % QM.nb_mes;
        QM.mes[QM.last_mes] = mes;
        QM.keep_nb[QM.last_mes] = keep ? 1 : 0;

        Quick_Measurement.show_Quick_Measurement();
        QM.to_refresh = true;
    }
}
