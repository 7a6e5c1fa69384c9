/*
 * Drives the instrument maker through its real Swing components and checks the database and the
 * displays afterwards. start builds the main frame once and keeps its InstrumentMaker in IM. fresh
 * empties the instruments and parts before each test and returns to the same tab. parts and
 * trumpet put data straight into Globala.db, while makePart types it in through the tables. press,
 * choose, tab and type act on the event thread. settle then waits for IM.is_refresh to drop and
 * for the event queue to drain. A press that opens a modal dialog blocks inside invokeAndWait, so
 * answer must be started before that press.
 */
package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The instrument maker jobs run through the window: presses on its button panels, rows chosen in
 * its lists, cells typed in its tables, dialogs answered as a user would. Needs a display (Xvfb).
 */
public class InstrumentMakerWindowTest {

    /**
     * Shared by every test; it is set once in start, which is the reason it is static.
     */
    static InstrumentMaker IM;
    /**
     * Relative to the working directory; each export and import test writes its files here.
     */
    static File dir = new File("im-test");

    /** bores of the six slots: rows of L, d1, d2 (mm); the Cyl1 row is the main slide, searched 300..500 */
    static String[][][] BORES = {
        {{"10", "16", "4"}, {"60", "4", "9"}},
        {{"250", "9", "11.5"}},
        {{"400", "11.5", ""}},
        {{"500", "11.5", ""}},
        {{"300", "11.5", ""}},
        {{"300", "11.5", "20"}, {"150", "20", "60"}, {"60", "60", "120"}}};

    @BeforeAll
    static void start() throws Exception {
        // In a headless environment, every test is skipped before any frame is created.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        ClassLoadera.init();
        // The preferences are set before MainFlat is constructed, so the frame is built with them
        // already in place.
        Globala.db.pref.UpdateStatsDebug = true;
        Globala.db.pref.send_stats = false;
        Globala.db.pref.UpdateCheck = false;
        Globala.db.pref.UpdateCheckMakerInstrument = false;
        Globala.db.pref.first_run = false;
        // The frame is built on the event thread and must exist before create_InstrumentMaker
        // runs. That order is needed because IM is read from Globala.mainf afterwards.
        SwingUtilities.invokeAndWait(() -> new MainFlat().setVisible(true));
        InstrumentMaker.create_InstrumentMaker();
        IM = Globala.mainf.IM;
        settle();
        dir.mkdirs();
        // files left by an earlier run would bring the "Overwrite" question
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    @BeforeEach
    void fresh() throws Exception {
        settle();
        // Each test starts with no instruments and no parts. Both menu indexes are set to -1, so
        // no earlier selection carries over.
        Globala.db.Inst = new Instrument[0];
        Globala.db.InstPart = new InstrumentPart[0];
        IM.menu_edit_inst = -1;
        IM.menu_edit_instpart = -1;
        // The same header panel and the same tab are used every time, so each test begins on one
        // screen whatever the previous test left open.
        press(IM.IM_N.jPanel2);
        tab(IM.IM_EIP_W.Tabs, 0);
    }

    @Test
    void instrumentsAddCopyEditDelete() throws Exception {
        // The six parts come from parts(), not from the UI, so the lists below have rows to
        // choose.
        parts();
        press(IM.IM_EI_N.Add);
        choose(IM.InstrumentList, 0);
        Component[] panels = centerPanels();
        InstrumentMaker_EditI_Global_C g = (InstrumentMaker_EditI_Global_C) panels[0];
        InstrumentMaker_EditI_Fingering_C f = (InstrumentMaker_EditI_Fingering_C) panels[1];
        SwingUtilities.invokeAndWait(() -> {
            g.name.setText("Trumpet");
            // setText fires no key events, so the name field's first key listener is called
            // directly. This works only while that listener ignores its event argument.
            g.name.getKeyListeners()[0].keyReleased(null);
            f.Cyl1List.setSelectedIndex(1);
            f.BellList.setSelectedIndex(1);
        });
        // The two wanted frequencies go into column 0 of rows 0 and 1.
        type(f.WantedList, "233.1", 0, 0);
        type(f.WantedList, "349.2", 1, 0);
        SwingUtilities.invokeAndWait(() -> g.AddFingering.doClick());
        settle();
        assertEquals("Trumpet", String.valueOf(IM.InstrumentList.getValueAt(0, 1)));
        assertEquals(2, Globala.db.Inst[0].insf.length);
        // The added fingering's whole bore must equal the bell plus Cyl1 in length, so it holds
        // those two parts and nothing else adds length.
        assertEquals(Globala.db.InstPart[5].body.total_L() + Globala.db.InstPart[2].body.total_L(),
                Globala.db.Inst[0].insf[1].getAllParts().body.total_L());

        // With Trumpet still chosen, Add gives a second instrument of the same name. assertSame
        // shows its fingerings point to the same part objects, not copies.
        press(IM.IM_EI_N.Add);
        assertEquals(2, Globala.db.Inst.length);
        assertEquals("Trumpet", Globala.db.Inst[1].name);
        assertEquals(2, Globala.db.Inst[1].insf.length);
        assertSame(Globala.db.Inst[0].insf[0].Bell, Globala.db.Inst[1].insf[0].Bell);
        assertTrue(Arrays.equals(new double[]{233.1, 349.2}, Globala.db.Inst[1].insf[1].WantedFrequencies));

        choose(IM.InstrumentList, 1);
        // The thread starts before the press, because the delete question is modal and would block
        // press. A null file is harmless, since only the question gets answered.
        answer(null);
        press(IM.IM_EI_N.Delete);
        // Polled rather than asserted at once.
        waitFor(() -> Globala.db.Inst.length == 1);
    }

    @Test
    void instrumentsExportImport() throws Exception {
        trumpet();
        Globala.db.pref.exportInstrumentHash = true;
        File one = new File(dir, "one.csv");
        File all = new File(dir, "all.csv");
        one.delete();
        // no row chosen: export does nothing
        SwingUtilities.invokeAndWait(() -> IM.InstrumentList.clearSelection());
        // No dialog is expected here. The guard is interrupted afterwards so that it cannot answer
        // a later dialog meant for the next answer call.
        Thread guard = answer(one);
        press(IM.IM_EI_N.Export);
        guard.interrupt();
        assertFalse(one.exists());

        choose(IM.InstrumentList, 0);
        answer(one);
        press(IM.IM_EI_N.Export);
        answer(all);
        press(IM.IM_EI_N.ExportAll);
        // The hash file takes the export's name with .csv replaced by .txt: one.csv gives one.txt.
        assertTrue(new File(dir, "one.txt").exists() && new File(dir, "all.txt").exists());

        // Parts are cleared as well, so the import itself must bring back all six parts. The final
        // assertion checks that it does.
        Instrument before = Globala.db.Inst[0];
        Globala.db.Inst = new Instrument[0];
        Globala.db.InstPart = new InstrumentPart[0];
        answer(all);
        press(IM.IM_EI_N.Import);
        assertEquals(1, Globala.db.Inst.length);
        Instrument after = Globala.db.Inst[0];
        // The IDs are compared together with the toString text, so a difference in either one
        // fails the test.
        assertEquals(before.ID + before, after.ID + after);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(before.insf[i].WantedFrequencies, after.insf[i].WantedFrequencies);
            assertSameBore(before.insf[i].getAllParts(), after.insf[i].getAllParts());
        }
        assertEquals(6, Globala.db.InstPart.length);
    }

    @Test
    void exportsToTxtKeepTheirHashApart() throws Exception {
        trumpet();
        Globala.db.pref.exportInstrumentHash = true;
        // names no other test writes, so no "Overwrite" question comes
        File one = new File(dir, "chosen.txt");
        File all = new File(dir, "instruments.txt");
        File parts = new File(dir, "bores.txt");
        choose(IM.InstrumentList, 0);
        answer(one);
        press(IM.IM_EI_N.Export);
        answer(all);
        press(IM.IM_EI_N.ExportAll);
        tab(IM.IM_EIP_W.Tabs, 1);
        answer(parts);
        press(IM.IM_EIP_N.ExportAll);
        // each export keeps its CSV, with its hash beside it
        for (File f : new File[]{one, all, parts}) {
            // The parts export must start with "InstrumentPart"; the two instrument exports must
            // start with "InstrumentFile".
            assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith(f == parts ? "InstrumentPart" : "InstrumentFile"), f.getName());
            // A name already ending in .txt gets ".txt" appended: chosen.txt gives chosen.txt.txt,
            // so the CSV is not overwritten.
            assertTrue(new File(f.getPath() + ".txt").exists(), f.getName());
        }
    }

    @Test
    void partsAddDeleteExportImport() throws Exception {
        // Builds the bell through the UI, leaving one part in the database.
        makePart(5);
        choose(IM.BellList, 0);
        // Add with bell row 0 chosen must produce a second part.
        press(IM.IM_EIP_N.Add);
        assertEquals(2, Globala.db.InstPart.length);
        choose(IM.BellList, 1);
        answer(null);
        press(IM.IM_EIP_N.Delete);
        waitFor(() -> Globala.db.InstPart.length == 1);

        File one = new File(dir, "part.csv");
        File all = new File(dir, "parts.csv");
        choose(IM.BellList, 0);
        answer(one);
        press(IM.IM_EIP_N.Export);
        answer(all);
        press(IM.IM_EIP_N.ExportAll);
        // The single-part export is checked only for its CSV; the all-parts export is checked for
        // its hash file, parts.txt.
        assertTrue(one.exists() && new File(dir, "parts.txt").exists());

        InstrumentPart before = Globala.db.InstPart[0];
        Globala.db.InstPart = new InstrumentPart[0];
        answer(one);
        // Imports the single-part file into an empty part list.
        press(IM.IM_EIP_N.Import);
        assertEquals(1, Globala.db.InstPart.length);
        assertEquals(before.ID + before, Globala.db.InstPart[0].ID + Globala.db.InstPart[0]);
        assertSameBore(before, Globala.db.InstPart[0]);
    }

    @Test
    void boreEditChangesDrawing() throws Exception {
        makePart(5);
        InstrumentMaker_EditIP_C c = IM.IM_EIP_C;
        // A width above 1 means the drawing has been rendered at least once.
        waitFor(() -> c.PNG.imageBuffer.getWidth() > 1);
        int[] before = pixels(c);
        // Row 2, column 2 is d2 of the bell's third segment, changed from "120" to "200". The
        // drawing is then expected to change.
        type(c.InstrumentPartList1, "200", 2, 2);
        settle();
        assertEquals(200.0, Globala.db.InstPart[0].body.I1.I1.d2);
        assertFalse(Arrays.equals(before, pixels(c)));
    }

    @Test
    void transferMatrixResonancesQualityAndMainSlide() throws Exception {
        trumpet();
        press(IM.IM_N.jPanel3);
        tab(IM.IM_OD_W.Tabs, 0);
        choose(IM.OInstrumentList, 0);
        press(IM.IM_ODC_N.jPanel1);
        // is_calc is polled so the resonance results are read only after the calculation ends.
        waitFor(() -> !IM.is_calc);
        settle();
        for (InstrumentFingering f : Globala.db.Inst[0].insf) {
            assertTrue(f.Frequencies_2.length > 3 && f.QualityValue > 0);
        }
        Component[] panels = centerPanels();
        // The displayed quality is rounded to two decimals: 12.3456 becomes round(1234.56) = 1235,
        // then 12.35, shown as "12.35".
        assertEquals(Double.toString(Math.round(Globala.db.Inst[0].QualityValue * 100) / 100.0),
                ((InstrumentMaker_Optim_DiffConfig_Global_C) panels[0]).qual.getText());

        SwingUtilities.invokeAndWait(() -> ((InstrumentMaker_Optim_DiffConfig_Fingering_C) panels[1]).MS.doClick());
        // The pause gives the calculation time to set is_calc. Polling at once could see false
        // before the run starts.
        Thread.sleep(300);
        waitFor(() -> !IM.is_calc);
        InstrumentFingering f = Globala.db.Inst[0].insf[0];
        // 300 and 500 are the range written into the Cyl1 row by parts(), as "300,500".
        assertEquals(300.0, f.MS_L0);
        assertEquals(500.0, f.MS_L1);
        assertTrue(f.MS_Lbest >= 0 && f.QualityMSValue > 0 && f.FrequenciesMS.length > 3);
    }

    @Test
    void calcDiffByTransferMatrix() throws Exception {
        trumpet();
        press(IM.IM_N.jPanel3);
        tab(IM.IM_OD_W.Tabs, 0);
        choose(IM.OInstrumentList, 0);
        // FEM is switched off while tab 1 opens, so Calc1 must be hidden. It is switched back on
        // before the fingering is chosen.
        Globala.db.pref.activate_FEM = false;
        tab(IM.IM_OD_W.Tabs, 1);
        assertFalse(IM.IM_OD_N.Calc1.isVisible());
        Globala.db.pref.activate_FEM = true;
        choose(IM.OFingeringList, 0);
        InstrumentMaker_Optim_Diff_C c = IM.IM_OD_C;
        JTable t = c.InstrumentPartList1;
        int row = -1;
        // Finds the row whose length reads "250.0", the leadpipe. If several rows match, the last
        // one is kept.
        for (int i = 0; i < t.getRowCount(); i++) {
            if ("250.0".equals(String.valueOf(t.getValueAt(i, 0)))) {
                row = i;
            }
        }
        // Lengthening the leadpipe from 250 to 280 must mark the comparison as needing a new
        // calculation.
        type(t, "280", row, 0);
        assertTrue(c.need_calc);
        press(IM.IM_OD_N.Calc);
        Thread.sleep(300);
        waitFor(() -> !c.is_calc);
        assertTrue(c.insfa.Frequencies_2.length > 3);
        // After the calculation, the edited bore (insfa) and the baseline (insfb) must differ at
        // resonance index 1.
        assertNotEquals(c.insfa.Frequencies_2[1], c.insfb.Frequencies_2[1]);
        // List4 row 14, column 2 shows the edited bore's resonance 1 as Double.toString text.
        assertEquals(Double.toString(c.insfa.Frequencies_2[1]), String.valueOf(c.List4.getValueAt(14, 2)));

        // the COMSOL stand-in where the FEM calculation looks for it (README, "Start the application")
        File jar = new File("plugin/OB_Library_Comsol/OB_Library_Comsol.jar");
        // Copies the plugin jar from the build tree into plugin/OB_Library_Comsol, replacing one
        // from an earlier run. The plugins path is given with a trailing slash.
        jar.getParentFile().mkdirs();
        Files.copy(new File("../../stubs/comsol/target/" + jar.getPath()).toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("comsol.plugins", new File("../../stubs/comsol/target/plugins").getCanonicalPath() + "/");
        press(IM.IM_OD_N.Calc1);
        Thread.sleep(300);
        waitFor(() -> !c.is_calc);
        CategoryDataset d = ((CategoryPlot) find(c.NN3, ChartPanel.class).getChart().getPlot()).getDataset();
        // the longer bore's FEM resonance against the baseline's FEM one: negative cents
        double cents = d.getValue(0, 1).doubleValue();
        assertTrue(cents < 0);
        // Cents are 1200 times log2 of the frequency ratio: a ratio of 0.99 gives about -17.4.
        assertEquals(1200 * Math.log(c.insfa.FrequenciesFEM[1] / c.insfb.FrequenciesFEM[1]) / Math.log(2), cents, 1e-9);
    }

    @Test
    void calcDiffThatThrowsFreesTheNextCalculation() throws Exception {
        trumpet();
        press(IM.IM_N.jPanel3);
        tab(IM.IM_OD_W.Tabs, 0);
        choose(IM.OInstrumentList, 0);
        tab(IM.IM_OD_W.Tabs, 1);
        choose(IM.OFingeringList, 0);
        InstrumentMaker_Optim_Diff_C c = IM.IM_OD_C;
        JTable t = c.InstrumentPartList1;
        // every segment's L typed as 0 leaves a bore without segments, which the calculation refuses
        int first = -1;
        // first records the first row holding a Double length; every such row is then set to 0.
        for (int i = 0; i < t.getRowCount(); i++) {
            if (t.getValueAt(i, 0) instanceof Double) {
                first = first < 0 ? i : first;
                type(t, "0", i, 0);
            }
        }
        press(IM.IM_OD_N.Calc);
        Thread.sleep(300);
        // Both flags must drop, so a failed run cannot leave either one set.
        waitFor(() -> !c.is_calc && !IM.is_calc);
        // the first segment typed back is calculated
        type(t, "250", first, 0);
        press(IM.IM_OD_N.Calc);
        Thread.sleep(300);
        waitFor(() -> !c.is_calc);
        assertTrue(c.insfa.Frequencies_2.length > 0);
    }

    /** a part of the slot s made with the part buttons and typed into its bore table, left open */
    static void makePart(int s) throws Exception {
        // Opens the parts tab, then the tab of slot s.
        tab(IM.IM_EIP_W.Tabs, 1);
        tab(IM.IM_EIP_W.PartTabs, s);
        press(IM.IM_EIP_N.Add);
        JTable list = IM.IM_EIP_W.selectedPartList();
        // The part just added is the last row of the slot's list.
        choose(list, list.getRowCount() - 1);
        for (int r = 0; r < BORES[s].length; r++) {
            for (int k = 0; k < 3; k++) {
                // Row r, columns 0 to 2 take L, d1 and d2 from BORES.
                type(IM.IM_EIP_C.InstrumentPartList1, BORES[s][r][k], r, k);
            }
        }
        // Only the Cyl1 slot fills columns 5 and 6, which are Ls and Lt in the CSV header.
        if (s == 2) {
            type(IM.IM_EIP_C.InstrumentPartList1, "300,500", 0, 5);
            type(IM.IM_EIP_C.InstrumentPartList1, "10", 0, 6);
        }
    }

    /** one part per slot, in the database, as read from a part file */
    static InstrumentPart[] parts() {
        String[] types = {"Mouthpiece", "Leadpipe", "Cyl1", "Valves", "Cyl2", "Bell"};
        InstrumentPart[] p = new InstrumentPart[6];
        for (int s = 0; s < 6; s++) {
            // Each part is a CSV text: a header line with the version, the type and the name "P"
            // plus s, then the column names, then one line per bore row. Slot 1, for example, gets
            // the row "250;9;11.5".
            String csv = "InstrumentPart" + InstrumentPart.version + ";" + types[s] + ";P" + s + ";;;;\nL;d1;d2;BezT;BezP;Ls;Lt\n";
            for (String[] r : BORES[s]) {
                csv += r[0] + ";" + r[1] + ";" + r[2] + (s == 2 ? ";;;300,500;10" : "") + "\n";
            }
            p[s] = InstrumentPart.fromCSV(csv);
        }
        // The parts array index equals the slot, which the tests rely on, for example InstPart[5]
        // being the bell.
        Globala.db.InstPart = p;
        return p;
    }

    /** "Trumpet" with two fingerings of the same parts and three wanted frequencies */
    static void trumpet() throws Exception {
        InstrumentPart[] p = parts();
        Instrument in = new Instrument("Trumpet");
        // Both fingerings share the same six part objects.
        in.insf = new InstrumentFingering[]{new InstrumentFingering(), new InstrumentFingering()};
        for (InstrumentFingering f : in.insf) {
            f.Mouthpiece = p[0];
            f.Leadpipe = p[1];
            f.Cyl1 = p[2];
            f.Valves = p[3];
            f.Cyl2 = p[4];
            f.Bell = p[5];
            f.WantedFrequencies = new double[]{233.1, 349.2, 466.2};
            // Every per-frequency array has length 3, the count of wanted frequencies.
            f.FrequenciesCoeff = new double[]{1, 1, 1};
            f.WantedMagnitudes = new double[3];
            f.WantedPhases = new double[3];
            f.WantedMagnitudesPFactors = new double[3];
        }
        Globala.db.Inst = new Instrument[]{in};
        // refresh puts the new instrument into the lists, and settle waits for refresh to finish.
        IM.refresh();
        settle();
    }

    /**
     * A d1 typed equal to the previous d2 is exported empty and read back as -1 ("from previous
     * part"), so bores are compared by their outline, which resolves it.
     */
    static void assertSameBore(InstrumentPart a, InstrumentPart b) {
        assertTrue(Arrays.deepEquals(a.toPolygon(), b.toPolygon()));
    }

    static Component[] centerPanels() {
        // Walks from the centre container's first child, a scroll pane, to the JPanel in its view
        // and returns that panel's children. The casts fail if that nesting changes.
        return ((JPanel) ((JScrollPane) IM.IM_B_C.C.getComponent(0)).getViewport().getView()).getComponents();
    }

    static int[] pixels(InstrumentMaker_EditIP_C c) {
        // Reads every pixel as one array, so any change in the drawing alters the comparison.
        return c.PNG.imageBuffer.getRGB(0, 0, c.PNG.imageBuffer.getWidth(), c.PNG.imageBuffer.getHeight(), null, 0, c.PNG.imageBuffer.getWidth());
    }

    static void press(JComponent c) throws Exception {
        // A single-click press at (5, 5) is delivered straight to the component's mousePressed
        // listeners. invokeAndWait returns only when the handler does, including any modal dialog
        // it opens.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        settle();
    }

    static void choose(JTable t, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The selection is made first, then a release event is sent for listeners that act on
            // mouse release.
            t.changeSelection(row, 1, false, false);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        settle();
    }

    static void tab(javax.swing.JTabbedPane p, int i) throws Exception {
        SwingUtilities.invokeAndWait(() -> p.setSelectedIndex(i));
        settle();
    }

    /** types a value into a cell through the table's editor */
    static void type(JTable t, String v, int r, int c) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The value goes through the table's own editor, so stopCellEditing commits it the way
            // a user's edit would. There is no settle here; callers settle where they need to.
            t.editCellAt(r, c);
            ((JTextField) t.getEditorComponent()).setText(v);
            t.getCellEditor().stopCellEditing();
        });
    }

    /** the refresh thread and the event queue are done */
    static void settle() throws Exception {
        // Two passes: a refresh may be triggered by events handled in the first pass. The 100 ms
        // sleep gives the refresh thread time to raise is_refresh.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(100);
            waitFor(() -> !IM.is_refresh);
            // An empty task on the event thread returns only after everything queued before it has
            // run.
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** up to 180 s: the FEM calculation runs the COMSOL stand-in as a separate java process */
    static void waitFor(BooleanSupplier b) throws Exception {
        // 3600 polls of 50 ms make up to 180 s. The final assertion fails the test if the
        // condition never became true.
        for (int i = 0; i < 3600 && !b.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(b.getAsBoolean());
    }

    /** answers the next dialog: a file chooser gets the file, a question gets yes */
    static Thread answer(File f) {
        Thread th = new Thread(() -> {
            // The thread looks up to 300 times at 100 ms intervals, about 30 s, and then gives up
            // without answering.
            for (int k = 0; k < 300; k++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JFileChooser fc = find((Container) w, JFileChooser.class);
                        JOptionPane op = find((Container) w, JOptionPane.class);
                        // a dialog counts as showing from the start of show(), which posts the event that resets the
                        // pane's value only before it leaves the tree lock; an answer given earlier is lost
                        synchronized (w.getTreeLock()) { }
                        // The answer is applied on the event thread, because Swing components are
                        // touched only there.
                        SwingUtilities.invokeLater(() -> {
                            if (fc != null) {
                                fc.setSelectedFile(f);
                                fc.approveSelection();
                            } else if (op != null) {
                                op.setValue(JOptionPane.YES_OPTION);
                            }
                        });
                        // Each thread answers exactly one dialog and then ends.
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without answering, which the export guard
                    // relies on.
                    return;
                }
            }
        });
        th.start();
        return th;
    }

    static <T> T find(Container c, Class<T> cl) {
        // The search is depth first in component order and returns the first match, or null if
        // nothing matches.
        for (Component x : c.getComponents()) {
            if (cl.isInstance(x)) {
                return cl.cast(x);
            }
            if (x instanceof Container) {
                T t = find((Container) x, cl);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
