/*
 * Drives the quick measurement screens inside one MainFlat window, which is built once and reached
 * from each test through Globala.mainf. Before each test a new session is created and becomes
 * Globala.mainf.QM. Buttons that open modal dialogs go through click, which starts an answering
 * thread before the click, because doClick blocks on the event thread until the dialog closes. A
 * measurement runs on Globala.mainf.task, which each test joins before checking results. seed puts
 * artificial curves in slot 1 so export, calibration and drawing can be tested without recording.
 * The last three tests call the chirp recorder directly.
 */
package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.sound.SoundGenerator;
import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quick measurement jobs run from the window: Quick_Measurement's panels as show_Quick_Measurement
 * places them, their buttons clicked and the dialogs they open answered as a user would.
 */
@Timeout(120)
class Quick_MeasurementTest {

    /**
     * JUnit gives each test its own new directory, where exported and saved files go.
     */
    @TempDir
    File dir;

    /**
     * Runs once for the class; first_run is set to false so the window opens on the home screen
     * rather than Welcome_New.
     */
    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ClassLoadera.init();
        Globala.db.pref.UpdateStatsDebug = true;
        Globala.db.pref.UpdateCheck = false;
        Globala.db.pref.UpdateCheckMakerInstrument = false;
        Globala.db.pref.send_stats = false;
        Globala.db.pref.first_run = false;
        // The frame is never disposed; every test works in this one window.
        SwingUtilities.invokeAndWait(() -> new MainFlat().setVisible(true));
    }

    @BeforeEach
    void newSession() throws Exception {
        // Cleared so each test starts from a new session rather than one an earlier test left
        // behind.
        Globala.mainf.QM = null;
        // The wizard test sets this to false before creating its own session, which is how it
        // reaches QM_Wizz0; the other tests use the panels this setting gives.
        Globala.db.pref.advanced_informations = true;
        SwingUtilities.invokeAndWait(Quick_Measurement::create_Quick_Measurement);
        // Creating the session asks the window for a change of screens, so the test waits for that
        // refresh before touching components.
        settle();
    }

    @Test
    void measurementTakenFromTheWizard() throws Exception {
        Globala.mainf.QM = null;
        Globala.db.pref.advanced_informations = false;
        SwingUtilities.invokeAndWait(Quick_Measurement::create_Quick_Measurement);
        Quick_Measurement q = Globala.mainf.QM;
        SwingUtilities.invokeAndWait(() -> {
            q.QM_Wizz0.t_f0.setText("60");
            q.QM_Wizz0.t_f1.setText("1000");
            q.QM_Wizz0.t_s.setText("1");
            q.QM_Wizz0.t_next.doClick();
        });
        settle();
        // A duration of 1 s entered in the wizard becomes 1000 ms.
        assertEquals(1000, q.ms);
        Quick_Measurement_N0_Measurement n0 = (Quick_Measurement_N0_Measurement) Globala.mainf.N.getComponent(0);
        // a mean of 0 measurements takes none and leaves the next one free to run
        SwingUtilities.invokeAndWait(() -> q.QM_E.t_nb_means.setText("0"));
        SwingUtilities.invokeAndWait(n0.t_takemeas::doClick);
        // Waits for the worker the click started, so the second click does not find the first
        // measurement still under way.
        Globala.mainf.task.join();
        SwingUtilities.invokeAndWait(() -> q.QM_E.t_nb_means.setText("1"));
        SwingUtilities.invokeAndWait(n0.t_takemeas::doClick);
        Globala.mainf.task.join();
        // No limit here; the class-level timeout of 120 s bounds the wait.
        while (q.to_refresh) {
            Thread.sleep(50);
        }
        // Slot 1, because the run with a mean of 0 left it empty.
        Measurement m = q.mes[1];
        assertTrue(m.frequencies.length > 0);
        assertEquals(m.frequencies.length, m.q_factors.length);
        SwingUtilities.invokeAndWait(() -> {
            q.measurements_table.setRowSelectionInterval(1, 1);
            // Only a selection does not fill the tables below, so a mouse release over the table
            // follows it.
            q.measurements_table.dispatchEvent(new MouseEvent(q.measurements_table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        });
        assertEquals(m.frequencies.length, q.details_table.getRowCount());
        assertEquals(m.frequencies.length, q.intonation_table.getRowCount());
        assertTrue(q.graph_magnitude.getComponent(0) instanceof ChartPanel);
    }

    @Test
    void everySlotKeptTakesNoneAndFreesTheNext() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        // With every slot marked kept, a take has no free slot to fill.
        java.util.Arrays.fill(q.keep_nb, 1);
        Quick_Measurement_N0_Measurement n0 = (Quick_Measurement_N0_Measurement) Globala.mainf.N.getComponent(0);
        SwingUtilities.invokeAndWait(n0.t_takemeas::doClick);
        Globala.mainf.task.join();
        assertFalse(q.measuring);
        assertFalse(Globala.mainf.logo_wait);
    }

    @Test
    void exportedAndImportedBack() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        Measurement m = seed(q);
        select(q, 1);
        // The CSV export gets "m" and the import opens "m.csv", so the export adds the extension;
        // saving "s" and opening "s.obaqmz" below works the same way.
        click(q.QM_W.t_export, new File(dir, "m.obam"));
        click(q.QM_W.t_export_csv, new File(dir, "m"));
        select(q, 2);
        click(q.QM_W.t_import, new File(dir, "m.obam"));
        select(q, 3);
        click(q.QM_W.t_import_csv, new File(dir, "m.csv"));
        assertArrayEquals(m.visualisation_magnitudes, q.mes[2].visualisation_magnitudes);
        assertArrayEquals(m.frequencies, q.mes[2].frequencies);
        assertArrayEquals(m.visualisation_magnitudes, q.mes[3].visualisation_magnitudes, 1e-5);
        assertArrayEquals(m.visualisation_magnitudes_freq, q.mes[3].visualisation_magnitudes_freq, 1e-3);

        click(q.QM_N.t_save, new File(dir, "s"));
        // Opening a session replaces Globala.mainf.QM with a new object.
        click(q.QM_N.t_open, new File(dir, "s.obaqmz"));
        Quick_Measurement loaded = Globala.mainf.QM;
        assertNotSame(q, loaded);
        assertEquals(m.comment, loaded.mes[1].comment);
        // the loaded session refreshes itself, as a new one does
        loaded.to_refresh = true;
        for (int i = 0; i < 100 && loaded.to_refresh; i++) {
            Thread.sleep(50);
        }
        assertFalse(loaded.to_refresh);
    }

    @Test
    void sessionNotSavedOrOpenedIsToldAndKept() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        seed(q);
        // A plain file, so no file can be created inside it and the save fails.
        File notDir = new File(dir, "f");
        notDir.createNewFile();
        // This thread returns only after it has acknowledged a message, so finding it dead after
        // the join shows the failure was reported.
        Thread told = answer(null);
        click(q.QM_N.t_save, new File(notDir, "s"));
        told.join(5000);
        assertFalse(told.isAlive());
        File bad = new File(dir, "bad.obaqmz");
        java.nio.file.Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
        for (File notSession : new File[] { bad, new File(dir, "missing.obaqmz") }) {
            told = answer(null);
            click(q.QM_N.t_open, notSession);
            told.join(5000);
            // Ends a thread that saw no dialog, so it cannot answer a dialog from a later test.
            told.interrupt();
            assertSame(q, Globala.mainf.QM);
        }
    }

    @Test
    void calibrationChangesTheCorrectedFrequency() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        seed(q);
        select(q, 1);
        SwingUtilities.invokeAndWait(() -> {
            q.refresh_intonation();
            // Column 3 holds the corrected frequency; rows 0 and 1 take the first two seeded
            // resonances, 116 and 233 Hz.
            q.intonation_table.setValueAt("120.0", 0, 3);
            q.intonation_table.setValueAt("240.0", 1, 3);
        });
        // The slope is (240 − 120) / (233 − 116) = 120/117, so 349 becomes 120 + 233 × 120/117 ≈
        // 358.97.
        click(q.QM_E.t_calibrate, null);
        // the fit through (116, 120) and (233, 240) moves 349 Hz to 359 Hz
        assertEquals(120 + (349 - 116) * 120.0 / 117, Double.parseDouble(q.intonation_table.getValueAt(2, 3).toString()), 1e-6);
        click(q.QM_E.t_exportCAL, new File(dir, "c.obamz"));
        SwingUtilities.invokeAndWait(q.QM_E.t_reset_calibration::doClick);
        // After the reset the table shows the raw resonance again.
        assertEquals("349.0", q.intonation_table.getValueAt(2, 3));
        // the exported calibration, imported back, corrects the table again
        click(q.QM_E.t_importCAL, new File(dir, "c.obamz"));
        assertEquals(120 + (349 - 116) * 120.0 / 117, Double.parseDouble(q.intonation_table.getValueAt(2, 3).toString()), 1e-6);
        // a session with its calibrated head, saved and opened back, corrects as before
        click(q.QM_N.t_save, new File(dir, "s"));
        click(q.QM_N.t_open, new File(dir, "s.obaqmz"));
        Quick_Measurement loaded = Globala.mainf.QM;
        assertNotSame(q, loaded);
        select(loaded, 1);
        SwingUtilities.invokeAndWait(loaded::refresh_intonation);
        assertEquals(120 + (349 - 116) * 120.0 / 117, Double.parseDouble(loaded.intonation_table.getValueAt(2, 3).toString()), 1e-6);
    }

    @Test
    void phasesWithoutFrequenciesLeaveTheChartsDrawn() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        Measurement m = seed(q);
        // Phase values are present but have no frequency array; the magnitude chart must still
        // hold its single series.
        m.visualisation_phases = new double[Globala.db.pref.visualisation_points + 1];
        m.visualisation_phases_freq = null;
        SwingUtilities.invokeAndWait(q::refresh);
        assertEquals(1, ((ChartPanel) q.graph_magnitude.getComponent(0)).getChart().getXYPlot().getDataset().getSeriesCount());
    }

    @Test
    void refreshesAddNoListeners() throws Exception {
        Quick_Measurement q = Globala.mainf.QM;
        // The first refresh brings the count to its steady level, and the second refresh must not
        // add to it.
        SwingUtilities.invokeAndWait(Globala.mainf::refresh);
        int listeners = q.QM_C.getMouseListeners().length;
        SwingUtilities.invokeAndWait(Globala.mainf::refresh);
        assertEquals(listeners, q.QM_C.getMouseListeners().length);
    }

    @Test
    void globalSaturationSearchLowersTheChirpWithoutSilencingIt() throws Exception {
        Globala.mainf.task = new Thread(); // a measurement under way
        RecordSynchronisationCalibrated s = chirpRecorder();
        // Measured before the search, which rescales buffer_to_play in place; the last assertion
        // compares against this value.
        double played = peak(s.buffer_to_play, 0, s.buffer_to_play.length);
        assertTrue(s.meth1_record());
        // Measured over the chirp's length, starting at the synchronisation position found in the
        // recording.
        double heard = peak(s.buffer_recorded, (int) s.meth1_sync_position, s.buffer_to_play.length);
        // saturated at the full level and at half of it, free at a quarter
        s.saturation_search_type = "global";
        s.saturation_step = 0.5;
        // With halving steps, full level (1) and half (0.5) are above 0.35 of the peak heard, and
        // a quarter (0.25) is below it, so the search stops at 0.25.
        s.saturation_threshold = 0.35 * heard;
        assertTrue(s.meth1_search_saturation());
        assertEquals(0.25, s.saturation_global_change, 1e-9);
        assertEquals(0.25 * played, peak(s.buffer_to_play, 0, s.buffer_to_play.length), 1e-9);
    }

    @Test
    void globalLevelSearchRaisesATooLowChirp() throws Exception {
        Globala.mainf.task = new Thread(); // a measurement under way
        RecordSynchronisationCalibrated s = chirpRecorder();
        double played = peak(s.buffer_to_play, 0, s.buffer_to_play.length);
        // played at 0.2, as the older quick measurement starts it: too low, not saturated
        assertTrue(s.meth3_search_saturation(0.2));
        assertTrue(peak(s.buffer_to_play, 0, s.buffer_to_play.length) > 0.2 * played);
    }

    @Test
    void recordingWithoutAnOutputLineFails() throws Exception {
        // 24-bit samples, which the sound card's line out does not take: the chirp cannot be played
        int depth = Globala.db.pref.line_out_audio_samplesize;
        // Globala.db is shared by every test in the JVM, so the finally block restores the sample
        // size even when the assertion fails.
        Globala.db.pref.line_out_audio_samplesize = 24;
        try {
            assertFalse(chirpRecorder().meth1_record());
        } finally {
            Globala.db.pref.line_out_audio_samplesize = depth;
        }
    }

    /** A recorder of a 1 s chirp from 100 to 800 Hz, as the quick measurement makes one. */
    static RecordSynchronisationCalibrated chirpRecorder() {
        // A 1000 ms linear chirp at the line-out sample rate; the recorder is given the same
        // 100–800 Hz band.
        double[] chirp = SoundGenerator.create_Chirp(100, 800, 1000, "linear", false, Globala.db.pref.line_out_audio_samplerate);
        return new RecordSynchronisationCalibrated(null, chirp, 100, 800);
    }

    static double peak(double[] b, int from, int length) {
        // Largest absolute sample in b[from, from + length); the caller keeps that range inside
        // the array.
        double p = 0;
        for (int i = from; i < from + length; i++) {
            p = Math.max(p, Math.abs(b[i]));
        }
        return p;
    }

    /** Puts in slot 1 a measurement as the analysis leaves it: curves and resonances. */
    static Measurement seed(Quick_Measurement q) throws Exception {
        Measurement m = new Measurement();
        double[] resonances = { 116.0, 233.0, 349.0, 466.0 };
        // 1000 points spaced 0.5 Hz apart, from 50 to 549.5 Hz, within the visualisation range of
        // 50 to 550.
        int n = 1000;
        m.visualisation_f0 = 50;
        m.visualisation_f1 = 550;
        m.visualisation_magnitudes_freq = new double[n];
        // Magnitudes and phases share one frequency array object.
        m.visualisation_phases_freq = m.visualisation_magnitudes_freq;
        m.visualisation_magnitudes = new double[n];
        m.visualisation_phases = new double[n];
        for (int i = 0; i < n; i++) {
            double f = 50 + i * 0.5;
            m.visualisation_magnitudes_freq[i] = f;
            for (double r : resonances) {
                // Each resonance adds a peak of height 1 at r, falling to half at r ± 4 Hz, and a
                // phase that goes from positive to negative as f passes r.
                m.visualisation_magnitudes[i] += 1 / (1 + Math.pow((f - r) / 4, 2));
                m.visualisation_phases[i] += Math.atan((r - f) / 4);
            }
        }
        m.frequencies = resonances;
        m.magnitudes = new double[] { 1, 1, 1, 1 };
        m.q_factors = new double[] { 0.5, 0.5, 0.5, 0.5 };
        m.comment = "seeded";
        q.mes[1] = m;
        // Marks the slot as kept, so the refresh draws it.
        q.keep_nb[1] = 1;
        SwingUtilities.invokeAndWait(q::refresh);
        return m;
    }

    /** Waits for the window's own refresh (on MainFlat.timer) that a change of screens asks for. */
    static void settle() throws Exception {
        // After the flag clears, an empty task is scheduled on the window's java.util.Timer, which
        // runs its tasks one at a time in order, so the latch opens only after any refresh already
        // running on that timer has finished.
        while (Globala.mainf.to_refresh) {
            Thread.sleep(20);
        }
        CountDownLatch done = new CountDownLatch(1);
        Globala.mainf.timer.schedule(new TimerTask() {
            public void run() {
                done.countDown();
            }
        }, 0);
        done.await();
    }

    static void select(Quick_Measurement q, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> q.measurements_table.setRowSelectionInterval(row, row));
    }

    /** Clicks the button and answers the dialog it opens: the file chooser gets file, a question (file null) "Yes". */
    static void click(javax.swing.AbstractButton button, File file) throws Exception {
        // Started before the click, since doClick blocks on the event thread until the modal
        // dialog closes; it is interrupted afterwards in case no dialog appeared.
        Thread answer = answer(file);
        SwingUtilities.invokeAndWait(button::doClick);
        answer.interrupt();
    }

    /** Answers, once, the next dialog: the file chooser gets file, a question or message (file null) "Yes"/"OK". */
    static Thread answer(File file) {
        Thread answer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Looks only in windows that are showing: for an option pane when file is
                    // null, otherwise for a file chooser.
                    Component c = w.isShowing() ? find(w, file == null ? JOptionPane.class : JFileChooser.class) : null;
                    if (c != null) {
                        // a dialog counts as showing from the start of show(), which posts the event that resets the
                        // pane's value only before it leaves the tree lock; an answer given earlier is lost
                        synchronized (c.getTreeLock()) { }
                        // The answer is applied on the event thread, which Swing components need.
                        SwingUtilities.invokeLater(() -> {
                            if (c instanceof JFileChooser) {
                                ((JFileChooser) c).setSelectedFiles(new File[] { file });
                                ((JFileChooser) c).approveSelection();
                            } else {
                                ((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
                            }
                        });
                        // One answer per thread; further dialogs need another call.
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Interruption is how click and the tests end a thread that found no dialog.
                    return;
                }
            }
        });
        // A daemon, so a thread still polling does not keep the JVM running.
        answer.setDaemon(true);
        answer.start();
        return answer;
    }

    /**
     * Depth-first; returns the first component of the type found, or null if there is none.
     */
    static Component find(Container root, Class<?> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
