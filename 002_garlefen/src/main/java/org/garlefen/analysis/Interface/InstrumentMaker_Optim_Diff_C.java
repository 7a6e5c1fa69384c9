/*
 * A Swing panel that lets one fingering of a stored instrument be reshaped and then compares the
 * reshaped version's acoustic results with the unchanged fingering. The geometry is edited in one
 * of two ways: as rows of segment values in a table, which instrumentFromTable parses, or by
 * picking parts from the global part database in combo boxes, which refreshTune2 assembles. Every
 * listener calls refresh. It rebuilds the edited geometry for the selected tab, sets need_calc
 * when that geometry differs from its start snapshot, and redraws the outline and the area and
 * volume labels. CalcDiff calculates the edited geometry on a worker thread into insfa, calculates
 * the baseline insfb once per method, and then refresh_Values draws the change graphs and fills
 * the Results table. The loaded and is_calc flags gate these calls.
 */
package org.garlefen.analysis.Interface;

import java.awt.Graphics;

import javax.swing.BoxLayout;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.RessourcesFiles;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculator;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorCOMSOL;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.garlefen.lib.InstrumentMaker.InstrumentPartList;
import org.garlefen.lib.sound.WrapperAudio;

public class InstrumentMaker_Optim_Diff_C extends javax.swing.JPanel {

    /**
     * Index into ClassLoadera.g.db.Inst; together with fingering it selects the stored fingering
     * that every copy in the constructor starts from. load() returns at once when either index is
     * negative.
     */
    public int instrument = 0;
    /**
     * Index into the chosen instrument's insf array.
     */
    public int fingering = 0;

    /**
     * The stored fingering's combined parts. It is passed to the drawing panel as PNG.ip, supplies
     * the rows written into the table by load(), and is the source of area1 and volume1.
     */
    public InstrumentPart ip;
    /**
     * Geometry parsed from the table. refreshTune replaces it on every refresh while the Table tab
     * is selected, and CalcDiff calculates it when that tab is selected.
     */
    public InstrumentPart ip_table;
    /**
     * Geometry built from the combo-box selections by refreshTune2, and calculated by CalcDiff
     * when the Parts tab is selected.
     */
    public InstrumentPart ip_fing;

    /**
     * First non-null parse of the table, written by the thread started in load(). While it is
     * still null, refreshTune leaves need_calc as it was.
     */
    public InstrumentPart ip_table_start;
    /**
     * The parts of insf as loaded. refreshTune2 compares each new ip_fing against it.
     */
    public InstrumentPart ip_fing_start;

    /**
     * Working fingering. load() reads its name and parts into the form, and refreshTune2 replaces
     * it with a copy of insfb that carries the selected parts.
     */
    public InstrumentFingering insf;
    /**
     * Baseline whose result rows are subtracted in the Change graphs and in the Changes block of
     * the Results table.
     */
    public InstrumentFingering insfb;
    /**
     * Holds the results of the edited geometry. The constructor clears all its parts, and CalcDiff
     * installs the whole edited geometry as its only part before each calculation.
     */
    public InstrumentFingering insfa;

    /**
     * Stays false until the constructor has finished. refresh, refreshTune, refreshTune2 and
     * CalcDiff return early until then, so the events fired while the combos and the table are
     * being filled change nothing.
     */
    public boolean loaded = false;
    public InstrumentMaker_PNG PNG;

    public boolean go_calc = false;
    public boolean go_calcFEM = false;

    /**
     * True when the edited geometry no longer equals its start snapshot. refreshPaint uses it to
     * choose the state of the two calculate buttons.
     */
    public boolean need_calc = false;
    /**
     * True while a CalcDiff worker is running. refreshPaint leaves the buttons alone during that
     * time.
     */
    public boolean is_calc = false;
    public boolean btn_1 = false;

    /**
     * Bezier area and volume of the stored body, used as denominators of the percentage labels.
     * Both stay 0 when the stored parts have no body.
     */
    public double area1 = 0;
    public double volume1 = 0;

    /**
     * Builds the components first, so that the fields used by load() exist. It then prepares the
     * fingering copies, drops the FEM views when FEM is off, installs the drawing panel and loads
     * the form. The loaded flag is set last.
     */
    public InstrumentMaker_Optim_Diff_C(int instrument, int fingering) {

        initComponents();

        this.instrument = instrument;
        this.fingering = fingering;

        // Result of getAllParts on the stored fingering, kept as the reference geometry.
        ip = ClassLoadera.g.db.Inst[instrument].insf[fingering].getAllParts();
        // insf and insfb start as copy() of the stored fingering. insfb becomes the baseline:
        // resetMS and the empty ID mark it as not yet calculated, and CalcDiff computes it once
        // for each method.
        insf = ClassLoadera.g.db.Inst[instrument].insf[fingering].copy();
        insfb = ClassLoadera.g.db.Inst[instrument].insf[fingering].copy();
        insfb.resetMS();
        insfb.ID = "";
        // insfa is a reset copy whose Leadpipe to Bell slots are null and whose Mouthpiece is an
        // empty part. Each calculation therefore runs over the single part that CalcDiff puts into
        // Mouthpiece.
        insfa = ClassLoadera.g.db.Inst[instrument].insf[fingering].copy();
        insfa.reset();
        insfa.Mouthpiece = new InstrumentPart();
        insfa.Leadpipe = null;
        insfa.Cyl1 = null;
        insfa.Valves = null;
        insfa.Cyl2 = null;
        insfa.Bell = null;

        // Both edited geometries start as copies of the reference, so refreshPaint has a second
        // outline before the first refresh. load() replaces ip_fing shortly after.
        ip_table = ip.copy();
        ip_fing = ip.copy();

        // Without a body the area and volume stay 0.
        if (ip.body != null) {
            area1 = ip.body.AreaBezier();
            volume1 = ip.body.VolumeBezier();
        }

        // With FEM disabled in the preferences, the FEM graph panels are hidden and their tabs are
        // removed.
        if (!ClassLoadera.g.db.pref.activate_FEM) {
            jPanel4.setVisible(false);
            jPanel5.setVisible(false);
            jPanel9.setVisible(false);
            jPanel10.setVisible(false);

            // drop the four FEM tabs
            jTabbedPane2.remove(4);
            // Index 4 is used every time because each removal shifts the later tabs left.
            // initComponents adds Tuning, Magnitude, Phase and PFactor at 0 to 3, the four FEM
            // tabs at 4 to 7, and Results at 8. After four removals at index 4, Results sits at
            // index 4.
            jTabbedPane2.remove(4);
            jTabbedPane2.remove(4);
            jTabbedPane2.remove(4);
        }

        // NC is emptied and given a vertical BoxLayout in place of the placeholder GroupLayout
        // from initComponents, so the drawing panel fills it.
        PNG = new InstrumentMaker_PNG();
        NC.removeAll();
        NC.setLayout(new BoxLayout(NC, BoxLayout.PAGE_AXIS));
        NC.add(PNG);

        NC.doLayout();

        // Refreshing the drawing and toggling the visibility of the container and then of the
        // panel makes Swing lay out and paint NC with its new child.
        PNG.refresh();
        NC.setVisible(false);
        NC.setVisible(true);
        PNG.refresh();
        PNG.setVisible(false);
        PNG.setVisible(true);

        // load() fills the combos, the table and the Results view while loaded is still false, so
        // the listener calls it triggers do nothing.
        load();

        refresh();

        // From here on, listener events and CalcDiff act.
        loaded = true;
    }

    /**
     * Sets the drawing's reference outline to ip and its second outline to the edited geometry of
     * the selected tab, or to null when that geometry has no body. It also updates the percentage
     * and length labels and the calculate buttons.
     */
    public void refreshPaint() {

        if (PNG != null) {
            PNG.ip = this.ip;
            PNG.ip2 = null;

            if (jTabbedPane1.getSelectedIndex() == 0) {
                if (ip_table != null && ip_table.body != null) {

                    PNG.ip2 = ip_table;

                    double area2 = ip_table.body.AreaBezier();
                    double volume2 = ip_table.body.VolumeBezier();

                    // Percent change against the reference. For example, area1 = 200 and area2 =
                    // 210 give (210 / 200 − 1) × 100 = 5.0000%.
                    area.setText(String.format("%.4f", (((area2 / this.area1) - 1) * 100.0)) + "%");
                    volume.setText(String.format("%.4f", (((volume2 / this.volume1) - 1) * 100.0)) + "%");
                    // Total length of the edited body, shown with two decimals.
                    Ltotal.setText(String.format("%.2f", (ip_table.body.total_L())));

                }
            }
            else {
                // Same labels for the geometry assembled from the Parts tab.
                if (ip_fing != null && ip_fing.body != null) {

                    PNG.ip2 = ip_fing;

                    double area2 = ip_fing.body.AreaBezier();
                    double volume2 = ip_fing.body.VolumeBezier();

                    area.setText(String.format("%.4f", ((area2 / this.area1) - 1) * 100.0) + "%");
                    volume.setText(String.format("%.4f", ((volume2 / this.volume1) - 1) * 100.0) + "%");
                    Ltotal.setText(String.format("%.2f", (ip_fing.body.total_L())));

                }
            }

            PNG.refresh();
        }

        // The buttons are skipped during a calculation, so the state 6 that CalcDiff set stays
        // visible. Otherwise both buttons get state 3 when need_calc is true and state 1 when it
        // is false.
        if (!is_calc) {
            if (need_calc) {
                Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc, 3);
                Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc1, 3);
            } else {
                Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc, 1);
                Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc1, 1);
            }
        }
    }

    /**
     * Every repaint also runs refreshPaint, so the labels and the buttons follow the current
     * geometry even without a listener event.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        refreshPaint();

    }

    /**
     * Fills the form from insf and ip. Each combo gets "None" plus the database parts of its type,
     * and the current parts are selected. The table is filled with ip's segment list, and a
     * background thread takes the table's start snapshot.
     */
    public void load() {

        if (instrument < 0 || fingering < 0) {
            return;
        }

        // btn_1 is reset each time the form is reloaded.
        btn_1 = false;

        name.setText(insf.name);

        // The combos are cleared first so that a reload does not duplicate entries.
        MouthpieceList.removeAllItems();
        LeadpipeList.removeAllItems();
        Cyl1List.removeAllItems();
        ValvesList.removeAllItems();
        Cyl2List.removeAllItems();
        BellList.removeAllItems();

        // "None" comes first. It represents an empty slot and keeps getSelectedItem non-null in
        // the checks below.
        MouthpieceList.addItem("None");
        LeadpipeList.addItem("None");
        Cyl1List.addItem("None");
        ValvesList.addItem("None");
        Cyl2List.addItem("None");
        BellList.addItem("None");

        // Each database part goes into the combo whose type matches its type string exactly. A
        // part of any other type appears in no combo.
        for (int i = 0; i < ClassLoadera.g.db.InstPart.length; i++) {

            String st = ClassLoadera.g.db.InstPart[i].toString();

            if (ClassLoadera.g.db.InstPart[i].type.equals("Mouthpiece")) {
                MouthpieceList.addItem(st);
            }

            if (ClassLoadera.g.db.InstPart[i].type.equals("Leadpipe")) {
                LeadpipeList.addItem(st);
            }

            if (ClassLoadera.g.db.InstPart[i].type.equals("Cyl1")) {
                Cyl1List.addItem(st);
            }

            if (ClassLoadera.g.db.InstPart[i].type.equals("Valves")) {
                ValvesList.addItem(st);
            }

            if (ClassLoadera.g.db.InstPart[i].type.equals("Cyl2")) {
                Cyl2List.addItem(st);
            }

            if (ClassLoadera.g.db.InstPart[i].type.equals("Bell")) {
                BellList.addItem(st);
            }
        }

        // For a combo that is not editable, setSelectedItem on text that is not in the list leaves
        // the selection unchanged. The comparison then fails, and the part's text is appended and
        // selected, so a part missing from the database is still shown.
        if (insf.Mouthpiece != null) {
            String st = insf.Mouthpiece.toString();

            MouthpieceList.setSelectedItem(st);
            if (!MouthpieceList.getSelectedItem().equals(st)) {
                MouthpieceList.addItem(st);
                MouthpieceList.setSelectedItem(st);
            }
        } else {
            MouthpieceList.setSelectedItem("None");
        }

        if (insf.Leadpipe != null) {
            String st = insf.Leadpipe.toString();

            LeadpipeList.setSelectedItem(st);
            if (!LeadpipeList.getSelectedItem().equals(st)) {
                LeadpipeList.addItem(st);
                LeadpipeList.setSelectedItem(st);
            }
        } else {
            LeadpipeList.setSelectedItem("None");
        }

        if (insf.Cyl1 != null) {
            String st = insf.Cyl1.toString();

            Cyl1List.setSelectedItem(st);
            if (!Cyl1List.getSelectedItem().equals(st)) {
                Cyl1List.addItem(st);
                Cyl1List.setSelectedItem(st);
            }
        } else {
            Cyl1List.setSelectedItem("None");
        }

        if (insf.Valves != null) {
            String st = insf.Valves.toString();

            ValvesList.setSelectedItem(st);
            if (!ValvesList.getSelectedItem().equals(st)) {
                ValvesList.addItem(st);
                ValvesList.setSelectedItem(st);
            }
        } else {
            ValvesList.setSelectedItem("None");
        }

        if (insf.Cyl2 != null) {
            String st = insf.Cyl2.toString();

            Cyl2List.setSelectedItem(st);
            if (!Cyl2List.getSelectedItem().equals(st)) {
                Cyl2List.addItem(st);
                Cyl2List.setSelectedItem(st);
            }
        } else {
            Cyl2List.setSelectedItem("None");
        }

        if (insf.Bell != null) {
            String st = insf.Bell.toString();

            BellList.setSelectedItem(st);
            if (!BellList.getSelectedItem().equals(st)) {
                BellList.addItem(st);
                BellList.setSelectedItem(st);
            }
        } else {
            BellList.setSelectedItem("None");
        }

        // ip_fing is rebuilt from insf, and ip_fing_start refers to that same object. refreshTune2
        // later assigns a new object to ip_fing, so the start value stays as loaded.
        this.ip_fing = insf.getAllParts();
        this.ip_fing_start = this.ip_fing;

        String[] s;
        int i, k;

        int nb = 0;
        // ip.body is a linked list of segments reached through I1. nb is its node count, or 0
        // without a body.
        InstrumentPartList ipl = this.ip.body;
        if (ipl != null) {
            nb = this.ip.body.number();
        }

        DefaultTableModel model2 = (DefaultTableModel) InstrumentPartList1.getModel();

        // Removing row 0 once per existing row empties the model.
        int rcnt2 = model2.getRowCount();
        for (i = 0; i < rcnt2; i++) {
            model2.removeRow(0);
        }

        InstrumentPartList ipl2 = ipl;
        for (i = 0; i < nb; i++) {

            // A node with a name starts a new part. The name is split on ";" and its first six
            // fields go into a header row. A name with fewer than six fields throws
            // ArrayIndexOutOfBoundsException here.
            if (ipl2.name != null && ipl2.name.length() > 0) {
                s = ipl2.name.split(";");

                // Every part after the first is preceded by three blank separator rows.
                // instrumentFromTable drops these rows because their first cell is empty.
                if (i != 0) {
                    for (k = 0; k < 3; k++) {
                        model2.addRow(new Object[]{null, null, null, null, null, "", null, "", null, "", null});
                    }
                }

                // The header row begins with "InstrumentPart", so instrumentFromTable keeps it.
                // Fields s[4] and s[5] land in the two zero-width columns and survive the round
                // trip.
                model2.addRow(new Object[]{"InstrumentPart", s[0], s[1], s[2], s[3], s[4], s[5]});
            }

            // The segment row itself. An L, d1 or d2 of −1, or a Bezier type or point count of 0,
            // is shown as an empty cell. instrumentFromTable reads such a cell back as an empty
            // string.
            model2.addRow(new Object[]{(ipl2.L == -1) ? null : ipl2.L,
                (ipl2.d1 == -1) ? null : ipl2.d1,
                (ipl2.d2 == -1) ? null : ipl2.d2,
                (ipl2.BezierType == 0) ? null : ipl2.BezierType,
                (ipl2.BezierPoints == 0) ? null : ipl2.BezierPoints});
            ipl2 = ipl2.I1;
        }

        // Twenty spare blank rows let new segments be typed in. They are ignored on parsing until
        // their first cell gets a value other than "0".
        for (k = 0; k < 20; k++) {
            model2.addRow(new Object[]{null, null, null, null, null, "", null, "", null, "", null});
        }

        // keep reading the table until a starting snapshot is available
        Thread nTh = new Thread(new Runnable() {
            @Override
            public void run() {

                // Each attempt also sets ip_table, and then waits 500 ms. The loop ends as soon as
                // a parse returns non-null, and that parse becomes the snapshot that refreshTune
                // compares against.
                while (ip_table_start == null) {

                    ip_table = instrumentFromTable();
                    ip_table_start = ip_table;

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });
        nTh.start();

        // The graphs and the Results table are drawn from insfa and insfb as they stand, before
        // any calculation.
        refresh_Values();
    }

    /**
     * method selects the ImpedanceCalculator through the instrument maker's
     * getImpedanceCalculator, and it is the character appended to insfb.ID. The work runs on a new
     * thread, and nothing runs before loaded is set.
     */
    public void CalcDiff(final int method) {

        if (!loaded) {
            return;
        }

        Thread nTh = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only one calculation runs at a time: a call made while is_calc is true does
                // nothing.
                if (!is_calc) {

                    // The panel flag and the instrument maker's flag are both set for the length
                    // of the calculation, together with the status text and the logo animation.
                    is_calc = true;

                    ClassLoadera.g.mainf.IM.is_calc = true;

                    ClassLoadera.g.mainf.statut_text("Please wait ...");
                    ClassLoadera.g.mainf.logo_start();

                    // Method 0 puts the Calc1 button into state 6, and method 1 puts the Calc
                    // button into state 6.
                    if (method == 0) {
                        Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc1, 6);
                    }
                    if (method == 1) {
                        Image_Util.QButton(ClassLoadera.g.mainf.IM.IM_OD_N.Calc, 6);
                    }

                    ImpedanceCalculator ic = ClassLoadera.g.mainf.IM.getImpedanceCalculator(method);

                    // The geometry comes from the selected tab. With the Table tab selected, the
                    // table is parsed first if no parse exists yet.
                    InstrumentPart ip = ip_fing;
                    if (jTabbedPane1.getSelectedIndex() == 0) {
                        if (ip_table == null) {
                            ip_table = instrumentFromTable();
                        }
                        ip = ip_table;
                    }

                    // The whole edited geometry is calculated as insfa's single part, because the
                    // constructor cleared its other slots.
                    insfa.Mouthpiece = ip;
                    try {
                        // calcQuality runs after calc, so the qualities that refresh_graph reads
                        // come from the new results.
                        insfa.calc(ic);
                        insfa.calcQuality();

                        // The baseline's ID lists the methods it has been calculated with. Each
                        // method calculates it once, on its first successful run, so a method's
                        // change is always compared against the baseline's rows of that same
                        // method.
                        if (!insfb.ID.contains(Integer.toString(method))) {
                            insfb.calc(ic);
                            insfb.ID += method;
                        }
                    } catch (RuntimeException e) {
                        // A calculation that throws frees the panel and the instrument maker
                        // again, so the next calculation runs.
                        e.printStackTrace();
                        ClassLoadera.g.mainf.IM.is_calc = false;
                        ClassLoadera.g.mainf.statut_text(" Error !");
                        ClassLoadera.g.mainf.logo_stop();
                        is_calc = false;
                        refresh();
                        return;
                    }

                    // The views are refilled with the new insfa and the possibly new insfb before
                    // the flags are cleared.
                    refresh_Values();

                    ClassLoadera.g.mainf.IM.is_calc = false;

                    ClassLoadera.g.mainf.statut_text("");
                    ClassLoadera.g.mainf.logo_stop();

                    // The done sound plays at 0.5 when the calculator is exactly
                    // ImpedanceCalculatorCOMSOL and at 0.25 otherwise. A subclass does not match
                    // the equals test.
                    if (ic.getClass().equals(ImpedanceCalculatorCOMSOL.class)) {
                        WrapperAudio.PlayFlac(RessourcesFiles.ResSoundsPath() + RessourcesFiles.Sound_Done, 0.5, 0.1);
                    } else {
                        WrapperAudio.PlayFlac(RessourcesFiles.ResSoundsPath() + RessourcesFiles.Sound_Done, 0.25, 0.1);
                    }

                    // is_calc is cleared before refresh, so that refresh's call to refreshPaint
                    // can set the buttons again according to need_calc.
                    is_calc = false;

                    refresh();
                }

            }
        });

        nTh.start();
    }

    /**
     * Draws the transfer-matrix tabs from the rows of getFMPQAV, and the FEM tabs from the FEM
     * rows, each against the baseline's rows of the same method.
     */
    public void refresh_graph() {
        // The four panel pairs are the Tuning, Magnitude, Phase and PFactor tabs. Within each
        // pair, the first panel takes the Change graph and the second the Distance graph.
        refresh_graph(insfa.getFMPQAV(), insfb.getFMPQAV(), insfa.getQualities(), NN1, NN9, NN2, NN10, NN5, NN11, NN6, NN12);

        // The FEM results are packed in the row layout that refresh_graph reads from getFMPQAV:
        // frequencies, magnitudes, phases and PFactors, then area and volume as rows of one
        // element.
        double fem[][] = {insfa.FrequenciesFEM, insfa.MagnitudesFEM, insfa.PhasesFEM, insfa.MagnitudesPFactorsFEM, {insfa.Area}, {insfa.Volume}};
        double femb[][] = {insfb.FrequenciesFEM, insfb.MagnitudesFEM, insfb.PhasesFEM, insfb.MagnitudesPFactorsFEM, {insfb.Area}, {insfb.Volume}};
        // Only the errors of the FEM rows (entries 1 to 4) are shown, so no global weights are
        // needed.
        refresh_graph(fem, femb, insfa.calcQuality(fem, insfa.getWantedFMPQAV(), insfa.getCoeff(), new double[6]), NN3, NN13, NN4, NN14, NN7, NN15, NN8, NN16);
    }

    /**
     * Draws, for each quantity, the change of ret against the baseline rows reta in the left panel
     * and the distance to the wanted values in the right panel of each pair of nn (cents,
     * magnitude, phase, PFactor). q holds the global values in getQualities order.
     */
    public void refresh_graph(double ret[][], double reta[][], double q[], javax.swing.JPanel... nn) {

        double re[][];
        int i, j;

        // re compares the results with the wanted values, and retb compares them with the baseline
        // rows passed in as reta.
        re = InstrumentFingering.getDiffFCMPQAV(ret, insfa.getWantedFMPQAV());

        double retb[][] = InstrumentFingering.getDiffFCMPQAV(ret, reta);

        double ret1[][] = new double[4][FastMath.min(ret[0].length, ClassLoadera.g.db.pref.number_max_of_resonance)];
        // The widths are capped at the resonance limit in the preferences. For example, 10
        // resonances with a limit of 8 give 8 columns, and 3 resonances give 3.
        double retb1[][] = new double[7][FastMath.min(retb[0].length, ClassLoadera.g.db.pref.number_max_of_resonance)];

        for (i = 0; i < ret1.length; i++) {
            for (j = 0; j < ret1[i].length; j++) {
                if (i < ret.length && j < ret[i].length) {
                    ret1[i][j] = ret[i][j];
                } else {
                    ret1[i][j] = 0.0;
                }
            }
        }

        // retb1 always has seven rows. Rows or columns missing from retb are filled with 0.0, so
        // the graph calls below never index past a short difference array.
        for (i = 0; i < retb1.length; i++) {
            for (j = 0; j < retb1[i].length; j++) {
                if (i < retb.length && j < retb[i].length) {
                    retb1[i][j] = retb[i][j];
                } else {
                    retb1[i][j] = 0.0;
                }
            }
        }

        // retb rows 0, 2, 3 and 4 are cents, magnitude, phase and PFactor, matching rows 1, 3, 4
        // and 5 of the Results table. Titles round to two decimals: 3.14159 gives round(314.159) =
        // 314, shown as 3.14. Both titles of a pair show the global value from q.
        InstrumentMaker.refresh_Graph(nn[0], retb1[0], "Change (Cents): " + Double.toString((FastMath.round(q[1] * 100.0) / 100.0)), true);
        // The distance graphs use re at its full width, and only the change graphs are capped.
        InstrumentMaker.refresh_Graph(nn[1], re[0], "Distance (Cents): " + Double.toString((FastMath.round(q[1] * 100.0) / 100.0)), true);

        InstrumentMaker.refresh_Graph(nn[2], retb1[2], "Change (dB): " + Double.toString((FastMath.round(q[2] * 100.0) / 100.0)), false);
        InstrumentMaker.refresh_Graph(nn[3], re[2], "Distance (dB): " + Double.toString((FastMath.round(q[2] * 100.0) / 100.0)), false);

        InstrumentMaker.refresh_Graph(nn[4], retb1[3], "Change (deg): " + Double.toString((FastMath.round(q[3] * 100.0) / 100.0)), false);
        InstrumentMaker.refresh_Graph(nn[5], re[3], "Distance (deg): " + Double.toString((FastMath.round(q[3] * 100.0) / 100.0)), false);

        InstrumentMaker.refresh_Graph(nn[6], retb1[4], "Change (5c): " + Double.toString((FastMath.round(q[4] * 100.0) / 100.0)), false);
        InstrumentMaker.refresh_Graph(nn[7], re[4], "Distance (5c): " + Double.toString((FastMath.round(q[4] * 100.0) / 100.0)), false);

    }

    /**
     * Builds a new model on every call, with a "Resonance" label column, numbered resonance
     * columns and 24 labelled rows, and fills it from insfa and insfb.
     */
    public void refresh_table() {

        DefaultTableModel tableModel2 = null;

        if (tableModel2 == null) {

            tableModel2 = new DefaultTableModel(
                    new String[]{
                "Resonance"},
                    0);

            // At least six numbered columns are created, because row 23 writes six values into
            // columns 1 to 6. For example, a limit of 4 still gives 1 + 6 = 7 columns.
            for (int i = 0; i < FastMath.max(6, ClassLoadera.g.db.pref.number_max_of_resonance); i++) {
                tableModel2.addColumn(Integer.toString(i + 1));
            }

            // Row indices: 0 is the Changes header, 1 to 5 the changes, 7 the Wanted header, 8 to
            // 12 the differences to wanted values, 14 to 17 the values, 19 to 21 the note, octave
            // and cents, and 23 the area and volume line.
            tableModel2.addRow(new String[]{"Changes"});
            tableModel2.addRow(new String[]{"Freq. Difference (Cents)"});
            tableModel2.addRow(new String[]{"Freq. Difference (Hz)"});
            tableModel2.addRow(new String[]{"Magn. Difference"});
            tableModel2.addRow(new String[]{"Phases Difference"});
            tableModel2.addRow(new String[]{"PFactor Difference"});
            tableModel2.addRow(new String[]{""});
            tableModel2.addRow(new String[]{"Wanted value differences"});
            tableModel2.addRow(new String[]{"Freq. Difference (Cents)"});
            tableModel2.addRow(new String[]{"Freq. Difference (Hz)"});
            tableModel2.addRow(new String[]{"Magn. Difference"});
            tableModel2.addRow(new String[]{"Phases Difference"});
            tableModel2.addRow(new String[]{"PFactor Difference"});
            tableModel2.addRow(new String[]{""});
            tableModel2.addRow(new String[]{"Frequencies (Hz)"});
            tableModel2.addRow(new String[]{"Magnitudes (dB)"});
            tableModel2.addRow(new String[]{"Phases (deg)"});
            tableModel2.addRow(new String[]{"PFactor (5c)"});
            tableModel2.addRow(new String[]{""});
            tableModel2.addRow(new String[]{"Note"});
            tableModel2.addRow(new String[]{"Octave"});
            tableModel2.addRow(new String[]{"Cents"});
            tableModel2.addRow(new String[]{""});
            tableModel2.addRow(new String[]{"Area, Volume, Change Area,Change Volume, Diff Area, Diff Volume"});

        }

        // The new model replaces the old one, so cells that are not written below stay empty.
        List4.setModel(tableModel2);

        int i, origine;

        // getFMPQAVNotes receives pref.a3. Rows 4 and 5 of re are read as area and volume, and
        // rows 6 to 8 fill the Note, Octave and Cents rows.
        String re[][] = insfa.getFMPQAVNotes(ClassLoadera.g.db.pref.a3);
        double re_diff[][] = insfa.getDiffsFMPQAVWanted();

        double ret[][] = insfa.getFMPQAV();
        double reta[][] = insfb.getFMPQAV();
        // Changes against the baseline. Rows 5 and 6 hold the change of area and volume, and
        // re_diff holds the same pair measured against the wanted values.
        double retb[][] = InstrumentFingering.getDiffFCMPQAV(ret, reta);

        List4.setColumnSelectionAllowed(true);

        // Row 23 gets six values: the area and volume, their change against the baseline, and
        // their difference to the wanted values.
        List4.getModel().setValueAt(re[4][0], 23, 1);
        List4.getModel().setValueAt(re[5][0], 23, 2);
        List4.getModel().setValueAt(retb[5][0], 23, 3);
        List4.getModel().setValueAt(retb[6][0], 23, 4);
        List4.getModel().setValueAt(re_diff[5][0], 23, 5);
        List4.getModel().setValueAt(re_diff[6][0], 23, 6);


        String st = "";
        // Resonance i goes into column i + 1. A column is filled only when all three sources have
        // an entry i, so a resonance that one of them lacks stays empty.
        for (i = 0; i < tableModel2.getColumnCount() - 1; i++) {

            origine = 0;

            if (re[0] != null && re[0].length > 0 && re[0].length > i
                    && re_diff[0] != null && re_diff[0].length > 0 && re_diff[0].length > i
                    && retb[0] != null && retb[0].length > 0 && retb[0].length > i) {

                //Notes
                origine = 14;
                // Rows 14 to 17 take re rows 0 to 3. Rows 19 to 21, at origine + 5 to 7, take re
                // rows 6 to 8, which skips the blank row 18.
                List4.getModel().setValueAt(re[0][i], origine + 0, i + 1);
                List4.getModel().setValueAt(re[1][i], origine + 1, i + 1);
                List4.getModel().setValueAt(re[2][i], origine + 2, i + 1);
                List4.getModel().setValueAt(re[3][i], origine + 3, i + 1);
                List4.getModel().setValueAt(re[6][i], origine + 5, i + 1);
                List4.getModel().setValueAt(re[7][i], origine + 6, i + 1);
                List4.getModel().setValueAt(re[8][i], origine + 7, i + 1);

                //Differences all
                origine = 1;
                // Double.toString gives "0.0" only for positive zero, which is blanked so that an
                // unchanged resonance shows as empty. A negative zero gives "-0.0" and is still
                // shown.
                st = Double.toString(retb[0][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 0, i + 1);
                st = Double.toString(retb[1][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 1, i + 1);
                st = Double.toString(retb[2][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 2, i + 1);
                st = Double.toString(retb[3][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 3, i + 1);
                st = Double.toString(retb[4][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 4, i + 1);

                //Differences to wanted
                origine = 8;
                // The same blanking applies to the differences to the wanted values, written to
                // rows 8 to 12.
                st = Double.toString(re_diff[0][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 0, i + 1);
                st = Double.toString(re_diff[1][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 1, i + 1);
                st = Double.toString(re_diff[2][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 2, i + 1);
                st = Double.toString(re_diff[3][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 3, i + 1);
                st = Double.toString(re_diff[4][i]);
                if (st.equals("0.0")) {
                    st = "";
                }
                List4.getModel().setValueAt(st, origine + 4, i + 1);

            }
        }

    }

    /**
     * Graphs first, then the table. Both read insfa and insfb as they are at the time of the call.
     */
    public void refresh_Values() {
        refresh_graph();
        refresh_table();
    }

    /**
     * Called by every listener. It rebuilds the geometry of the selected tab, which also updates
     * need_calc, and then redraws.
     */
    public void refresh() {
        if (!loaded) {
            return;
        }

        if (jTabbedPane1.getSelectedIndex() == 0) {
            refreshTune();
        } else {
            refreshTune2();
        }

        refreshPaint();
        revalidate();
        repaint();
    }

    /**
     * Parses the table again on every call. need_calc changes only when both the parse and the
     * start snapshot exist. Otherwise it keeps its previous value.
     */
    public void refreshTune() {
        if (!loaded) {
            return;
        }

        ip_table = instrumentFromTable();
        if (ip_table != null && ip_table.body != null && ip_table_start != null) {
            // The decision uses the body's equal method, so only a change to the segment list
            // counts.
            if (!ip_table.body.equal(ip_table_start.body)) {
                need_calc = true;
            } else {
                need_calc = false;
            }
        }

    }

    /**
     * Rebuilds insf from a copy of the baseline with all part slots cleared, then fills each slot
     * with a database part whose text equals that combo's selection.
     */
    public void refreshTune2() {
        if (!loaded) {
            return;
        }

        insf = insfb.copy();
        insf.Mouthpiece = null;
        insf.Leadpipe = null;
        insf.Cyl1 = null;
        insf.Valves = null;
        insf.Cyl2 = null;
        insf.Bell = null;

        // When several database parts share the selected text, the last one in the array wins. A
        // slot stays null when its text matches no database part, which covers "None" and entries
        // that load() appended for parts absent from the database.
        for (int i = 0; i < ClassLoadera.g.db.InstPart.length; i++) {

            if (ClassLoadera.g.db.InstPart[i].toString().equals(MouthpieceList.getSelectedItem())) {
                insf.Mouthpiece = ClassLoadera.g.db.InstPart[i];
            }

            if (ClassLoadera.g.db.InstPart[i].toString().equals(LeadpipeList.getSelectedItem())) {
                insf.Leadpipe = ClassLoadera.g.db.InstPart[i];
            }

            if (ClassLoadera.g.db.InstPart[i].toString().equals(Cyl1List.getSelectedItem())) {
                insf.Cyl1 = ClassLoadera.g.db.InstPart[i];
            }

            if (ClassLoadera.g.db.InstPart[i].toString().equals(ValvesList.getSelectedItem())) {
                insf.Valves = ClassLoadera.g.db.InstPart[i];
            }

            if (ClassLoadera.g.db.InstPart[i].toString().equals(Cyl2List.getSelectedItem())) {
                insf.Cyl2 = ClassLoadera.g.db.InstPart[i];
            }

            if (ClassLoadera.g.db.InstPart[i].toString().equals(BellList.getSelectedItem())) {
                insf.Bell = ClassLoadera.g.db.InstPart[i];
            }

        }

        ip_fing = insf.getAllParts();

        // Compared with the parts as loaded, in the same way as refreshTune does for the table.
        if (ip_fing != null && ip_fing.body != null && ip_fing_start != null) {
            if (!ip_fing.body.equal(ip_fing_start.body)) {
                need_calc = true;
            } else {
                need_calc = false;
            }
        }

    }

    /**
     * Turns the table back into an InstrumentPart. Every cell is read as text, and a null cell
     * becomes an empty string. Rows are kept only when their first cell is non-empty and not "0".
     * The kept rows are joined as ";"-separated lines and passed to InstrumentPart.fromCSV.
     */
    public InstrumentPart instrumentFromTable() {

        if (InstrumentPartList1 == null) {
            return null;
        }

        String[][] stCSV;
        DefaultTableModel model2 = (DefaultTableModel) InstrumentPartList1.getModel();

        int rcnt2 = model2.getRowCount();
        stCSV = new String[rcnt2][];
        int cnt = 0;

        String CSV = "";

        for (int i = 0; i < rcnt2; i++) {
            // Rows are seven cells wide, matching the seven columns of the model that
            // initComponents installs.
            stCSV[i] = new String[7];
            for (int j = 0; j < model2.getColumnCount(); j++) {
                if (model2.getValueAt(i, j) != null) {
                    stCSV[i][j] = model2.getValueAt(i, j).toString() + "";
                } else {
                    stCSV[i][j] = "";
                }
            }
        }

        cnt = 0;
        for (int i = 0; i < stCSV.length; i++) {
            // This rule drops the blank separator rows, the spare rows and a segment whose L cell
            // is exactly "0", while "InstrumentPart" header rows are kept.
            if (stCSV[i] != null && stCSV[i].length >= 3 && stCSV[i][0].length() >= 1 && !stCSV[i][0].equals("0")) {
                cnt++;
            }
        }

        // A second pass copies the kept rows into an array sized by the count from the first pass.
        String[][] stCSV2 = new String[cnt][];

        cnt = 0;
        for (int i = 0; i < stCSV.length; i++) {
            if (stCSV[i] != null && stCSV[i].length >= 3 && stCSV[i][0].length() >= 1 && !stCSV[i][0].equals("0")) {
                stCSV2[cnt] = stCSV[i];
                cnt++;
            }
        }

        // Each cell is followed by ";", so a row of seven cells ends with a separator, for example
        // "10;2;2;;;;;".
        for (int i = 0; i < stCSV2.length; i++) {
            for (int j = 0; j < stCSV2[i].length; j++) {
                CSV += stCSV2[i][j] + ";";
            }
            CSV += "\n";
        }

        // The first line is repeated ahead of the full text before parsing. With no kept rows, the
        // text passed on is a single newline.
        return InstrumentPart.fromCSV(CSV.split("\n")[0] + "\n" + CSV);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        C = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        area = new javax.swing.JLabel();
        volume = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        Ltotal = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jScrollPane4 = new javax.swing.JScrollPane();
        InstrumentPartList1 = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        MouthpieceList = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        LeadpipeList = new javax.swing.JComboBox<String>();
        Cyl1List = new javax.swing.JComboBox<String>();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        ValvesList = new javax.swing.JComboBox<String>();
        Cyl2List = new javax.swing.JComboBox<String>();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        BellList = new javax.swing.JComboBox<String>();
        name = new javax.swing.JLabel();
        N = new javax.swing.JPanel();
        NN = new javax.swing.JPanel();
        jTabbedPane2 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        NN1 = new javax.swing.JPanel();
        NN9 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        NN2 = new javax.swing.JPanel();
        NN10 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        NN5 = new javax.swing.JPanel();
        NN11 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        NN6 = new javax.swing.JPanel();
        NN12 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        NN3 = new javax.swing.JPanel();
        NN13 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        NN4 = new javax.swing.JPanel();
        NN14 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        NN7 = new javax.swing.JPanel();
        NN15 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        NN8 = new javax.swing.JPanel();
        NN16 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jScrollPane13 = new javax.swing.JScrollPane();
        List4 = new javax.swing.JTable();
        NC = new javax.swing.JPanel();

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane1.setViewportView(jTable1);

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        C.setLayout(new java.awt.BorderLayout());

        jPanel6.setPreferredSize(new java.awt.Dimension(663, 20));

        jLabel2.setText("Area diff:");

        area.setText("0%");

        volume.setText("0%");

        jLabel11.setText("    Volume diff:");

        Ltotal.setText("1000");

        jLabel12.setText("L total:");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(area)
                .addGap(2, 2, 2)
                .addComponent(jLabel11)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(volume)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 333, Short.MAX_VALUE)
                .addComponent(jLabel12)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(Ltotal)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel12)
                .addComponent(Ltotal))
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(area)
                .addComponent(jLabel11)
                .addComponent(volume)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        C.add(jPanel6, java.awt.BorderLayout.NORTH);

        // Four listeners on the editing tabs all call refresh, so one tab switch can refresh
        // several times.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });
        jTabbedPane1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTabbedPane1MousePressed(evt);
            }
        });
        jTabbedPane1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jTabbedPane1ComponentShown(evt);
            }
        });
        jTabbedPane1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTabbedPane1PropertyChange(evt);
            }
        });

        jScrollPane4.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jScrollPane4ComponentShown(evt);
            }
        });

        InstrumentPartList1.setFont(new java.awt.Font("Open Sans", 0, 14));
        // Seven String columns: the five segment values are editable, and the last two hold the
        // extra header fields.
        InstrumentPartList1.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "L", "d1", "d2", "BezT", "BezP", "", ""
                }
        ) {
            Class[] types = new Class[]{
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[]{
                true, true, true, true, true, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        InstrumentPartList1.setColumnSelectionAllowed(true);
        InstrumentPartList1.getTableHeader().setReorderingAllowed(false);
        InstrumentPartList1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                InstrumentPartList1MouseReleased(evt);
            }
        });
        InstrumentPartList1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                InstrumentPartList1PropertyChange(evt);
            }
        });
        InstrumentPartList1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                InstrumentPartList1KeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                InstrumentPartList1KeyReleased(evt);
            }
        });
        jScrollPane4.setViewportView(InstrumentPartList1);
        InstrumentPartList1.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Columns 5 and 6 get a maximum width of 0, which hides them while their values still take
        // part in instrumentFromTable.
        if (InstrumentPartList1.getColumnModel().getColumnCount() > 0) {
            InstrumentPartList1.getColumnModel().getColumn(4).setResizable(false);
            InstrumentPartList1.getColumnModel().getColumn(5).setMinWidth(0);
            InstrumentPartList1.getColumnModel().getColumn(5).setPreferredWidth(1);
            InstrumentPartList1.getColumnModel().getColumn(5).setMaxWidth(0);
            InstrumentPartList1.getColumnModel().getColumn(6).setMinWidth(0);
            InstrumentPartList1.getColumnModel().getColumn(6).setPreferredWidth(0);
            InstrumentPartList1.getColumnModel().getColumn(6).setMaxWidth(0);
        }

        // The Table tab is index 0, which refresh, refreshPaint and CalcDiff test. The Parts tab
        // added below is index 1.
        jTabbedPane1.addTab("Table", jScrollPane4);

        jLabel5.setText("Name:");

        MouthpieceList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MouthpieceListActionPerformed(evt);
            }
        });

        jLabel1.setText("Mouthpiece:");

        jLabel6.setText("Leadpipe:");

        LeadpipeList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LeadpipeListActionPerformed(evt);
            }
        });

        Cyl1List.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Cyl1ListActionPerformed(evt);
            }
        });

        jLabel7.setText("Cyl1:");

        jLabel8.setText("Valves:");

        ValvesList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ValvesListActionPerformed(evt);
            }
        });

        Cyl2List.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Cyl2ListActionPerformed(evt);
            }
        });

        jLabel9.setText("Cyl2:");

        jLabel10.setText("Bell:");

        BellList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BellListActionPerformed(evt);
            }
        });

        name.setText("0");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(MouthpieceList, 0, 515, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel6)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(LeadpipeList, 0, 0, Short.MAX_VALUE))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel7)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(Cyl1List, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ValvesList, 0, 0, Short.MAX_VALUE))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(Cyl2List, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(BellList, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(name, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel5)
                .addComponent(name))
                .addGap(7, 7, 7)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addComponent(MouthpieceList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel6)
                .addComponent(LeadpipeList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel7)
                .addComponent(Cyl1List, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel8)
                .addComponent(ValvesList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel9)
                .addComponent(Cyl2List, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabel10)
                .addComponent(BellList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 8, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Parts", jPanel1);

        C.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        add(C, java.awt.BorderLayout.CENTER);

        N.setLayout(new java.awt.BorderLayout());

        NN.setPreferredSize(new java.awt.Dimension(541, 200));
        NN.setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.GridLayout(1, 2));

        NN1.setLayout(new javax.swing.BoxLayout(NN1, javax.swing.BoxLayout.LINE_AXIS));
        jPanel2.add(NN1);

        NN9.setLayout(new javax.swing.BoxLayout(NN9, javax.swing.BoxLayout.LINE_AXIS));
        jPanel2.add(NN9);

        // The tabs are added in this order: four transfer-matrix tabs, four FEM tabs, then
        // Results. The constructor's removals at index 4 depend on it.
        jTabbedPane2.addTab("Tuning (Cents)", jPanel2);

        jPanel3.setLayout(new java.awt.GridLayout(1, 2));

        NN2.setLayout(new javax.swing.BoxLayout(NN2, javax.swing.BoxLayout.LINE_AXIS));
        jPanel3.add(NN2);

        NN10.setLayout(new javax.swing.BoxLayout(NN10, javax.swing.BoxLayout.LINE_AXIS));
        jPanel3.add(NN10);

        jTabbedPane2.addTab("Magnitude", jPanel3);

        jPanel7.setLayout(new java.awt.GridLayout(1, 2));

        NN5.setLayout(new javax.swing.BoxLayout(NN5, javax.swing.BoxLayout.LINE_AXIS));
        jPanel7.add(NN5);

        NN11.setLayout(new javax.swing.BoxLayout(NN11, javax.swing.BoxLayout.LINE_AXIS));
        jPanel7.add(NN11);

        jTabbedPane2.addTab("Phase", jPanel7);

        jPanel8.setLayout(new java.awt.GridLayout(1, 2));

        NN6.setLayout(new javax.swing.BoxLayout(NN6, javax.swing.BoxLayout.LINE_AXIS));
        jPanel8.add(NN6);

        NN12.setLayout(new javax.swing.BoxLayout(NN12, javax.swing.BoxLayout.LINE_AXIS));
        jPanel8.add(NN12);

        jTabbedPane2.addTab("PFactor", jPanel8);

        jPanel4.setLayout(new java.awt.GridLayout(1, 2));

        NN3.setLayout(new javax.swing.BoxLayout(NN3, javax.swing.BoxLayout.LINE_AXIS));
        jPanel4.add(NN3);

        NN13.setLayout(new javax.swing.BoxLayout(NN13, javax.swing.BoxLayout.LINE_AXIS));
        jPanel4.add(NN13);

        jTabbedPane2.addTab("Tuning (Cents) FEM", jPanel4);

        jPanel5.setLayout(new java.awt.GridLayout(1, 2));

        NN4.setLayout(new javax.swing.BoxLayout(NN4, javax.swing.BoxLayout.LINE_AXIS));
        jPanel5.add(NN4);

        NN14.setLayout(new javax.swing.BoxLayout(NN14, javax.swing.BoxLayout.LINE_AXIS));
        jPanel5.add(NN14);

        jTabbedPane2.addTab("Magnitude FEM", jPanel5);

        jPanel9.setLayout(new java.awt.GridLayout(1, 2));

        NN7.setLayout(new javax.swing.BoxLayout(NN7, javax.swing.BoxLayout.LINE_AXIS));
        jPanel9.add(NN7);

        NN15.setLayout(new javax.swing.BoxLayout(NN15, javax.swing.BoxLayout.LINE_AXIS));
        jPanel9.add(NN15);

        jTabbedPane2.addTab("Phase FEM", jPanel9);

        jPanel10.setLayout(new java.awt.GridLayout(1, 2));

        NN8.setLayout(new javax.swing.BoxLayout(NN8, javax.swing.BoxLayout.LINE_AXIS));
        jPanel10.add(NN8);

        NN16.setLayout(new javax.swing.BoxLayout(NN16, javax.swing.BoxLayout.LINE_AXIS));
        jPanel10.add(NN16);

        jTabbedPane2.addTab("PFactor FEM", jPanel10);

        jPanel11.setLayout(new java.awt.GridLayout(1, 2));

        List4.setFont(new java.awt.Font("Open Sans", 0, 14));
        // Placeholder model. refresh_table replaces it on every refresh of the values.
        List4.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "Resonance", "Cents"
                }
        ) {
            Class[] types = new Class[]{
                java.lang.Double.class, java.lang.Double.class
            };
            boolean[] canEdit = new boolean[]{
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        List4.getTableHeader().setReorderingAllowed(false);
        List4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                List4MouseReleased(evt);
            }
        });
        List4.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                List4PropertyChange(evt);
            }
        });
        List4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                List4KeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                List4KeyReleased(evt);
            }
        });
        jScrollPane13.setViewportView(List4);
        List4.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        jPanel11.add(jScrollPane13);

        jTabbedPane2.addTab("Results", jPanel11);

        NN.add(jTabbedPane2, java.awt.BorderLayout.CENTER);

        N.add(NN, java.awt.BorderLayout.NORTH);

        // NC is the drawing area. The constructor replaces this layout and adds the drawing panel.
        NC.setPreferredSize(new java.awt.Dimension(541, 100));

        javax.swing.GroupLayout NCLayout = new javax.swing.GroupLayout(NC);
        NC.setLayout(NCLayout);
        NCLayout.setHorizontalGroup(
                NCLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 614, Short.MAX_VALUE)
        );
        NCLayout.setVerticalGroup(
                NCLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE)
        );

        N.add(NC, java.awt.BorderLayout.CENTER);

        add(N, java.awt.BorderLayout.NORTH);
    }// </editor-fold>

    /**
     * Each edit event on the table calls refresh, so need_calc, the outline and the labels follow
     * the typed values.
     */
    private void InstrumentPartList1KeyReleased(java.awt.event.KeyEvent evt) {
        refresh();
    }

    private void InstrumentPartList1PropertyChange(java.beans.PropertyChangeEvent evt) {
        refresh();
    }

    private void InstrumentPartList1MouseReleased(java.awt.event.MouseEvent evt) {
        refresh();
    }

    /**
     * Each combo change reassembles ip_fing through refresh when the Parts tab is selected.
     */
    private void MouthpieceListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }

    private void LeadpipeListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }

    private void Cyl1ListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }

    private void ValvesListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }

    private void Cyl2ListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }

    private void BellListActionPerformed(java.awt.event.ActionEvent evt) {
        refresh();
    }


    /**
     * TableUtils handles the key before refresh parses the table.
     */
    private void InstrumentPartList1KeyPressed(java.awt.event.KeyEvent evt) {
        TableUtils.TableKeyPressed(evt);
        refresh();
    }

    private void jTabbedPane1PropertyChange(java.beans.PropertyChangeEvent evt) {
        refresh();
    }

    private void jTabbedPane1MousePressed(java.awt.event.MouseEvent evt) {
        refresh();
    }

    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {
        refresh();
    }

    private void jScrollPane4ComponentShown(java.awt.event.ComponentEvent evt) {
        refresh();
    }

    private void jTabbedPane1ComponentShown(java.awt.event.ComponentEvent evt) {
        refresh();
    }

    /**
     * The Results table is read-only, so its keys go only to TableUtils and trigger no refresh.
     */
    private void List4KeyReleased(java.awt.event.KeyEvent evt) {
        TableUtils.TableKeyPressed(evt);
    }

    private void List4KeyPressed(java.awt.event.KeyEvent evt) {
        TableUtils.TableKeyPressed(evt);
    }

    private void List4PropertyChange(java.beans.PropertyChangeEvent evt) {

    }

    private void List4MouseReleased(java.awt.event.MouseEvent evt) {

    }
    // Variables declaration - do not modify
    private javax.swing.JComboBox<String> BellList;
    public javax.swing.JPanel C;
    private javax.swing.JComboBox<String> Cyl1List;
    private javax.swing.JComboBox<String> Cyl2List;
    /**
     * Segment table whose rows instrumentFromTable parses. It is public, so other classes can
     * reach it.
     */
    public javax.swing.JTable InstrumentPartList1;
    private javax.swing.JComboBox<String> LeadpipeList;
    /**
     * Results table, whose model refresh_table rebuilds on every refresh of the values.
     */
    public javax.swing.JTable List4;
    public javax.swing.JLabel Ltotal;
    private javax.swing.JComboBox<String> MouthpieceList;
    public javax.swing.JPanel N;
    public javax.swing.JPanel NC;
    private javax.swing.JPanel NN;
    /**
     * Graph panels. The constructor and refresh_graph pair them per tab in the order 1/9, 2/10,
     * 5/11 and 6/12 for the transfer-matrix tabs, and 3/13, 4/14, 7/15 and 8/16 for the FEM tabs.
     */
    public javax.swing.JPanel NN1;
    public javax.swing.JPanel NN10;
    public javax.swing.JPanel NN11;
    public javax.swing.JPanel NN12;
    public javax.swing.JPanel NN13;
    public javax.swing.JPanel NN14;
    public javax.swing.JPanel NN15;
    public javax.swing.JPanel NN16;
    public javax.swing.JPanel NN2;
    public javax.swing.JPanel NN3;
    public javax.swing.JPanel NN4;
    public javax.swing.JPanel NN5;
    public javax.swing.JPanel NN6;
    public javax.swing.JPanel NN7;
    public javax.swing.JPanel NN8;
    public javax.swing.JPanel NN9;
    private javax.swing.JComboBox<String> ValvesList;
    public javax.swing.JLabel area;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane13;
    private javax.swing.JScrollPane jScrollPane4;
    public javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTabbedPane jTabbedPane2;
    private javax.swing.JTable jTable1;
    private javax.swing.JLabel name;
    public javax.swing.JLabel volume;
    // End of variables declaration
}
