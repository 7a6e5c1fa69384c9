/*
 * Plays a test signal through the sound card while recording it, then lines the recording up with
 * what was played and turns it into a list of frequencies. The signal is a sync marker followed by
 * either a frequency sweep (prendre_mesure) or a staircase of short steady tones
 * (prendre_mesure2); each builds any empty signal first and ends by calling re_sync, which finds
 * the marker in mesure and copies the aligned samples into mesure_sync. calc_ppmaximas then
 * reduces mesure_sync to peak-to-peak amplitudes per block, which calc1, calc2 or mesure2_freq map
 * back to frequencies. All steps share state through the public fields, and every sample count is
 * derived from g.db.pref.line_out_audio_samplerate read at call time.
 */
package org.garlefen.analysis;

import static org.garlefen.ClassLoadera.g;

import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.LineUnavailableException;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.graph.Curve;
import org.garlefen.lib.sound.FFT.HighPassSP;
import org.garlefen.lib.sound.FFT.LowPassSP;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;
import org.garlefen.lib.sound.WrapperAudio;

public class Old_Measurement implements Serializable {

    private static final long serialVersionUID = 0;

    public String ID = "";
    public Date creation_date;

    public AudioHardwareCouple hpmic_config;
    public double room_temperature = 25;
    public double[] frequencies = new double[0];
    public double[] magnitudes = new double[0];
    public double[] q_factors = new double[0];

    /**
     * Sweep start and end frequencies in Hz, and sweep length in milliseconds (converted to
     * seconds where the chirp frequency is computed).
     */
    public double f0 = 0;
    public double f1 = 0;
    public double ms = 0;
    public String Chirp_type = "logarithmic";
    public int nb_freqs = 8;
    /**
     * Static and shared by every instance: the wait before and after playback, and also the size
     * of the search window in re_sync.
     */
    public static int os_latency_time = 500; //ms

    /**
     * chirp is the played sweep, mesure the raw recording, mesure_sync the recording from
     * sync_position on, and mesure_pp_maximas one peak-to-peak value per block of
     * mesure_pp_maximas_pas samples.
     */
    public double[] chirp = new double[0];
    public double[] mesure = new double[0];
    public double[] mesure_sync = new double[0];
    public double[] mesure_pp_maximas = new double[0];
    public int mesure_pp_maximas_pas = 1;
    public double[] sync = new double[0];
    /**
     * Index in mesure of the first sample after the sync marker, i.e. where the sweep or staircase
     * starts.
     */
    public int sync_position = 0;

    /**
     * Half-width in ms of the search around a previous sync_position in re_sync2/re_sync3, and the
     * fraction of the template length fed to each correlation.
     */
    public double sync2_ms_search_window = 50;
    public double sync2_coeff_length_used = 1;

    /**
     * Static: the marker is a tone of this frequency followed by a segment of the same length, and
     * re_sync uses the frequency to know the half-period it looks for.
     */
    public static double sync_frequency = 1000;
    public static double sync_ms = 100;

    public int verbose = 0;
    public String fname = "";

    /**
     * Length of each staircase step in ms, and the Hz spacing between steps.
     */
    public int mesure2_ms = 200;
    public double mesure2_precision = 1; //Hz
    public double[] mesure2_chirp = new double[0];
    public double[] mesure2_mean = new double[0];
    public double mesure2_freq = 0;

    /**
     * Only settings are stored; chirp and sync stay empty so the measuring methods generate them
     * on first use.
     */
    public Old_Measurement(double f0, double f1, double ms, String Chirp_type, int nb_freqs) {
        this.creation_date = Dates.now();
        this.ID = Utils.generate_ID();
        this.f0 = f0;
        this.f1 = f1;
        this.ms = ms;
        this.Chirp_type = Chirp_type;
        this.nb_freqs = nb_freqs;
    }

    public void generate_sync() {
        // Both parts are sync_ms long and made at the line-out sample rate, so sync.length is what
        // re_sync subtracts or adds to move between marker start and signal start.
        double[] sync1 = SoundGenerator.create_Tone(sync_frequency, (int) sync_ms, "sinusoide", 1, g.db.pref.line_out_audio_samplerate);
        double[] sync2 = SoundGenerator.create_NoNoise((int) sync_ms, g.db.pref.line_out_audio_samplerate);
        sync = Util.concat_sound(sync1, sync2);
    }

    public void calc_ppmaximas() {
        double pm = 1.0 / f0;
        // Block length is one period of the lowest sweep frequency, rounded up: f0 = 20 Hz at
        // 48000 Hz gives 2400 samples, so every block holds at least one full cycle of any
        // frequency in the sweep.
        mesure_pp_maximas_pas = (int) Math.ceil(pm * g.db.pref.line_out_audio_samplerate);
        double[] wavm2 = null;
        double[] wavm_i2 = null;

        double mmax = 0;
        int wavm_c = 0;
        mesure_pp_maximas = new double[mesure_sync.length / mesure_pp_maximas_pas];
        for (int i = 0; i < mesure_sync.length - mesure_pp_maximas_pas; i += mesure_pp_maximas_pas) {
            double max = mesure_sync[i];
            double min = mesure_sync[i];
            for (int j = 0; j < mesure_pp_maximas_pas; j++) {
                if (mesure_sync[i + j] > max) {
                    max = mesure_sync[i + j];
                }
                if (mesure_sync[i + j] < min) {
                    min = mesure_sync[i + j];
                }
            }
            // Peak-to-peak span of the block, so a block's value follows the amplitude of the
            // recorded sound regardless of its phase.
            mesure_pp_maximas[wavm_c] = max - min;
            wavm_c++;
        }
    }

    public void re_sync() {
        double max_seuil = 0;
        double max_seuil_pos = 0;
        int verbose = 3;
        // The latency time in samples; the scan below covers twice that, e.g. 500 ms at 48000 Hz
        // gives 24000, so 48000 samples are scanned.
        int seuil_recherche_window = (int) (os_latency_time / 1000.0 * g.db.pref.line_out_audio_samplerate);

        double max_de_base = mesure[0];
        boolean go_up = true;
        boolean go_up_old = true;
        int old_pos = 0;
        // Starting slope direction, so the first turning point is counted from the real trend of
        // the first two samples.
        if (mesure[1] < mesure[0]) {
            go_up = false;
            go_up_old = false;
        }

        // Locate the sync tone by counting consecutive half-periods of the expected length
        double demperiode = g.db.pref.line_out_audio_samplerate * 1.0 / Old_Measurement.sync_frequency / 2;
        // Intervals within 25% of a half-period count as matching: at 48000 Hz and a 1000 Hz
        // marker the half-period is 24 samples and 18 to 30 are accepted.
        double demmax = demperiode + demperiode / 4;
        double demmin = demperiode - demperiode / 4;
        int nb_periode_to_find = 5;
        int nb_periode_found = 0;
        String txt = "";
        for (int i = 1; i < seuil_recherche_window * 2; i++) {
            if (mesure[i] < mesure[i - 1]) {
                go_up = false;
            } else {
                go_up = true;
            }
            if (go_up != go_up_old) {
                // i - old_pos is the distance since the previous change of slope direction; any
                // interval out of range resets the run so noise cannot add up to a match.
                if (i - old_pos >= demmin && i - old_pos <= demmax) {
                    nb_periode_found++;
                } else {
                    nb_periode_found = 0;
                }
                if (nb_periode_found == nb_periode_to_find) {
                    // old_pos still holds the last turning point, so stepping back four
                    // half-periods (96 samples in the example above) lands near the start of the
                    // tone.
                    old_pos -= demperiode * (nb_periode_to_find - 1);
                    break;
                } else {
                    old_pos = i;
                    go_up_old = go_up;
                }
            }
        }

        // Absolute first differences over the two half-periods before the estimate; after
        // normalising, the first one above 0.1 marks where the signal leaves the noise floor.
        double[] der2 = new double[(int) demperiode * 2 + 1];
        for (int i = (int) (old_pos - demperiode * 2); i < old_pos; i++) {
            der2[i - (int) (old_pos - demperiode * 2)] = Math.abs(mesure[i + 1] - mesure[i]);
        }
        Util.normalise(der2);
        double seuil_bruit = 0.1;
        for (int i = 0; i < der2.length; i++) {
            if (Math.abs(der2[i]) > seuil_bruit) {
                // The onset is placed one sample after the first difference over the threshold.
                old_pos = 1 + i + (int) (old_pos - demperiode * 2);
                break;
            }
        }

        // Adding the marker length skips the whole sync so sync_position points at the start of
        // the sweep or staircase.
        sync_position = old_pos + sync.length;
        if (verbose > 1) {
            System.out.println("Fenêtre trouvée à " + (sync_position * 1000.0 / g.db.pref.line_out_audio_samplerate) + " ms " + sync_position);
        }

        if (chirp.length + sync_position > mesure.length) {
            throw new Error("Syncronisation fail.");
        }

        // Sized for the longer of the two test signals, so the same alignment serves both
        // prendre_mesure and prendre_mesure2.
        mesure_sync = new double[Math.max(chirp.length, mesure2_chirp.length)];
        for (int i = 0; i < Math.max(chirp.length, mesure2_chirp.length); i++) {
            mesure_sync[i] = mesure[sync_position + i];
        }

    }

    /**
     * Finds the start by sliding sync plus chirp along mesure and keeping the offset with the
     * highest Util.Correlation; a non-zero sync_position from an earlier pass narrows the search
     * to the window around it.
     */
    public void re_sync2() {
        double[] rech = Util.concat_sound(sync, chirp);

        if (rech.length > mesure.length) {
            throw new Error("Problème de mesure");
        }
        // Only offsets where the whole template fits inside the recording are scored.
        double[] corr = new double[mesure.length - rech.length];
        double[] corr2 = new double[mesure.length - rech.length];

        int i_dep = 0;
        int i_fin = mesure.length - rech.length;

        if (sync_position != 0) {
            // Window in samples, e.g. 50 ms at 48000 Hz gives 2401 samples on each side of the
            // previous marker start (sync_position minus sync.length).
            int ms_to_int = (int) (sync2_ms_search_window / 1000.0 * g.db.pref.line_out_audio_samplerate) + 1;
            i_dep = Math.max(0, sync_position - sync.length - ms_to_int);
            i_fin = Math.min(sync_position - sync.length + ms_to_int, mesure.length - rech.length);
        }
        // The first score seeds the maximum, so the best offset is found even when every
        // correlation is negative.
        corr[i_dep] = Util.Correlation(mesure, rech, i_dep, 0, (int) (rech.length * sync2_coeff_length_used));
        double max = corr[i_dep];
        int maxi = i_dep;
        for (int i = i_dep + 1; i < i_fin; i++) {

            corr[i] = Util.Correlation(mesure, rech, i, 0, (int) (rech.length * sync2_coeff_length_used));
            if (corr[i] > max) {
                max = corr[i];
                maxi = i;
            }
            corr2[i] = Math.abs(corr[i]);
        }
        if (verbose > 2) {
            Util.write(corr, "E:/Test/" + fname + "correlations.csv");
        }

        // maxi is where the marker starts; adding its length gives the start of the sweep.
        sync_position = maxi + sync.length;

        System.out.println("Fenêtre trouvée à " + (sync_position * 1000.0 / g.db.pref.line_out_audio_samplerate) + " ms " + sync_position);

        mesure_sync = new double[chirp.length];
        for (int i = 0; i < chirp.length; i++) {
            mesure_sync[i] = mesure[sync_position + i];
        }
    }

    /**
     * Same search as re_sync2 but the template is the marker alone, so each correlation covers
     * fewer samples; sync_position still ends up just past the marker.
     */
    public void re_sync3() {
        double[] rech = this.sync;

        if (rech.length > mesure.length) {
            throw new Error("Problème de mesure");
        }
        double[] corr = new double[mesure.length - rech.length];
        double[] corr2 = new double[mesure.length - rech.length];

        int i_dep = 0;
        int i_fin = mesure.length - rech.length;

        if (sync_position != 0) {
            int ms_to_int = (int) (sync2_ms_search_window / 1000.0 * g.db.pref.line_out_audio_samplerate) + 1;
            i_dep = Math.max(0, sync_position - sync.length - ms_to_int);
            i_fin = Math.min(sync_position - sync.length + ms_to_int, mesure.length - rech.length);
        }
        corr[i_dep] = Util.Correlation(mesure, rech, i_dep, 0, (int) (rech.length * sync2_coeff_length_used));
        double max = corr[i_dep];
        int maxi = i_dep;
        for (int i = i_dep + 1; i < i_fin; i++) {

            corr[i] = Util.Correlation(mesure, rech, i, 0, (int) (rech.length * sync2_coeff_length_used));
            if (corr[i] > max) {
                max = corr[i];
                maxi = i;
            }
            corr2[i] = Math.abs(corr[i]);
        }
        if (verbose > 2) {
            Util.write(corr, "E:/Test/" + fname + "correlations.csv");
        }

        sync_position = maxi + sync.length;

        System.out.println("Fenêtre trouvée à " + (sync_position * 1000.0 / g.db.pref.line_out_audio_samplerate) + " ms " + sync_position);

        mesure_sync = new double[chirp.length];
        for (int i = 0; i < chirp.length; i++) {
            mesure_sync[i] = mesure[sync_position + i];
        }
    }

    /**
     * Refines the start by trying the 4000 offsets that follow the current sync_position,
     * correlating the full chirp only where the sample there is below 0.005 in magnitude; other
     * offsets score 0.
     */
    public void re_sync_corel() {

        double[] cor = new double[4000];
        double max = 0;
        int maxi = 0;
        for (int i = 0; i < cor.length; i++) {
            int pos = sync_position + i;
            if (Math.abs(mesure[pos]) < 0.005) {
                cor[i] = Util.Correlation(mesure, chirp, pos, 0, chirp.length);
            } else {
                cor[i] = 0;
            }

            // max starts at 0, so if no offset scores above 0, maxi stays 0 and sync_position
            // becomes 0.
            if (cor[i] > max) {
                max = cor[i];
                maxi = pos;
            }
        }
        Util.normalise(cor);
        // The normalised scores are drawn to an image file named after fname.
        Curve.Curve("correl_resync", cor, "E:/Test/img/" + fname + "correl_resync.png", false);

        System.out.println("sync_position " + sync_position + " " + maxi + " diff " + (maxi - sync_position) + " corr " + max);
        sync_position = maxi;

        if (verbose > 1) {
            System.out.println("Fenêtre trouvée à " + (maxi * 1000.0 / g.db.pref.line_out_audio_samplerate) + " ms " + maxi);
        }
        if (mesure2_chirp.length + maxi > mesure.length) {
            throw new Error("Syncronisation fail.");
        }

        mesure_sync = new double[Math.max(chirp.length, mesure2_chirp.length)];
        for (int i = 0; i < Math.max(chirp.length, mesure2_chirp.length); i++) {
            mesure_sync[i] = mesure[maxi + i];
        }
    }

    /**
     * Same forward search as re_sync_corel, but the template is the staircase in mesure2_chirp.
     */
    public void re_sync_mesure2() {

        double[] cor = new double[4000];
        double max = 0;
        int maxi = 0;
        for (int i = 0; i < cor.length; i++) {
            int pos = sync_position + i;
            if (Math.abs(mesure[pos]) < 0.005) {
                cor[i] = Util.Correlation(mesure, mesure2_chirp, pos, 0, mesure2_chirp.length);
            } else {
                cor[i] = 0;
            }

            if (cor[i] > max) {
                max = cor[i];
                maxi = pos;
            }
        }
        Util.normalise(cor);
        Curve.Curve("correl_resync", cor, "E:/Test/img/" + fname + "correl_resync.png", false);

        System.out.println("sync_position " + sync_position + " " + maxi + " diff " + (maxi - sync_position) + " corr " + max);
        sync_position = maxi;

        if (verbose > 1) {
            System.out.println("Fenêtre trouvée à " + (maxi * 1000.0 / g.db.pref.line_out_audio_samplerate) + " ms " + maxi);
        }
        if (mesure2_chirp.length + maxi > mesure.length) {
            throw new Error("Syncronisation fail.");
        }

        mesure_sync = new double[Math.max(chirp.length, mesure2_chirp.length)];
        for (int i = 0; i < Math.max(chirp.length, mesure2_chirp.length); i++) {
            mesure_sync[i] = mesure[maxi + i];
        }
    }

    public void generate_chirp() {
        // Sweep from f0 to f1 over ms milliseconds, following Chirp_type, at the line-out sample
        // rate.
        this.chirp = SoundGenerator.create_Chirp(this.f0, this.f1, (int) this.ms, this.Chirp_type, false, g.db.pref.line_out_audio_samplerate);
    }

    public void prendre_mesure() {
        // One wrapper plays and the other records, so each holds its own buffer.
        final WrapperAudio wa = new WrapperAudio();
        final WrapperAudio wa2 = new WrapperAudio();
        if (this.chirp.length == 0) {
            this.generate_chirp();
        }
        if (this.sync.length == 0) {
            this.generate_sync();
        }

        wa.setBuffer(Util.concat_sound(this.sync, this.chirp));
        // Recording runs on its own thread so this thread can play; if no input line is available
        // the whole process exits with -1.
        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    wa2.record();
                } catch (LineUnavailableException ex) {
                    ex.printStackTrace();
                    System.exit(-1);
                }
            }
        });
        // Recording starts first and the wait lets it get going, so the start of the marker is not
        // lost.
        recordThread.start();

        try {
            Thread.sleep(this.os_latency_time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        try {
            wa.play();
        } catch (LineUnavailableException ex) {
            // A playback failure is only logged; the method still records, stops and tries to
            // sync.
            Logger.getLogger(Old_Measurement.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            // The second wait lets the tail of the played signal reach the recording before it is
            // stopped.
            Thread.sleep(this.os_latency_time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        wa2.stop();

        this.mesure = wa2.getBuffer();
        // re_sync must fill mesure_sync before calc_ppmaximas reads it, and the amplitudes are
        // normalised only once they exist.
        this.re_sync();
        this.calc_ppmaximas();
        Util.normalise(this.mesure_pp_maximas);
    }

    public void passband_mesuresync() {
        // High-pass at f0 then low-pass at f1 keep only the band covered by the sweep.
        HighPassSP hp = new HighPassSP(f0, g.db.pref.line_out_audio_samplerate);
        hp.process(mesure_sync);
        LowPassSP lp = new LowPassSP(f1, g.db.pref.line_out_audio_samplerate);
        lp.process(mesure_sync);
    }

    public void generate_mesure2() {
        generate_mesure2(1);
    }

    public void generate_mesure2(double amplitude) {
        // Step count excludes f1: f0 = 100, f1 = 200 and precision 1 give 100 tones, from 100 Hz
        // to 199 Hz.
        int nb_mes = (int) (1.0 * (f1 - f0) / mesure2_precision);
        System.out.println("nb_mes " + nb_mes);
        double[] t1 = new double[1];

        double rephase = 0;
        for (int i = 0; i < nb_mes; i++) {
            double f = 1.0 * i * mesure2_precision + f0;
            if (i > 0) {
                // The phase of each new tone comes from the last two samples of the previous one,
                // so the steps join without a jump.
                rephase = SoundGenerator.Sin_rephase(t1[t1.length - 2], t1[t1.length - 1], 0, f, g.db.pref.line_out_audio_samplerate);
            }
            t1 = SoundGenerator.create_Tone(rephase, f, mesure2_ms, "sinusoide", amplitude, g.db.pref.line_out_audio_samplerate);
            // The last and first tenth of each tone are passed to Util.remove_zone before the tone
            // is appended.
            t1 = Util.remove_zone(t1, t1.length, t1.length, t1.length / 10);
            t1 = Util.remove_zone(t1, 0, 0, t1.length / 10);
            // Appends to whatever mesure2_chirp already holds.
            this.mesure2_chirp = Util.concat_sound(mesure2_chirp, t1);
        }
    }

    /**
     * Same record-and-play sequence as prendre_mesure with the staircase; it stops after re_sync,
     * so calc_ppmaximas must run before mesure2_freq.
     */
    public void prendre_mesure2() {
        final WrapperAudio wa = new WrapperAudio();
        final WrapperAudio wa2 = new WrapperAudio();
        if (this.mesure2_chirp.length == 0) {
            this.generate_mesure2();
        }
        if (this.sync.length == 0) {
            this.generate_sync();
        }

        wa.setBuffer(Util.concat_sound(this.sync, this.mesure2_chirp));
        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    wa2.record();
                } catch (LineUnavailableException ex) {
                    ex.printStackTrace();
                    System.exit(-1);
                }
            }
        });
        recordThread.start();

        try {
            Thread.sleep(this.os_latency_time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        try {
            wa.play();
        } catch (LineUnavailableException ex) {
            Logger.getLogger(Old_Measurement.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            Thread.sleep(this.os_latency_time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        wa2.stop();

        this.mesure = wa2.getBuffer();
        this.re_sync();
    }

    public double mesure2_freq() {
        int nb_mes = (int) (1.0 * (f1 - f0) / mesure2_precision);
        double[] mppm_pos = new double[nb_mes];
        for (int i = 0; i < nb_mes; i++) {
            // Integer division puts each marker at the first block of its step, for the plot only.
            mppm_pos[i] = i * mesure_pp_maximas.length / nb_mes;
        }
        Curve.Curve("calc_ppmaximas", mesure_pp_maximas, mppm_pos, "E:/Test/img/" + fname + "calc_ppmaximas.png", false);
        double max = 0;
        double maxi = 0;

        mesure2_mean = new double[nb_mes];
        // Each step covers this many blocks; e.g. 800 blocks and 100 steps give 8 per step.
        double window = 1.0 * mesure_pp_maximas.length / nb_mes;
        for (int i = 0; i < nb_mes; i++) {
            mesure2_mean[i] = 0;
            int pos = (int) (i * window);
            int cnt = 0;
            // Only the middle third of each step is averaged, away from the tone edges: with 9
            // blocks per step j takes 3, 4 and 5, so cnt is 3.
            for (double j = window / 3; j < window * 2 / 3; j++) {
                mesure2_mean[i] += mesure_pp_maximas[(int) (pos + j)];
                cnt++;
            }
            mesure2_mean[i] /= cnt;

            if (mesure2_mean[i] > max) {
                maxi = i;
                max = mesure2_mean[i];
            }
        }
        Util.normalise(mesure2_mean);
        double[] lst = Util.moyenne_maxima(mesure2_mean, 0.5);
        // A single group from Util.moyenne_maxima gives the step index; otherwise an error is
        // printed and the plain maximum found above is kept.
        if (lst.length == 1) {
            maxi = lst[0];
        } else {
            System.out.println("Erreur mesure2_freq");
        }
        lst[0] = maxi;

        Curve.Curve("mesure2_meana", mesure2_mean.clone(), lst.clone(), "E:/Test/img/" + fname + "mesure2_meana.png", false);
        // Step index back to Hz: index 37 with precision 1 and f0 = 100 gives 137 Hz.
        this.mesure2_freq = 1.0 * maxi * mesure2_precision + f0;
        return this.mesure2_freq;
    }

    public double frequency(double t) {
        // Frequency of the sweep t seconds after its start.
        return SoundGenerator.Chirp_frequencie(t, f0, f1, ms / 1000, Chirp_type, false);
    }

    public double mesure_pp_maximas_freq1(double i) {
        // Estimates the frequency at block i from the raw recording, starting from the frequency
        // expected there.
        double freq = mesure_pp_maximas_freq2(i), freq2 = 0;
        int nb_period_to_check = 40;
        // Forty expected periods: 1000 Hz at 48000 Hz gives 1920 samples.
        int periode_recherche = (int) ((g.db.pref.line_out_audio_samplerate / freq) * nb_period_to_check);
        // Middle of block i, shifted by sync_position into the raw recording.
        double i_pos = (i + 0.5) * mesure_pp_maximas_pas + sync_position;
        double[] rech = new double[periode_recherche];

        int rech_pos = (int) (i_pos - periode_recherche / 2);
        for (int j = 0; j < rech.length; j++) {
            rech[j] = mesure[rech_pos + j];
        }
        Util.normalise(rech);

        int nb_interpol = 1;
        double[] correl;

        for (int j = 1; j < nb_interpol; j++) {
        }
        // Autocorrelation lags cover eight expected periods (383 lags in the example above).
        correl = new double[((int) ((g.db.pref.line_out_audio_samplerate / freq) * nb_interpol * 8)) - 1];
        for (int j = 0; j < correl.length; j++) {
            correl[j] = Util.Correlation(rech, rech, 0, j, rech.length - j);
        }
        Util.normalise(correl);
        double[] lst_corr = Util.moyenne_maxima(correl, 0.5);
        double[] rechl = new double[]{periode_recherche / 2};

        Curve.Curve("Rech " + i + " " + freq + " " + freq2, rech.clone(), rechl.clone(), "E:/Test/img/" + fname + "Rech.png", false);
        Curve.Curve("Correl " + i + " " + freq + " " + freq2, correl.clone(), lst_corr.clone(), "E:/Test/img/" + fname + "Correl.png", false);
        // The second entry from Util.moyenne_maxima is read as the lag of one period; with
        // nb_interpol at 1 the power of two is 1, so the result is sample rate divided by that
        // lag.
        freq2 = g.db.pref.line_out_audio_samplerate * Math.pow(2, nb_interpol - 1) / lst_corr[1];
        return freq2;
    }

    public double mesure_pp_maximas_freq2(double i) {
        double calibration = -2.5;
        // Block index to time in the sweep, shifted by the fixed calibration: i = 52.5 with 100
        // blocks and ms = 1000 gives 0.5 s, then the chirp frequency at that time.
        return SoundGenerator.Chirp_frequencie(1.0 * (i + calibration) / mesure_pp_maximas.length * ms / 1000, f0, f1, ms / 1000, Chirp_type, false);

    }

    public double mesure_pp_maximas_freq(double i) {
        // The mapping used by calc1 and calc2.
        return mesure_pp_maximas_freq2(i);
    }

    /**
     * Picks frequencies from the smoothed amplitude envelope: trims both ends, smooths until at
     * most two peaks remain, and maps the positions found by Util.moyenne_maxima at 0.1 to
     * frequencies; the local verbose of 3 makes every debug write run.
     */
    public void calc2() {
        int verbose = 3;
        if (verbose > 1) {
            System.out.println("calc smooth shape (maximas<3) cause I <3 it");
        }
        double[] wavm = mesure_pp_maximas;
        if (verbose > 2) {
            Util.write(wavm, "E:/Test/" + fname + "wavm1.csv");
        }
        // Trim width, e.g. 800 blocks and nb_freqs 8 give 6 blocks at each end.
        int largeur = mesure_pp_maximas.length / (nb_freqs * 16);
        wavm = Util.remove_zone(wavm, 0, largeur, largeur);
        wavm = Util.remove_zone(wavm, wavm.length - largeur, wavm.length, largeur);
        Util.normalise(wavm);
        if (verbose > 2) {
            Util.write(wavm, "E:/Test/" + fname + "wavm.csv");
        }
        int largeur_lissage_smooth = 1;
        double[] wavm_sm;
        wavm_sm = Util.smooth(wavm, largeur_lissage_smooth);

        // Width grows by one each pass and always restarts from the unsmoothed data.
        while (Util.nb_peaks(wavm_sm) > 2) {
            largeur_lissage_smooth++;
            wavm_sm = Util.smooth(wavm, largeur_lissage_smooth);
        }
        if (verbose > 1) {
            System.out.println("largeur_lissage " + largeur_lissage_smooth + " maximas: " + Util.nb_peaks(wavm_sm));
        }
        if (verbose > 2) {
            Util.write(wavm_sm, "E:/Test/" + fname + "wavm_sm.csv");
        }
        Util.normalise(wavm_sm);
        if (verbose > 2) {
            Util.write(wavm_sm, "E:/Test/" + fname + "wavm2.csv");
        }

        double[] lfre = Util.moyenne_maxima(wavm_sm, 0.1);
        if (verbose > 2) {
            Util.write(lfre, "E:/Test/" + fname + "lfreq_i.csv");
        }
        String txt = "";
        for (int i = 0; i < lfre.length; i++) {
            // Each peak position in blocks is replaced by its frequency in place.
            lfre[i] = mesure_pp_maximas_freq(lfre[i]);
            if (verbose > 2) {
                txt += lfre[i] + "\n";
            }
        }
        if (verbose > 2) {
            Util.write(lfre, "E:/Test/" + fname + "lfreq.csv");
        }

        if (verbose > 2) {
            System.out.println("lfreq");
        }
        if (verbose > 2) {
            System.out.println(txt);
        }
        this.frequencies = lfre;
    }

    /**
     * Picks frequencies from local bumps over a slow trend: trims the ends, removes a heavily
     * smoothed envelope, smooths the rest lightly and maps each maximum to a frequency.
     */
    public void calc1() {
        int verbose = 3;
        if (verbose > 1) {
            System.out.println("calc smooth shape (maximas<3) cause I <3 it");
        }
        double[] wavm = mesure_pp_maximas;
        if (verbose > 2) {
            Util.write(wavm, "E:/Test/" + fname + "wavm1.csv");
        }
        // Wider trim than calc2: 800 blocks and nb_freqs 8 give 25 blocks at each end.
        int largeur = mesure_pp_maximas.length / (nb_freqs * 4);
        wavm = Util.remove_zone(wavm, 0, largeur, largeur);
        wavm = Util.remove_zone(wavm, wavm.length - largeur, wavm.length, largeur);
        Util.normalise(wavm);
        if (verbose > 2) {
            Util.write(wavm, "E:/Test/" + fname + "wavm.csv");
        }
        int largeur_lissage_smooth = 1;
        double[] wavm_sm;
        wavm_sm = Util.smooth(wavm, largeur_lissage_smooth);

        // Smoothing grows in steps of length/nb_freqs/10 (at least 1) until at most three peaks
        // remain, giving a slow envelope.
        while (Util.nb_peaks(wavm_sm) > 3) {
            largeur_lissage_smooth += Math.max(1, wavm_sm.length / nb_freqs / 10);
            wavm_sm = Util.smooth(wavm, largeur_lissage_smooth);
        }
        if (verbose > 2) {
            Util.write(wavm_sm, "E:/Test/" + fname + "wavm_sm.csv");
        }
        if (verbose > 1) {
            System.out.println("largeur_lissage " + largeur_lissage_smooth + " maximas: " + Util.nb_peaks(wavm_sm));
        }
        if (verbose > 2) {
            System.out.println("where is my beer ?");
        }
        double[] wavm2 = new double[wavm.length];
        for (int i = 0; i < wavm.length; i++) {
            // What rises above the envelope, clipped at 0, so only the local bumps remain.
            wavm2[i] = Math.max(0, wavm[i] - wavm_sm[i]);
        }
        Util.normalise(wavm2);
        if (verbose > 2) {
            Util.write(wavm2, "E:/Test/" + fname + "wavm2.csv");
        }
        // Light smoothing of one eighth of the trim width, at least 1: 3 in the example above.
        wavm2 = Util.smooth(wavm2, Math.max(1, largeur / 8));
        Util.normalise(wavm2);
        if (verbose > 2) {
            Util.write(wavm2, "E:/Test/" + fname + "wavm3.csv");
        }

        // Positions come from Util.maxima at 0.1 here, where calc2 uses Util.moyenne_maxima.
        double[] lfre = Util.maxima(wavm2, 0.1);
        if (verbose > 2) {
            Util.write(lfre, "E:/Test/" + fname + "lfreq_i.csv");
        }
        String txt = "";
        for (int i = 0; i < lfre.length; i++) {
            lfre[i] = mesure_pp_maximas_freq(lfre[i]);
            if (verbose > 2) {
                txt += lfre[i] + "\n";
            }
        }
        if (verbose > 2) {
            Util.write(lfre, "E:/Test/" + fname + "lfreq.csv");
        }

        if (verbose > 2) {
            System.out.println("lfreq");
        }
        if (verbose > 2) {
            System.out.println(txt);
        }
        this.frequencies = lfre;
    }
}
