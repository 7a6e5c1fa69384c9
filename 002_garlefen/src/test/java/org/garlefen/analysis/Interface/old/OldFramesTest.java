/*
 * Exercises the older Swing editing and results frames against a small database placed in
 * Globala.db before each test: two instruments, one mouthpiece, three audio hardware entries, one
 * microphone and loudspeaker couple, and one measurement set of two trumpet combinations. Each
 * test builds its frame on the event thread with invokeAndWait and reaches the frame's private
 * widgets by reflection through field. It then presses buttons and reads back either the frame's
 * own state or the database reloaded from its file through saved(). When a frame asks a question,
 * the test polls the open windows for the dialog and answers from the test thread. The last few
 * tests call the measurement and calibration classes directly on synthetic peak data instead of
 * opening a frame.
 */
package org.garlefen.analysis.Interface.old;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.time.Duration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.garlefen.analysis.AudioHardware;
import org.garlefen.analysis.AudioHardwareCouple;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.MeasurementSet;
import org.garlefen.analysis.Old_Calibrage;
import org.garlefen.analysis.Old_Measurement;
import org.garlefen.analysis.Instrument.Combination;
import org.garlefen.analysis.Instrument.Instrument;
import org.garlefen.analysis.Instrument.Mouthpiece;
import org.garlefen.analysis.Interface.Quick_Measurement_ColdTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The older frames opened on data of the database, their buttons pressed (under xvfb-run). */
public class OldFramesTest {

    /**
     * Kept so tests can compare saved combinations with its own and call ETfrequencies on it; mic2
     * is kept so a couple built on it can be recognised by its model after a reload.
     */
    Instrument trumpet;
    AudioHardware mic2;

    @BeforeEach
    public void database() throws Exception {
        // Because the assumption sits in the per-test setup, every test of the class is skipped
        // without a display, including those that open no frame.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        // Removes the file left by an earlier test, since saved() reads this same path back and
        // several assertions count the entries in it.
        new File(new DBa().bdd_path).delete();
        ClassLoadera.init();
        trumpet = new Instrument("Trumpet");
        // Of the combinations made here, indices 0 and 2 go into the measurement set, and index 2
        // is compared again after MeasurementSetEdit saves.
        trumpet.create_combinations();
        Instrument trombone = new Instrument("Trombone");
        // Two valves on instrument 1, so ValveList(1) has two rows and one is left after a delete.
        trombone.create_standard_valves(2);
        Mouthpiece mp = new Mouthpiece();
        AudioHardware mic = new AudioHardware(), ls = new AudioHardware();
        mic2 = new AudioHardware();
        mic2.model = "second";
        // Only this flag tells the loudspeaker apart from the default microphone; the couple test
        // checks it after the save.
        ls.is_microphone = false;
        AudioHardwareCouple c = new AudioHardwareCouple();
        c.microphone = mic;
        c.loudspeaker = ls;
        // Each measurement of the set gets the same two frequencies, which the results frames show
        // as "233.08, 349.23".
        MeasurementSet ms = new MeasurementSet(c, trumpet, mp, new Combination[] {trumpet.combinations[0], trumpet.combinations[2]});
        for (Measurement m : ms.measurements) {
            m.frequencies = new double[] {233.08, 349.23};
            m.magnitudes = new double[] {1, 0.8};
        }
        // The arrays of the shared database are replaced in memory and nothing here saves them, so
        // what saved() finds is only what the frames write.
        Globala.db.instruments = new Instrument[] {trumpet, trombone};
        Globala.db.mouthpieces = new Mouthpiece[] {mp};
        Globala.db.audiohardwares = new AudioHardware[] {mic, ls, mic2};
        Globala.db.audiohardwarecouples = new AudioHardwareCouple[] {c};
        Globala.db.measurementsets = new MeasurementSet[] {ms};
    }

    /** The field of o named name; a missing one fails the test where it is asked for. */
    static Object field(Object o, String name) {
        // getDeclaredField searches only the object's own class, so a widget declared in a
        // superclass would not be found.
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // The unchecked wrapper lets field be called inside the Runnable lambdas given to
            // invokeAndWait, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reloads from disk, so the assertions check what a frame saved rather than the in-memory
     * Globala.db.
     */
    static DBa saved() {
        return DBa.load(Globala.db.bdd_path);
    }

    @Test
    public void measurementSetEditAddsASetOfTheSelectedCombinations() throws Exception {
        // A one-element array lets the event-thread lambda hand the frame back to the test thread.
        MeasurementSetEdit[] f = new MeasurementSetEdit[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new MeasurementSetEdit();
            // Rows 1 and 2 of the table are selected, and the test expects the new set's second
            // combination to be trumpet combination 2.
            f[0].setVisible(true);
            ((JComboBox<?>) field(f[0], "t_inst")).setSelectedIndex(1);
            ((JComboBox<?>) field(f[0], "t_mouthp")).setSelectedIndex(1);
            ((JComboBox<?>) field(f[0], "t_hardwcouple")).setSelectedIndex(1);
            ((JTable) field(f[0], "inst_list")).addRowSelectionInterval(1, 2);
            ((JButton) field(f[0], "jButton1")).doClick();
        });
        // The existing set plus the added one; the test reads the new set at index 0.
        MeasurementSet[] sets = saved().measurementsets;
        assertEquals(2, sets.length);
        assertEquals(trumpet.combinations[2].toString(), sets[0].combinations[1].toString());
        assertEquals(2, sets[0].measurements.length);
    }

    @Test
    public void measurementSetEditOpensASetOnItsOwnEntries() throws Exception {
        MeasurementSetEdit[] f = new MeasurementSetEdit[1];
        // The frame is built but never shown; only the initial selections of its boxes are
        // checked.
        SwingUtilities.invokeAndWait(() -> f[0] = new MeasurementSetEdit(0));
        // the set's own instrument, mouthpiece and couple come last in their lists
        for (String box : new String[] {"t_inst", "t_mouthp", "t_hardwcouple"}) {
            JComboBox<?> b = (JComboBox<?>) field(f[0], box);
            // The third argument names the failing box in the assertion message.
            assertEquals(b.getItemCount() - 1, b.getSelectedIndex(), box);
        }
    }

    @Test
    public void valveListDeletesTheSelectedValve() throws Exception {
        ValveList[] f = new ValveList[1];
        SwingUtilities.invokeAndWait(() -> {
            // Opens the valve list of instrument 1, the trombone with its two valves.
            f[0] = new ValveList(1);
            f[0].setVisible(true);
            ((JTable) field(f[0], "inst_list")).setRowSelectionInterval(0, 0);
        });
        // the question that follows Delete is answered Yes
        SwingUtilities.invokeLater(() -> {
            ((JButton) field(f[0], "jButton3")).doClick();
        });
        // Polls up to 100 times at 50 ms, about 5 s, for a showing dialog that holds a button
        // labelled Yes; if none appears, yes stays null and the lock below throws
        // NullPointerException.
        JButton yes = null;
        for (int t = 0; t < 100 && yes == null; t++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) yes = (JButton) find((JDialog) w, "Yes");
        }
        JButton y = yes;
        // a dialog counts as showing from the start of show(), which posts the event that resets the
        // pane's value only before it leaves the tree lock; an answer given earlier is lost
        synchronized (y.getTreeLock()) { }
        // The empty task queued behind the click lets the work released by the answer run before
        // the checks below.
        SwingUtilities.invokeAndWait(() -> y.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        // Two valves less the deleted one leave one, checked both in the saved file and in the
        // table's row count.
        assertEquals(1, saved().instruments[1].valves.length);
        assertEquals("V1", saved().instruments[1].valves[0].fingering_number);
        assertEquals(1, ((JTable) field(f[0], "inst_list")).getRowCount());
    }

    /**
     * Depth-first search through nested containers for the first JButton whose text equals text
     * exactly; it returns null when no such button exists.
     */
    static java.awt.Component find(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText())) return k;
            if (k instanceof java.awt.Container && find((java.awt.Container) k, text) != null) return find((java.awt.Container) k, text);
        }
        return null;
    }

    @Test
    public void audioHardwareCoupleEditAddsTheChosenCouple() throws Exception {
        // The test expects microphone index 1 to be mic2, whose model "second" is checked after
        // the save, and the new couple to be read at index 0.
        SwingUtilities.invokeAndWait(() -> {
            AudioHardwareCoupleEdit f = new AudioHardwareCoupleEdit();
            f.setVisible(true);
            ((JComboBox<?>) field(f, "t_microphone")).setSelectedIndex(1);
            ((JComboBox<?>) field(f, "t_loudspeaker")).setSelectedIndex(0);
            ((JButton) field(f, "jButton1")).doClick();
        });
        AudioHardwareCouple[] couples = saved().audiohardwarecouples;
        assertEquals(2, couples.length);
        assertEquals("second", couples[0].microphone.model);
        assertTrue(!couples[0].loudspeaker.is_microphone);
    }

    @Test
    public void audioHardwareCoupleEditKeepsTheEditedCouple() throws Exception {
        // A calibration is attached before editing so the test can check that the couple's ID and
        // its calibration's ID both survive; a count of 1 means Add on an opened couple does not
        // append a second one.
        AudioHardwareCouple c = Globala.db.audiohardwarecouples[0];
        c.calibration = new org.garlefen.analysis.AudioHardwareCoupleCalibration();
        // the couple opened for editing and Add pressed without a change
        SwingUtilities.invokeAndWait(() -> {
            AudioHardwareCoupleEdit f = new AudioHardwareCoupleEdit(0);
            f.setVisible(true);
            ((JButton) field(f, "jButton1")).doClick();
        });
        AudioHardwareCouple[] couples = saved().audiohardwarecouples;
        assertEquals(1, couples.length);
        assertEquals(c.ID, couples[0].ID);
        assertEquals(c.calibration.ID, couples[0].calibration.ID);
    }

    @Test
    public void audioHardwareCoupleCalibrationDrawsTheCurveInsideItsPanel() throws Exception {
        // a response between 0.5 and 1, as calc_results leaves it, over the chirp's 20 to 5000 Hz
        org.garlefen.analysis.AudioHardwareCoupleCalibration cal = new org.garlefen.analysis.AudioHardwareCoupleCalibration();
        // Six points with a threshold of 0.75, drawn as the curve and the threshold line.
        cal.response_curve_frequencies = new double[] {20, 1000, 2000, 3000, 4000, 5000};
        cal.response_curve_amplitude = new double[] {0.5, 1, 0.6, 0.9, 0.7, 0.8};
        cal.threshold = 0.75;
        Globala.db.audiohardwarecouples[0].calibration = cal;
        AudioHardwareCoupleCalibration[] f = new AudioHardwareCoupleCalibration[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new AudioHardwareCoupleCalibration(0);
            f[0].setVisible(true);
        });
        // Gives the window time to appear before its screen position is read and captured.
        Thread.sleep(500);
        javax.swing.JPanel curve = (javax.swing.JPanel) field(f[0], "t_Curve");
        java.awt.Rectangle[] area = new java.awt.Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            // The redraw and the position read share one event-thread task, so no layout change
            // falls between them.
            f[0].refresh_graph();
            area[0] = new java.awt.Rectangle(curve.getLocationOnScreen(), curve.getSize());
        });
        // The Robot copies the real screen, so the count below sees only what was painted.
        java.awt.image.BufferedImage shot = new java.awt.Robot().createScreenCapture(area[0]);
        // the curve and the threshold line in black: at least a pixel in each column
        int black = 0;
        // Masking with 0xffffff drops alpha, so only fully black RGB counts; the total is then
        // compared with the width, e.g. a 400-pixel-wide panel needs 400 black pixels in all.
        for (int x = 0; x < shot.getWidth(); x++) for (int y = 0; y < shot.getHeight(); y++) if ((shot.getRGB(x, y) & 0xffffff) == 0) black++;
        assertTrue(black >= shot.getWidth(), black + " black pixels in " + shot.getWidth() + " columns");
    }

    @Test
    public void resultsFramesShowTheMeasurementsOfTheSet() throws Exception {
        Object[] f = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            // Results1 gets measurements 0 and 1 of set 0, Results2 only measurement 1.
            f[0] = new MeasurementSetResults1(0, new int[] {0, 1});
            f[1] = new MeasurementSetResults2(0, new int[] {1});
            ((Window) f[0]).setVisible(true);
            ((Window) f[1]).setVisible(true);
        });
        JTable meas = (JTable) field(f[0], "meas_list");
        assertEquals(2, meas.getRowCount());
        // The frequencies of the measurement set up in database(), joined by ", ".
        assertEquals("233.08, 349.23", meas.getValueAt(0, 0));
        assertEquals("0", ((JTable) field(f[0], "inst_list")).getValueAt(0, 0));
        // Results2 lists each measured frequency with its note and its cents
        assertTrue(((JTextArea) field(f[1], "t_text")).getText().contains("233.08\tBb3\t"), ((JTextArea) field(f[1], "t_text")).getText());
    }

    @Test
    public void audioHardwareCoupleCalibrationMeasuresTheResponseCurve() throws Exception {
        // Calibrate plays a 20 to 5000 Hz chirp through the sound-card stand-in (resonances 233 ... 698 Hz)
        SwingUtilities.invokeAndWait(() -> {
            // The result is read as soon as invokeAndWait returns, so the test relies on the click
            // finishing the calibration before it returns.
            AudioHardwareCoupleCalibration f = new AudioHardwareCoupleCalibration(0);
            f.setVisible(true);
            ((JButton) field(f, "jButton1")).doClick();
        });
        org.garlefen.analysis.AudioHardwareCoupleCalibration c = Globala.db.audiohardwarecouples[0].calibration;
        int max = 0;
        // Index of the largest amplitude; with strict > the first of equal maxima wins.
        for (int i = 0; i < c.response_curve_amplitude.length; i++) if (c.response_curve_amplitude[i] > c.response_curve_amplitude[max]) max = i;
        assertEquals(20, c.response_curve_frequencies[0], 1);
        // The peak must lie within 10 Hz of one of the listed resonances.
        assertTrue(near(c.response_curve_frequencies[max], 233, 349, 466, 587, 698), "maximum at " + c.response_curve_frequencies[max]);
    }

    @Test
    public void searchFrequenciesCountTheTuningSlideFromItsMiddle() {
        // the general tuning slide (0 to 40 mm) pulled to 20 mm, its middle, moves no target
        Combination middle = new Combination(), none = new Combination();
        // The chained assignment gives both combinations the valve combination "0", so only the
        // slide position differs.
        middle.valves_combination = none.valves_combination = "0";
        middle.slides_set_position = "20.0+-1.0+-1.0+-1.0";
        none.slides_set_position = "-1.0+-1.0+-1.0+-1.0";
        // The two frequency arrays must agree within 1e-9 element by element.
        org.junit.jupiter.api.Assertions.assertArrayEquals(trumpet.ETfrequencies(none, 4, true), trumpet.ETfrequencies(middle, 4, true), 1e-9);
    }

    /**
     * True when f lies less than 10 Hz from any listed value; e.g. 240 matches 233, while 245
     * matches none of 233 ... 698; an empty list gives false.
     */
    static boolean near(double f, double... resonances) {
        for (double r : resonances) if (Math.abs(f - r) < 10) return true;
        return false;
    }

    @Test
    public void measurementQuickResultsTakesAMeasurement() throws Exception {
        MeasurementQuickResults[] f = {quickResults()};
        // a mean of 0 measurements takes none and gives the button back (its model last: a click
        // on a button whose model is still disabled does nothing)
        JButton take = (JButton) field(f[0], "t_takemeas");
        javax.swing.JTextField means = (javax.swing.JTextField) field(f[0], "t_nb_means");
        SwingUtilities.invokeAndWait(() -> { means.setText("0"); take.doClick(); });
        // Waits up to 600 × 100 ms, 60 s, for the button model to be enabled again.
        for (int t = 0; t < 600 && !take.getModel().isEnabled(); t++) Thread.sleep(100);
        assertTrue(take.getModel().isEnabled());
        SwingUtilities.invokeAndWait(() -> { means.setText("1"); take.doClick(); });
        // the measurement runs on its own thread and ends by setting the info label back to "."
        javax.swing.JLabel info = (javax.swing.JLabel) field(f[0], "t_info");
        // Waits up to 60 s for slot 1 to exist with magnitudes and for the info label to read ".",
        // which the measurement thread sets last.
        for (int t = 0; t < 600 && (f[0].mes[1] == null || f[0].mes[1].magnitudes == null || !info.getText().equals(".")); t++) Thread.sleep(100);
        // Five frequencies, one per resonance listed below.
        assertEquals(5, f[0].mes[1].frequencies.length);
        for (double fr : f[0].mes[1].frequencies) assertTrue(near(fr, 233, 349, 466, 587, 698), "resonance at " + fr);
    }

    /** MeasurementQuickResults opened and set for measurements of a 3 s chirp without means. */
    static MeasurementQuickResults quickResults() throws Exception {
        // t_s set to 3 and t_nb_means to 1 give every test that uses this helper the same starting
        // settings.
        MeasurementQuickResults[] f = new MeasurementQuickResults[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new MeasurementQuickResults();
            f[0].setVisible(true);
            ((javax.swing.JTextField) field(f[0], "t_s")).setText("3");
            ((javax.swing.JTextField) field(f[0], "t_nb_means")).setText("1");
        });
        return f[0];
    }

    @Test
    public void measurementQuickResultsLeavesTakeEnabledForAStartFrequencyThatIsNotANumber() throws Exception {
        MeasurementQuickResults f = quickResults();
        JButton take = (JButton) field(f, "t_takemeas");
        javax.swing.JTextField f0 = (javax.swing.JTextField) field(f, "t_f0");
        SwingUtilities.invokeAndWait(() -> f0.setText("fifty"));
        // the click throws on the number it cannot read
        org.junit.jupiter.api.Assertions.assertThrows(java.lang.reflect.InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(take::doClick));
        // Take must still be enabled after the parse failure.
        assertTrue(take.getModel().isEnabled());
    }

    @Test
    public void measurementQuickResultsGivesTakeBackWhenEverySlotIsKept() throws Exception {
        MeasurementQuickResults f = quickResults();
        // every slot kept, as after forty measurements with keep last on: none is left to fill
        java.util.Arrays.fill(f.keep_nb, 1);
        JButton take = (JButton) field(f, "t_takemeas");
        SwingUtilities.invokeAndWait(take::doClick);
        // Waits up to 5 s for Take to come back.
        for (int t = 0; t < 50 && !take.getModel().isEnabled(); t++) Thread.sleep(100);
        assertTrue(take.getModel().isEnabled());
        assertEquals(".", ((javax.swing.JLabel) field(f, "t_info")).getText());
        // Slot 1 stays empty, so no measurement was stored.
        assertEquals(null, f.mes[1]);
    }

    @Test
    public void measurementQuickResultsIgnoresTakeAndResetWhileAMeasurementIsProcessed() throws Exception {
        MeasurementQuickResults f = quickResults();
        JButton take = (JButton) field(f, "t_takemeas");
        javax.swing.JLabel info = (javax.swing.JLabel) field(f, "t_info");
        JTable list = (JTable) field(f, "meas_list");
        JButton reset = (JButton) field(f, "jButton3");
        JButton resetRows = (JButton) field(f, "jButton4");
        // After the helper, Reset must be enabled, slot 1 filled and slot 2 empty, so only one
        // measurement was taken.
        Quick_Measurement_ColdTest.clickWhileProcessing(take, info, list, reset, resetRows);
        assertTrue(reset.getModel().isEnabled());
        assertEquals(5, f.mes[1].frequencies.length);
        assertEquals(null, f.mes[2]);
    }

    @Test
    public void measurementQuickResultsDrawsNoSlotWhoseFrequenciesAreNotSetYet() throws Exception {
        MeasurementQuickResults f = quickResults();
        // how the measurement thread leaves its slot while it works out the frequencies, which come last
        Measurement m = new Measurement();
        // The slot has its sync and visualisation arrays but no frequencies, and keep_nb marks it
        // kept, so refresh must draw it without reading frequencies.
        m.sync = new org.garlefen.analysis.Sound.RecordSynchronisationCalibrated(null, new double[] {0, 1, 0}, 50, 1100);
        m.visualisation_magnitudes = new double[] {0, 1, 0.5, 0};
        m.visualisation_phases = new double[] {0, 1, 0.5, 0};
        f.mes[1] = m;
        f.keep_nb[1] = 1;
        org.junit.jupiter.api.Assertions.assertDoesNotThrow(() -> SwingUtilities.invokeAndWait(f::refresh));
    }

    @Test
    public void measurementQuickResultsKeepsTheSelectedRowsOverARepaint() throws Exception {
        MeasurementQuickResults f = quickResults();
        JTable list = (JTable) field(f, "meas_list");
        SwingUtilities.invokeAndWait(() -> {
            // The selection and the refresh run in one event-thread task, so the check sees the
            // rows as refresh left them.
            list.setRowSelectionInterval(1, 2);
            f.refresh();
        });
        org.junit.jupiter.api.Assertions.assertArrayEquals(new int[] {1, 2}, list.getSelectedRows());
    }

    @Test
    public void oldMeasurementFindsTheResonancesOfAShortChirp() {
        // a 2 s chirp from 20 Hz gives 40 blocks of one 20 Hz period, fewer than 10 per searched frequency
        Old_Measurement m = new Old_Measurement(20, 1000, 2000, "linear", 8);
        // Forty block maxima, one per block of the chirp.
        m.mesure_pp_maximas = new double[40];
        for (int i = 0; i < 40; i++) {
            // Centre of block i across 20 to 1000 Hz; e.g. i = 0 gives 32.25 Hz and i = 39 gives
            // 987.75 Hz.
            double f = 20 + 980 * (i + 0.5) / 40;
            // Each resonance adds 1 / sqrt(1 + (30 (f/r − r/f))²), which is exactly 1 at f = r and
            // smaller on either side.
            for (double r : new double[] {233, 349, 466, 587, 698}) m.mesure_pp_maximas[i] += 1 / Math.sqrt(1 + Math.pow(30 * (f / r - r / f), 2));
        }
        // calc1 runs on another thread and is abandoned after 30 s, so a loop that never ends
        // fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(30), m::calc1);
        assertEquals(5, m.frequencies.length);
    }

    @Test
    public void oldCalibrageWithACappedDurationCorrectsTheWholeChirp() {
        // two resonances on each of 233 and 466 Hz saturate the sound-card stand-in's line in
        System.setProperty("garlefen.sound.resonances", "233,233,466,466");
        try {
            // 5 s calibrated as 2 s, with blocks of one 110 Hz period that do not fill the 2 s
            Old_Calibrage c = new Old_Calibrage(110, 1000, 5000, "linear", 8);
            c.essai_calibrage(2000);
            // One correction value per chirp sample, each of them positive.
            assertEquals(c.m.chirp.length, c.saturation_correction.length);
            for (double v : c.saturation_correction) assertTrue(v > 0, "correction " + v);
        } finally {
            // Cleared in finally so a failed assertion does not leave the doubled resonances for
            // later tests in the same JVM.
            System.clearProperty("garlefen.sound.resonances");
        }
    }

    @Test
    public void oldCalibrageSeededFromAReferenceOfANarrowerRange() {
        Old_Calibrage ref = new Old_Calibrage(100, 1000, 2000, "linear", 8);
        // A reference of 900 values, one for each hertz of its 100 to 1000 Hz span, all 0.8.
        ref.saturation_correction = new double[900];
        java.util.Arrays.fill(ref.saturation_correction, 0.8);
        // centre 900 Hz inside the reference, upper end 1200 Hz beyond it
        Old_Calibrage c = new Old_Calibrage(600, 1200, 2000, "linear", 8);
        c.essai_calibrage(ref);
        double max = 0;
        for (double v : c.m.chirp) max = Math.max(max, Math.abs(v));
        // The expected peak of 0.64, within 0.01, equals 0.8 × 0.8, the reference value squared.
        assertEquals(0.64, max, 0.01);
    }
}
