package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.junit.jupiter.api.Test;

public class Quick_Measurement_ColdTest {

    Quick_Measurement_Cold p;

    Object field(String name) {
        try {
            java.lang.reflect.Field f = Quick_Measurement_Cold.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Selects row 1 of the list, lets the panel repaint, then presses the button. */
    void press(String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTable) field("meas_list")).setRowSelectionInterval(1, 1));
        Thread.sleep(300);
        JButton b = (JButton) field(button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Answers the file dialog that the last button opened with file. */
    static void choose(File file) throws Exception {
        for (int t = 0; t < 100; t++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                JFileChooser fc = w instanceof JDialog && w.isShowing() ? chooser((Container) w) : null;
                if (fc != null) {
                    SwingUtilities.invokeAndWait(() -> { fc.setSelectedFiles(new File[] {file}); fc.setSelectedFile(file); fc.approveSelection(); });
                    SwingUtilities.invokeAndWait(() -> { });
                    return;
                }
            }
        }
    }

    static JFileChooser chooser(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFileChooser) return (JFileChooser) k;
            if (k instanceof Container && chooser((Container) k) != null) return chooser((Container) k);
        }
        return null;
    }

    @Test
    public void takesAMeasurementThenRetitlesExportsAndImportsIt() throws Exception {
        open();
        // a mean of 0 measurements takes none and gives the button back (its model last: a click
        // on a button whose model is still disabled does nothing)
        JButton take = (JButton) field("t_takemeas");
        JTextField means = (JTextField) field("t_nb_means");
        SwingUtilities.invokeAndWait(() -> { means.setText("0"); take.doClick(); });
        for (int t = 0; t < 600 && !take.getModel().isEnabled(); t++) Thread.sleep(100);
        assertTrue(take.getModel().isEnabled());
        SwingUtilities.invokeAndWait(() -> { means.setText("1"); take.doClick(); });
        JLabel info = (JLabel) field("t_info");
        for (int t = 0; t < 600 && (p.mes[1] == null || p.mes[1].magnitudes == null || !info.getText().equals(".")); t++) Thread.sleep(100);
        // the sound-card stand-in's resonances: 233, 349, 466, 587, 698 Hz
        assertEquals(5, p.mes[1].frequencies.length);
        assertEquals(349, p.mes[1].frequencies[1], 10);
        double[] measured = p.mes[1].frequencies.clone();

        ((JTextField) field("t_title")).setText("bell A");
        press("jButton10");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("bell A", p.mes[1].comment);

        File obam = new File("bell A.obam");
        obam.delete();
        press("jButton6");
        choose(obam);
        assertTrue(obam.length() > 0);
        press("jButton4");
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(p.mes[1].frequencies);
        press("jButton5");
        choose(obam);
        assertEquals("bell A", p.mes[1].comment);
        assertArrayEquals(measured, p.mes[1].frequencies);
    }

    /** Opens the panel in a frame, set for measurements of a 3 s chirp without means. */
    void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        ClassLoadera.init();
        SwingUtilities.invokeAndWait(() -> {
            p = new Quick_Measurement_Cold();
            JFrame f = new JFrame();
            f.add(p);
            f.setSize(1200, 800);
            f.setVisible(true);
            ((JTextField) field("t_s")).setText("3");
            ((JTextField) field("t_nb_means")).setText("1");
        });
    }

    @Test
    public void aStartFrequencyThatIsNotANumberLeavesTakeMeasurementEnabled() throws Exception {
        open();
        JButton take = (JButton) field("t_takemeas");
        JTextField f0 = (JTextField) field("t_f0");
        SwingUtilities.invokeAndWait(() -> f0.setText("fifty"));
        // the click throws on the number it cannot read
        assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(take::doClick));
        assertTrue(take.getModel().isEnabled());
    }

    @Test
    public void aRingOfKeptSlotsGivesTakeMeasurementBack() throws Exception {
        open();
        // every slot kept, as after forty measurements with keep last on: none is left to fill
        Arrays.fill(p.keep_nb, 1);
        JButton take = (JButton) field("t_takemeas");
        SwingUtilities.invokeAndWait(take::doClick);
        for (int t = 0; t < 50 && !take.getModel().isEnabled(); t++) Thread.sleep(100);
        assertTrue(take.getModel().isEnabled());
        assertEquals(".", ((JLabel) field("t_info")).getText());
        assertNull(p.mes[1]);
    }

    /**
     * Starts a measurement with take and, once its recording is over and its processing runs,
     * clicks take and reset again and resets row 1 with resetRows; returns once take is enabled
     * again (or after 60 s). Also used for the older MeasurementQuickResults, which has the same
     * buttons.
     */
    public static void clickWhileProcessing(JButton take, JLabel info, JTable list, JButton reset, JButton resetRows) throws Exception {
        SwingUtilities.invokeAndWait(take::doClick);
        for (int t = 0; t < 3000 && !info.getText().equals(" LOADING !"); t++) Thread.sleep(10);
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
            take.doClick();
            reset.doClick();
            list.setRowSelectionInterval(1, 1);
            resetRows.doClick();
        });
        for (int t = 0; t < 600 && !take.getModel().isEnabled(); t++) Thread.sleep(100);
    }

    @Test
    public void clicksWhileAMeasurementIsProcessedNeitherStartAnotherNorResetIt() throws Exception {
        open();
        JButton take = (JButton) field("t_takemeas");
        JLabel info = (JLabel) field("t_info");
        JTable list = (JTable) field("meas_list");
        JButton reset = (JButton) field("jButton3");
        JButton resetRows = (JButton) field("jButton4");
        clickWhileProcessing(take, info, list, reset, resetRows);
        assertTrue(reset.getModel().isEnabled());
        assertEquals(5, p.mes[1].frequencies.length);
        assertNull(p.mes[2]);
    }

    @Test
    public void aSlotWhoseFrequenciesAreNotSetYetIsNotDrawn() throws Exception {
        open();
        // how the worker leaves its slot while it works out the frequencies, which come last
        Measurement m = new Measurement();
        m.sync = new RecordSynchronisationCalibrated(null, new double[] {0, 1, 0}, 50, 1100);
        m.visualisation_magnitudes = new double[] {0, 1, 0.5, 0};
        m.visualisation_phases = new double[] {0, 1, 0.5, 0};
        p.mes[1] = m;
        p.keep_nb[1] = 1;
        assertDoesNotThrow(() -> SwingUtilities.invokeAndWait(p::refresh));
    }
}
