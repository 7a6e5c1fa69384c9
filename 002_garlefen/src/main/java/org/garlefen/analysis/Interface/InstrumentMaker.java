/*
 * Drives a Swing editor for brass instruments with two modes. The edit mode changes instruments
 * and their parts, and the optimisation mode compares each fingering's computed resonances with
 * the wanted ones. The one shared InstrumentMaker at Globala.mainf.IM keeps the view state in its
 * menu fields, and the data lives in the Globala.db.Inst and Globala.db.InstPart arrays. Actions
 * change those fields or swap in new, resized arrays, then call refresh(), which runs refreshTh on
 * a new thread to put panels into the main frame and refill the tables. Export writes CSV
 * (optionally with a hash file), import splits CSV text on a header marker and merges records by
 * ID, and static helpers draw JFreeChart bar charts.
 */
package org.garlefen.analysis.Interface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.util.FastMath;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.TextAnchor;
import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.lib.Dates;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculator;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorCOMSOL;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorWWIDesignerOptim;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.garlefen.lib.Utils;
import org.garlefen.lib.math.Crypt;

/**
 * Only ID, creation_date, the menu indexes and the two flags take part in serialization; every
 * panel and table field is transient.
 */
public class InstrumentMaker implements Serializable {

    private static final long serialVersionUID = 0L;

    public String ID = "";

    public Date creation_date;

    /**
     * Top-level mode read by refreshTh: 0 is the edit view and 1 is the optimisation view;
     * show_InstrumentMaker_Edit and show_InstrumentMaker_Optim_Diff set it.
     */
    int menu = 0;
    /**
     * Sub-view of the edit mode: 0 edits the selected instrument with its fingerings, and 1 edits
     * the selected instrument part.
     */
    int menu_edit = 0;
    /**
     * Index into Globala.db.Inst of the current instrument, or -1 for none; both modes use it, and
     * refresh_InstrumentList reselects the table row whose first column holds this index.
     */
    int menu_edit_inst = -1;
    /**
     * Index into Globala.db.InstPart of the part being edited, or -1 for none;
     * refresh_Edit_InstPart sets it and delete_InstrumentPart resets it.
     */
    int menu_edit_instpart = -1;
    /**
     * Sub-view of the optimisation mode: 0 shows the configuration list for the whole instrument,
     * and 1 shows the detail of one fingering.
     */
    int menu_optim = 0;
    /**
     * Index of the fingering inside the current instrument's insf array for the detail view; -1
     * makes refreshTh show the empty panel instead.
     */
    int menu_optim_fing = -1;

    /**
     * Re-entry guard for refreshTh: a call made while another run is still going returns at once,
     * so that request is dropped, not queued.
     */
    boolean is_refresh = false;
    boolean is_calc = false;

    /**
     * Panels that refreshTh places into the main frame; the constructor builds them once, and
     * refreshTh replaces IM_B_C, IM_EIP_C and IM_OD_C with new instances as the selection changes.
     */
    public transient InstrumentMaker_Empty_C IM_E_C;
    public transient InstrumentMaker_EditIP_N IM_EIP_N;
    public transient InstrumentMaker_EditIP_C IM_EIP_C;
    public transient InstrumentMaker_EditIP_W IM_EIP_W;
    public transient InstrumentMaker_EditI_N IM_EI_N;

    public transient InstrumentMaker_Base_C IM_B_C = new InstrumentMaker_Base_C();

    public transient InstrumentMaker_Optim_Diff_N IM_OD_N;
    public transient InstrumentMaker_Optim_Diff_W IM_OD_W;
    public transient InstrumentMaker_Optim_DiffConfig_N IM_ODC_N;
    public transient InstrumentMaker_Optim_Diff_C IM_OD_C;
    public transient InstrumentMaker_N IM_N;

    /**
     * Aliases of the tables owned by IM_EIP_W and IM_OD_W. type_InstrumentPart compares tables by
     * identity against these fields, so they must point at the very objects shown on screen, which
     * is why refreshTh re-reads them on each run.
     */
    public transient JTable MouthpieceList;
    public transient JTable LeadpipeList;
    public transient JTable Cyl1List;
    public transient JTable ValvesList;
    public transient JTable Cyl2List;
    public transient JTable BellList;
    public transient JTable InstrumentList;
    public transient JTable InstrumentPartList;
    public transient JTable OInstrumentList;
    public transient JTable OFingeringList;

    /**
     * Builds each panel before copying the table references out of it, since the copies read
     * fields of IM_EIP_W and IM_OD_W that exist only after those panels are constructed.
     */
    public InstrumentMaker() {
        this.IM_EI_N = new InstrumentMaker_EditI_N();
        this.IM_E_C = new InstrumentMaker_Empty_C();
        this.IM_EIP_W = new InstrumentMaker_EditIP_W();
        this.IM_EIP_N = new InstrumentMaker_EditIP_N();
        this.IM_OD_W = new InstrumentMaker_Optim_Diff_W();
        this.IM_OD_N = new InstrumentMaker_Optim_Diff_N();
        this.IM_ODC_N = new InstrumentMaker_Optim_DiffConfig_N();
        // No fingering detail panel exists yet; refreshTh creates one when a fingering is chosen
        // in the optimisation detail view.
        this.IM_OD_C = null;
        this.IM_N = new InstrumentMaker_N();
        this.MouthpieceList = this.IM_EIP_W.MouthpieceList;
        this.LeadpipeList = this.IM_EIP_W.LeadpipeList;
        this.Cyl1List = this.IM_EIP_W.Cyl1List;
        this.ValvesList = this.IM_EIP_W.ValvesList;
        this.Cyl2List = this.IM_EIP_W.Cyl2List;
        this.BellList = this.IM_EIP_W.BellList;
        this.InstrumentList = this.IM_EIP_W.InstrumentList;
        this.OInstrumentList = this.IM_OD_W.InstrumentList;
        this.OFingeringList = this.IM_OD_W.FingeringList;
    }

    /**
     * Passing method 1 selects the non-COMSOL branch of getImpedanceCalculator, so this runs the
     * fingering's calc_MS with the WWIDesignerOptim calculator and the preference values copied
     * onto it.
     */
    public void calc_MS(int instrument, int fingering) {
        Globala.db.Inst[instrument].insf[fingering].calc_MS(getImpedanceCalculator(1));
    }

    /**
     * Makes sure the shared instance exists and then opens the edit view;
     * show_InstrumentMaker_Edit repeats the null check, so both entry points end in the same
     * state.
     */
    public static void create_InstrumentMaker() {
        if (Globala.mainf.IM == null) {
            Globala.mainf.IM = new InstrumentMaker();
        }
        show_InstrumentMaker_Edit();
    }

    /**
     * Sets only the top-level mode, so menu_edit and the current selections are left as they were
     * and the edit view reopens on the sub-view last used.
     */
    public static void show_InstrumentMaker_Edit() {
        if (Globala.mainf.IM == null) {
            Globala.mainf.IM = new InstrumentMaker();
        }

        Globala.mainf.IM.menu = 0;

        // The two top-bar panels get QButton arguments 4 and 1 here, the reverse of the pair used
        // when switching to the optimisation view.
        Image_Util.QButton(Globala.mainf.IM.IM_N.jPanel2, 4);

        Image_Util.QButton(Globala.mainf.IM.IM_N.jPanel3, 1);

        Globala.mainf.IM.refresh();
    }

    /**
     * Switches to the optimisation mode while keeping menu_edit_inst, so the instrument chosen in
     * the edit view stays selected.
     */
    public static void show_InstrumentMaker_Optim_Diff() {
        if (Globala.mainf.IM == null) {
            Globala.mainf.IM = new InstrumentMaker();
        }

        // Clearing the fingering makes the detail sub-view open on the empty panel until a
        // fingering is picked again.
        Globala.mainf.IM.menu_optim_fing = -1;
        Globala.mainf.IM.menu = 1;

        Image_Util.QButton(Globala.mainf.IM.IM_N.jPanel2, 1);

        Image_Util.QButton(Globala.mainf.IM.IM_N.jPanel3, 4);

        Globala.mainf.IM.refresh();
    }

    /**
     * Rebuilds the whole screen from the menu fields and the Globala.db arrays. It normally runs
     * on the thread started by refresh, but the delete handlers call it directly on the event
     * thread. logo_start and logo_stop bracket the work, and the flag is cleared only at the end.
     */
    public void refreshTh() {
        if (is_refresh) {
            return;
        }
        is_refresh = true;
        Globala.mainf.logo_start();

        // The references are taken from Globala.mainf.IM, not from this, so the aliases follow the
        // tables of the shared instance.
        InstrumentList = Globala.mainf.IM.IM_EIP_W.InstrumentList;
        MouthpieceList = Globala.mainf.IM.IM_EIP_W.MouthpieceList;
        LeadpipeList = Globala.mainf.IM.IM_EIP_W.LeadpipeList;
        Cyl1List = Globala.mainf.IM.IM_EIP_W.Cyl1List;
        ValvesList = Globala.mainf.IM.IM_EIP_W.ValvesList;
        Cyl2List = Globala.mainf.IM.IM_EIP_W.Cyl2List;
        BellList = Globala.mainf.IM.IM_EIP_W.BellList;
        OInstrumentList = Globala.mainf.IM.IM_OD_W.InstrumentList;
        OFingeringList = Globala.mainf.IM.IM_OD_W.FingeringList;

        // In both handled modes, the top bar is set, the right side is cleared and the left side
        // shows the mode's table panel before the center is chosen.
        if (menu == 0) {
            Globala.mainf.change_north_top(Globala.mainf.IM.IM_N);
            Globala.mainf.change_right(null);
            Globala.mainf.change_left(Globala.mainf.IM.IM_EIP_W);

            // Instrument editing: the center shows a scrollable column made of one global editor
            // followed by one editor per fingering, or the empty panel when no instrument is
            // selected.
            if (menu_edit == 0) {
                Globala.mainf.change_north(Globala.mainf.IM.IM_EI_N);

                if (menu_edit_inst >= 0) {
                    Globala.mainf.IM.IM_EIP_W.Tabs.setSelectedIndex(0);

                    // A fresh base panel is built on each refresh, so the scroll pane added below
                    // is the only content it holds.
                    Globala.mainf.IM.IM_B_C = new InstrumentMaker_Base_C();

                    JPanel panel = new JPanel();
                    // A zero minimum size lets the scroll pane shrink the column below its
                    // contents instead of forcing the frame to grow.
                    panel.setMinimumSize(new Dimension(0, 0));
                    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                    JScrollPane scrollPane = new JScrollPane(panel);

                    // The global editor comes first and is followed by the fingering editors in
                    // insf order, so row i of the column is fingering i.
                    InstrumentMaker_EditI_Global_C immgc = new InstrumentMaker_EditI_Global_C(menu_edit_inst);
                    panel.add(immgc);
                    for (int i = 0; i < Globala.db.Inst[menu_edit_inst].insf.length; i++) {
                        if (menu_edit_inst >= 0 && menu_edit_inst < Globala.db.Inst.length
                                && i < Globala.db.Inst[menu_edit_inst].insf.length) {
                            InstrumentMaker_EditI_Fingering_C immfc = new InstrumentMaker_EditI_Fingering_C(menu_edit_inst, i);
                            panel.add(immfc);
                        }
                    }
                    // In a Y-axis BoxLayout, vertical glue takes up leftover height, which keeps
                    // the editors packed at the top instead of spread apart.
                    panel.add(Box.createVerticalGlue());
                    panel.add(Box.createHorizontalGlue());
                    panel.doLayout();

                    // The scroll pane goes into the panel's C container before the base panel is
                    // put into the center.
                    Globala.mainf.IM.IM_B_C.C.add(scrollPane);
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_B_C, MainFlat.SCREEN_LEFT_MENU);

                } else {
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);
                }

            } else if (menu_edit == 1) {
                // Part editing: tab 1 of the left panel holds the six part tables, and a new part
                // editor is built for menu_edit_instpart on each refresh.
                Globala.mainf.IM.IM_EIP_W.Tabs.setSelectedIndex(1);
                Globala.mainf.change_north(Globala.mainf.IM.IM_EIP_N);
                if (menu_edit_instpart >= 0) {

                    Globala.mainf.IM.IM_EIP_C = new InstrumentMaker_EditIP_C(menu_edit_instpart);
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_EIP_C, MainFlat.SCREEN_LEFT_MENU);
                } else {
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);
                }
            }
        } else if (menu == 1) {
            // The optimisation mode uses IM_OD_W on the left, whose tables are aliased as
            // OInstrumentList and OFingeringList.
            Globala.mainf.change_north_top(Globala.mainf.IM.IM_N);
            Globala.mainf.change_right(null);
            Globala.mainf.change_left(Globala.mainf.IM.IM_OD_W);

            // Configuration overview: the two flags computed below pick the QButton state of the
            // two buttons in IM_ODC_N, and the center lists the instrument with one component per
            // fingering.
            if (menu_optim == 0) {
                Globala.mainf.IM.IM_OD_W.Tabs.setSelectedIndex(0);
                Globala.mainf.change_north(Globala.mainf.IM.IM_ODC_N);

                // Each flag turns false when any fingering has null or empty results: Frequencies_2
                // for tm_ok, FrequenciesFEM for fem_ok. With no instrument selected, or one
                // without fingerings, both stay true.
                boolean tm_ok = true;
                boolean fem_ok = true;

                if (Globala.mainf.IM != null) {
                    if (Globala.mainf.IM.menu_edit_inst >= 0) {
                        if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst] != null) {
                            if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf != null) {
                                if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf.length > 0) {
                                    for (int i = 0; i < Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf.length; i++) {
                                        if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf[i].Frequencies_2 != null) {
                                            if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf[i].Frequencies_2.length < 1) {
                                                tm_ok = false;
                                            }
                                        } else {
                                            tm_ok = false;
                                        }
                                        if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf[i].FrequenciesFEM != null) {
                                            if (Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf[i].FrequenciesFEM.length < 1) {
                                                fem_ok = false;
                                            }
                                        } else {
                                            fem_ok = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A missing TM result passes state 3 to the first button; otherwise the
                // one-argument QButton call is used. The FEM button follows the same rule below.
                if (!tm_ok) {
                    Image_Util.QButton(Globala.mainf.IM.IM_ODC_N.jPanel1, 3);
                } else {
                    Image_Util.QButton(Globala.mainf.IM.IM_ODC_N.jPanel1);
                }
                if (!fem_ok) {
                    Image_Util.QButton(Globala.mainf.IM.IM_ODC_N.jPanel3, 3);
                } else {
                    Image_Util.QButton(Globala.mainf.IM.IM_ODC_N.jPanel3);
                }

                // With an instrument selected, calcQuality runs first and the configuration
                // components are constructed after it.
                if (menu_edit_inst >= 0) {
                    Globala.mainf.IM.IM_B_C = new InstrumentMaker_Base_C();

                    // The empty panel is put in the center first and replaced by the filled base
                    // panel at the end of this branch, so the placeholder shows while calcQuality
                    // and construction run.
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);

                    JPanel panel = new JPanel();
                    panel.setMinimumSize(new Dimension(0, 0));
                    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                    JScrollPane scrollPane = new JScrollPane(panel);

                    Globala.db.Inst[menu_edit_inst].calcQuality();

                    InstrumentMaker_Optim_DiffConfig_Global_C immgc = new InstrumentMaker_Optim_DiffConfig_Global_C(menu_edit_inst);
                    panel.add(immgc);
                    for (int i = 0; i < Globala.db.Inst[menu_edit_inst].insf.length; i++) {
                        if (menu_edit_inst >= 0 && menu_edit_inst < Globala.db.Inst.length
                                && i < Globala.db.Inst[menu_edit_inst].insf.length) {
                            InstrumentMaker_Optim_DiffConfig_Fingering_C immfc = new InstrumentMaker_Optim_DiffConfig_Fingering_C(menu_edit_inst, i);
                            panel.add(immfc);
                        }
                    }
                    panel.add(Box.createVerticalGlue());
                    panel.add(Box.createHorizontalGlue());
                    panel.doLayout();

                    Globala.mainf.IM.IM_B_C.C.add(scrollPane);
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_B_C, MainFlat.SCREEN_LEFT_MENU);

                } else {
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);
                }
            } else if (menu_optim == 1) {
                // Single-fingering detail: tab 1 of the left panel is shown, and the center needs
                // both an instrument and a fingering index, falling back to the empty panel
                // otherwise.
                Globala.mainf.IM.IM_OD_W.Tabs.setSelectedIndex(1);
                Globala.mainf.change_north(Globala.mainf.IM.IM_OD_N);
                // Without FEM the quick change has no FEM tabs to show a FEM result in.
                Globala.mainf.IM.IM_OD_N.Calc1.setVisible(Globala.db.pref.activate_FEM);
                if (menu_edit_inst >= 0) {
                    if (menu_optim_fing >= 0) {
                        Globala.mainf.IM.IM_B_C = new InstrumentMaker_Base_C();
                        // A new detail panel is built for the instrument and fingering pair on
                        // each refresh.
                        InstrumentMaker_Optim_Diff_C IM_OD_C = new InstrumentMaker_Optim_Diff_C(menu_edit_inst, menu_optim_fing);
                        // The panel is also stored in the shared field, so other code reaching
                        // Globala.mainf.IM.IM_OD_C gets the panel now on screen.
                        Globala.mainf.IM.IM_OD_C = IM_OD_C;
                        Globala.mainf.IM.IM_B_C.C.add(IM_OD_C);

                        Globala.mainf.change_center_simple(Globala.mainf.IM.IM_B_C, MainFlat.SCREEN_LEFT_MENU);

                    } else {
                        Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);
                    }
                } else {
                    Globala.mainf.change_center_simple(Globala.mainf.IM.IM_E_C, MainFlat.SCREEN_LEFT_MENU);
                }
            }
        }

        // The table refills run after the panel layout. The instrument and part tables are
        // refilled through invokeLater on the event thread, while the fingering table is refilled
        // on the current thread.
        refresh_InstrumentList();
        refresh_OptimDiffFingeringList();

        refresh_InstrumentPartList(MouthpieceList);
        refresh_InstrumentPartList(LeadpipeList);
        refresh_InstrumentPartList(Cyl1List);
        refresh_InstrumentPartList(ValvesList);
        refresh_InstrumentPartList(Cyl2List);
        refresh_InstrumentPartList(BellList);

        // is_refresh is cleared here, which may come before the queued table refills have run.
        Globala.mainf.logo_stop();
        is_refresh = false;
    }

    /**
     * Builds a calculator for the given method, then copies the fingering's Lips_a and Lips_b onto
     * it.
     */
    public ImpedanceCalculator getImpedanceCalculator(int method, InstrumentFingering inst) {
        ImpedanceCalculator ic = getImpedanceCalculator(method);

        ic.Lips_a = inst.Lips_a;
        ic.Lips_b = inst.Lips_b;

        return ic;
    }

    /**
     * Method 0 builds a COMSOL calculator with Simulation_temp and the four mesh preferences; any
     * other value builds a WWIDesignerOptim calculator with Simulation_tempTM. Both then get the
     * resonance count and the f0 to f1 range from the same preferences.
     */
    public ImpedanceCalculator getImpedanceCalculator(int method) {
        ImpedanceCalculator resu;
        if (method == 0) {
            resu = new ImpedanceCalculatorCOMSOL();
            resu.temp = Globala.db.pref.Simulation_temp;
            ((ImpedanceCalculatorCOMSOL) resu).MeshInst = Globala.db.pref.MeshInst;
            ((ImpedanceCalculatorCOMSOL) resu).MeshRoom = Globala.db.pref.MeshRoom;
            ((ImpedanceCalculatorCOMSOL) resu).MeshInsthmax = Globala.db.pref.MeshInsthmax;
            ((ImpedanceCalculatorCOMSOL) resu).MeshRoomhmax = Globala.db.pref.MeshRoomhmax;
        } else {
            resu = new ImpedanceCalculatorWWIDesignerOptim();
            resu.temp = Globala.db.pref.Simulation_tempTM;
        }
        resu.number_max_of_resonance = Globala.db.pref.number_max_of_resonance;
        resu.f0 = Globala.db.pref.Simulation_f0;
        resu.f1 = Globala.db.pref.Simulation_f1;

        return resu;
    }

    /**
     * Collects sixteen arrays for plotting. Entries 0 to 7 come from the fingering's own results
     * via getDiffsFMPQAVWanted and getFMPQAV. Entries 8 to 15 repeat the same layout for the FEM
     * results and stay null unless both FrequenciesFEM and WantedFrequencies are non-null.
     */
    public double[][] getInstrumentFingeringGraph(InstrumentFingering insf) {
        double[][] resu = new double[16][];
        double[][] re = insf.getDiffsFMPQAVWanted();
        double[][] ret = insf.getFMPQAV();

        // Truncates or pads the results into four rows of min(frequency count,
        // number_max_of_resonance) columns, using 0 for any missing row or cell. Example: with 8
        // frequencies, a third row of 6 values and a limit of 10, each row gets 8 columns and that
        // row gets zeros at columns 6 and 7; with a limit of 5, every row holds its first 5
        // values.
        int length = ret[0].length;
        double[][] ret1 = new double[4][FastMath.min(length, Globala.db.pref.number_max_of_resonance)];
        for (int i = 0; i < ret1.length; i++) {
            for (int j = 0; j < ret1[i].length; j++) {
                if (i < ret.length && j < ret[i].length) {
                    ret1[i][j] = ret[i][j];
                } else {
                    ret1[i][j] = 0;
                }
            }
        }
        // Layout per group: three difference rows, then magnitudes (row 1), a difference row,
        // phases (row 2), a difference row, and row 3 of the truncated results. The FEM group
        // below uses the same offsets plus 8.
        resu[0] = re[0];
        resu[1] = re[1];
        resu[2] = re[2];
        resu[3] = ret1[1];
        resu[4] = re[3];
        resu[5] = ret1[2];

        resu[6] = re[4];
        resu[7] = ret1[3];

        // The FEM rows are assembled in the order frequencies, magnitudes, phases and P-factors,
        // so rows 1 to 3 land in the same slots as the rows taken from getFMPQAV above.
        if (insf.FrequenciesFEM != null && insf.WantedFrequencies != null) {
            ret = new double[4][];
            ret[0] = insf.FrequenciesFEM;
            ret[1] = insf.MagnitudesFEM;
            ret[2] = insf.PhasesFEM;
            ret[3] = insf.MagnitudesPFactorsFEM;
            length = ret[0].length;
            ret1 = new double[4][FastMath.min(length, Globala.db.pref.number_max_of_resonance)];
            for (int i = 0; i < ret1.length; i++) {
                for (int j = 0; j < ret1[i].length; j++) {
                    if (i < ret.length && j < ret[i].length) {
                        ret1[i][j] = ret[i][j];
                    } else {
                        ret1[i][j] = 0;
                    }
                }
            }
            // The truncated FEM results are compared with the fingering's wanted values to give
            // the five difference rows for slots 8, 9, 10, 12 and 14.
            re = InstrumentFingering.getDiffFCMPQAV(ret1, insf.getWantedFMPQAV());
            resu[8] = re[0];
            resu[9] = re[1];
            resu[10] = re[2];
            resu[11] = ret1[1];

            resu[12] = re[3];
            resu[13] = ret1[2];

            resu[14] = re[4];
            resu[15] = ret1[3];
        }
        return resu;
    }

    /**
     * Each call starts its own thread. When calls overlap, the is_refresh guard in refreshTh makes
     * the later one return without doing anything.
     */
    public void refresh() {
        Thread nTh1 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshTh();
            }
        });
        nTh1.start();
    }

    /**
     * Refills both instrument tables on the event thread. Column 0 of every row holds the
     * instrument's index in Globala.db.Inst as text, and that index, not the row number, is what
     * gets saved and restored across the refill.
     */
    public void refresh_InstrumentList() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The saved selections are read before the rows are removed, because removing the
                // rows also clears the selection.
                int[] selInst = InstrumentList.getSelectedRows();
                int[] selInst2 = new int[selInst.length];
                for (int i = 0; i < selInst2.length; i++) {
                    selInst2[i] = Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(selInst[i], 0).toString());
                }
                int[] OselInst = OInstrumentList.getSelectedRows();
                int[] OselInst2 = new int[OselInst.length];
                for (int i = 0; i < OselInst2.length; i++) {
                    OselInst2[i] = Integer.parseInt(Globala.mainf.IM.OInstrumentList.getValueAt(OselInst[i], 0).toString());
                }

                // Removing row 0 as many times as there were rows empties the model; the fill then
                // adds one row per instrument, so row i holds index i.
                DefaultTableModel model2 = (DefaultTableModel) Globala.mainf.IM.InstrumentList.getModel();
                int rcnt2 = model2.getRowCount();
                for (int i = 0; i < rcnt2; i = i + 1) {
                    model2.removeRow(0);
                }
                for (int i = 0; i < Globala.db.Inst.length; i = i + 1) {
                    String[] ss = new String[6];
                    ss[0] = Integer.toString(i);
                    ss[1] = Globala.db.Inst[i].name;
                    ss[2] = Globala.db.Inst[i].type;
                    ss[3] = Globala.db.Inst[i].type2;
                    ss[4] = Globala.db.Inst[i].type3;
                    ss[5] = Globala.db.Inst[i].type4;
                    model2.addRow(ss);
                }

                model2 = (DefaultTableModel) Globala.mainf.IM.OInstrumentList.getModel();
                rcnt2 = model2.getRowCount();
                for (int i = 0; i < rcnt2; i = i + 1) {
                    model2.removeRow(0);
                }
                for (int i = 0; i < Globala.db.Inst.length; i = i + 1) {
                    String[] ss = new String[6];
                    ss[0] = Integer.toString(i);
                    ss[1] = Globala.db.Inst[i].name;
                    ss[2] = Globala.db.Inst[i].type;
                    ss[3] = Globala.db.Inst[i].type2;
                    ss[4] = Globala.db.Inst[i].type3;
                    ss[5] = Globala.db.Inst[i].type4;
                    model2.addRow(ss);
                }

                // Restoring runs only when an instrument is current. With fewer than two rows
                // selected before the refill, only the row for menu_edit_inst is selected; with
                // two or more, exactly those indexes are reselected. Example: saved {2, 5}
                // restores rows 2 and 5, while saved {3} with menu_edit_inst 1 selects row 1.
                if (Globala.mainf.IM.menu_edit_inst >= 0) {
                    rcnt2 = Globala.mainf.IM.InstrumentList.getModel().getRowCount();
                    ListSelectionModel sm1 = InstrumentList.getSelectionModel();
                    ListSelectionModel sm2 = OInstrumentList.getSelectionModel();
                    for (int i = 0; i < rcnt2; i = i + 1) {
                        if (Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(i, 0).toString())
                                == Globala.mainf.IM.menu_edit_inst
                                && selInst2.length < 2) {
                            sm1.addSelectionInterval(i, i);

                        }
                        if (selInst2.length > 1) {
                            for (int j = 0; j < selInst2.length; j++) {
                                if (Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(i, 0).toString())
                                        == selInst2[j]) {
                                    sm1.addSelectionInterval(i, i);
                                }
                            }
                        }
                    }

                    rcnt2 = Globala.mainf.IM.OInstrumentList.getModel().getRowCount();
                    for (int i = 0; i < rcnt2; i = i + 1) {
                        if (Integer.parseInt(Globala.mainf.IM.OInstrumentList.getValueAt(i, 0).toString())
                                == Globala.mainf.IM.menu_edit_inst
                                && OselInst2.length < 2) {
                            sm2.addSelectionInterval(i, i);

                        }
                        if (OselInst2.length > 1) {
                            for (int j = 0; j < OselInst2.length; j++) {
                                if (Integer.parseInt(Globala.mainf.IM.OInstrumentList.getValueAt(i, 0).toString())
                                        == OselInst2[j]) {
                                    sm2.addSelectionInterval(i, i);
                                }
                            }
                        }
                    }

                    InstrumentList.setSelectionModel(sm1);
                    OInstrumentList.setSelectionModel(sm2);

                }
            }
        }
        );
    }

    /**
     * Runs on the calling thread and only when an instrument is current; otherwise the table keeps
     * its old rows. Rows are added in insf order without filtering, so the row number equals the
     * fingering index, and menu_optim_fing can be used directly as the row to select.
     */
    public void refresh_OptimDiffFingeringList() {
        if (Globala.mainf.IM.menu_edit_inst >= 0) {
            DefaultTableModel model2 = (DefaultTableModel) Globala.mainf.IM.OFingeringList.getModel();
            int rcnt2 = model2.getRowCount();
            for (int i = 0; i < rcnt2; i = i + 1) {
                model2.removeRow(0);
            }
            for (int i = 0; i < Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf.length; i = i + 1) {
                String[] ss = new String[1];
                ss[0] = Globala.db.Inst[Globala.mainf.IM.menu_edit_inst].insf[i].name;
                model2.addRow(ss);
            }

            if (Globala.mainf.IM.menu_optim_fing >= 0) {
                ListSelectionModel selectionModel = Globala.mainf.IM.OFingeringList.getSelectionModel();
                selectionModel.addSelectionInterval(Globala.mainf.IM.menu_optim_fing, Globala.mainf.IM.menu_optim_fing);
            }
        }

    }

    /**
     * Refills one part table on the event thread, keeping only the parts whose type equals the
     * string type_InstrumentPart gives for this table. Column 0 holds the part's index in
     * Globala.db.InstPart, so indexes in a table can have gaps: with types [Bell, Mouthpiece,
     * Bell], BellList gets rows "0" and "2".
     */
    public void refresh_InstrumentPartList(JTable lis) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Selected indexes are saved before clearing, because the selection is lost when
                // the rows are removed.
                int[] selInst = lis.getSelectedRows();
                int[] selInst2 = new int[selInst.length];
                for (int i = 0; i < selInst2.length; i++) {
                    selInst2[i] = Integer.parseInt(lis.getValueAt(selInst[i], 0).toString());
                }

                DefaultTableModel model2 = (DefaultTableModel) lis.getModel();
                int rcnt2 = model2.getRowCount();
                for (int i = 0; i < rcnt2; i = i + 1) {
                    model2.removeRow(0);
                }
                for (int i = 0; i < Globala.db.InstPart.length; i = i + 1) {
                    if (Globala.db.InstPart[i].type.equals(type_InstrumentPart(lis))) {
                        String[] ss = new String[5];
                        ss[0] = Integer.toString(i);
                        ss[1] = Globala.db.InstPart[i].name;
                        ss[2] = Globala.db.InstPart[i].type2;
                        ss[3] = Globala.db.InstPart[i].type3;
                        ss[4] = Globala.db.InstPart[i].type4;
                        model2.addRow(ss);
                    }
                }

                // The row for menu_edit_instpart is selected in whichever table lists that part. A
                // saved selection of two or more rows is also restored, while a single saved row
                // that is not the current part is dropped.
                for (int i = 0; i < lis.getRowCount(); i = i + 1) {
                    if (Integer.parseInt(lis.getValueAt(i, 0).toString())
                            == Globala.mainf.IM.menu_edit_instpart) {
                        lis.getSelectionModel().addSelectionInterval(i, i);
                    }
                    if (selInst2.length > 1) {
                        for (int j = 0; j < selInst2.length; j++) {
                            if (Integer.parseInt(lis.getValueAt(i, 0).toString())
                            == selInst2[j]) {

                                lis.getSelectionModel().addSelectionInterval(i, i);

                            }
                        }
                    }
                }

            }
        }
        );
    }

    /**
     * Queues on the event thread. With a selected instrument, this appends a duplicate of it;
     * otherwise it appends a new instrument named "New1", treating a null Globala.db.Inst as
     * empty. Either way a new array one longer replaces the old one, and the view is refreshed.
     */
    public void add_Instrument() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The selected row's column 0 gives the instrument index, not the row number; -1
                // means nothing is selected.
                int sel = -1;
                if (Globala.mainf.IM.InstrumentList != null) {
                    if (Globala.mainf.IM.InstrumentList.getSelectedRow() >= 0) {
                        sel = Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(Globala.mainf.IM.InstrumentList.getSelectedRow(), 0).toString());
                    }
                }

                Instrument[] newInst;

                if (sel > -1 && Globala.db.Inst != null && sel < Globala.db.Inst.length && Globala.db.Inst[sel] != null) {
                    newInst = new Instrument[Globala.db.Inst.length + 1];
                    for (int i = 0; i < Globala.db.Inst.length; i++) {
                        newInst[i] = Globala.db.Inst[i];
                    }
                    Instrument x1 = Globala.db.Inst[sel];
                    // The duplicate gets its own copy of the name string and the four type fields;
                    // its fingerings are built below.
                    Instrument x = new Instrument(new String(x1.name));

                    x.type = x1.type;
                    x.type2 = x1.type2;
                    x.type3 = x1.type3;
                    x.type4 = x1.type4;

                    x.insf = new InstrumentFingering[x1.insf.length];
                    for (int i = 0; i < x.insf.length; i++) {
                        x.insf[i] = x1.insf[i].copy();
                        // Each copied fingering gets a new ID from Utils.generate_ID, so the
                        // duplicate's fingerings do not share IDs with the source.
                        x.insf[i].ID = Utils.generate_ID();

                        // Whatever copy() did with the parts, these lines point the duplicate's
                        // fingerings at the same InstrumentPart objects as the source, so a change
                        // to one of those parts is seen by both instruments.
                        x.insf[i].Mouthpiece = x1.insf[i].Mouthpiece;
                        x.insf[i].Leadpipe = x1.insf[i].Leadpipe;
                        x.insf[i].Cyl1 = x1.insf[i].Cyl1;
                        x.insf[i].Valves = x1.insf[i].Valves;
                        x.insf[i].Cyl2 = x1.insf[i].Cyl2;
                        x.insf[i].Bell = x1.insf[i].Bell;
                    }
                    // The duplicate goes at the end, so the indexes of the existing instruments do
                    // not change.
                    newInst[newInst.length - 1] = x;
                    System.gc();

                    Globala.db.Inst = newInst;
                    refresh();
                } else {
                    if (Globala.db.Inst == null) {
                        Globala.db.Inst = new Instrument[0];
                    }
                    newInst = new Instrument[Globala.db.Inst.length + 1];
                    for (int i = 0; i < Globala.db.Inst.length; i++) {
                        newInst[i] = Globala.db.Inst[i];
                    }
                    newInst[newInst.length - 1] = new Instrument("New1");

                    Globala.db.Inst = newInst;
                    refresh();
                }
            }
        }
        );
    }

    /**
     * Queues on the event thread: asks for confirmation, clears the current instrument, then
     * replaces Globala.db.Inst with an array that skips every selected index.
     */
    public void delete_Instrument() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Selected rows are mapped to instrument indexes through column 0 before anything
                // changes.
                int[] sel1 = Globala.mainf.IM.InstrumentList.getSelectedRows();
                int[] sel = new int[sel1.length];
                for (int i = 0; i < sel.length; i++) {
                    sel[i] = Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(sel1[i], 0).toString());
                }

                Instrument[] newInst;
                if (sel.length > 0 && Globala.db.Inst != null) {
                    String st = "";
                    // The prompt names the instrument when one is selected and gives a count when
                    // there are several.
                    if (sel.length > 1) {
                        st = "Delete " + sel.length + " instruments ?";
                    } else {
                        st = "Delete " + Globala.db.Inst[sel[0]].toString() + " ?";
                    }
                    int overwrite = JOptionPane.showConfirmDialog(null, st, "Delete",
                            JOptionPane.YES_NO_OPTION);
                    if (overwrite == JOptionPane.YES_OPTION) {
                        // The selection is reset and refreshTh runs synchronously first, so the
                        // editors built for the instrument about to go are replaced by the empty
                        // panel before the array shrinks.
                        Globala.mainf.IM.menu_edit_inst = -1;
                        InstrumentList.getSelectionModel().clearSelection();
                        Globala.mainf.IM.refreshTh();

                        // The surviving instruments keep their order and move down. Example: with
                        // 5 instruments and indexes {1, 3} selected, the new array of 3 holds the
                        // old 0, 2 and 4, so old index 4 becomes 2.
                        newInst = new Instrument[Math.max(0, Globala.db.Inst.length - sel.length)];
                        int r = 0;
                        for (int i = 0; i < Globala.db.Inst.length; i++) {
                            boolean cont = false;
                            for (int j = 0; j < sel.length; j++) {
                                if (i == sel[j]) {
                                    cont = true;
                                    break;
                                }
                            }
                            if (!cont) {
                                newInst[r] = Globala.db.Inst[i];
                                r++;
                            }

                        }

                        // The indexes shown in the tables are out of date until the refresh below
                        // rebuilds them from the new array.
                        Globala.db.Inst = newInst;
                        InstrumentList.getSelectionModel().clearSelection();
                        Globala.mainf.IM.refresh();
                    }
                }
            }
        }
        );
    }

    /**
     * Queues on the event thread. With no parts at all, this creates one part of this table's
     * type. With a part selected, a copy of it is inserted right after it; with none selected, a
     * new empty part of this table's type is appended.
     */
    public void add_InstrumentPart(JTable list) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int numsel = list.getSelectedRow();
                // ipart is an index into Globala.db.InstPart read from column 0, or -1 when
                // nothing is selected.
                int ipart = find_selected_InstrumentPart(list);

                InstrumentPart[] newParts;

                newParts = new InstrumentPart[Math.max(0, Globala.db.InstPart.length + 1)];
                // A new length of 1 means Globala.db.InstPart was empty, so the single slot gets a
                // fresh part.
                if (newParts.length == 1) {
                    newParts[0] = new InstrumentPart();
                    newParts[0].type = type_InstrumentPart(list);
                    Globala.db.InstPart = newParts;
                    refresh();
                } else {
                    // Appending leaves all existing indexes as they were.
                    if (ipart < 0) {
                        newParts[newParts.length - 1] = new InstrumentPart();
                        newParts[newParts.length - 1].type = type_InstrumentPart(list);
                        for (int i = 0; i < newParts.length - 1; i++) {
                            newParts[i] = Globala.db.InstPart[i];
                        }
                    } else {
                        // The copy goes at ipart + 1 and every later part moves up one index.
                        // Example: [A, B, C] with B selected becomes [A, B, B', C], and C moves
                        // from index 2 to 3.
                        newParts[ipart] = Globala.db.InstPart[ipart];
                        newParts[ipart + 1] = Globala.db.InstPart[ipart].copy();
                        for (int i = 0; i < newParts.length; i++) {
                            if (i < ipart) {
                                newParts[i] = Globala.db.InstPart[i];
                            } else if (i > ipart + 1) {
                                newParts[i] = Globala.db.InstPart[i - 1];
                            }
                        }
                    }

                    Globala.db.InstPart = newParts;
                    refresh();
                }
            }
        }
        );
    }

    /**
     * Compares by reference against the six alias fields, so only those exact table objects map to
     * a type string; any other table, or a null one, gives "".
     */
    public String type_InstrumentPart(JTable list) {
        if (list == MouthpieceList) {
            return "Mouthpiece";
        } else if (list == LeadpipeList) {
            return "Leadpipe";
        } else if (list == Cyl1List) {
            return "Cyl1";
        } else if (list == ValvesList) {
            return "Valves";
        } else if (list == Cyl2List) {
            return "Cyl2";
        } else if (list == BellList) {
            return "Bell";
        }
        return "";
    }

    /**
     * Returns the Globala.db.InstPart index held in column 0 of the first selected row, not the
     * row number, or -1 when nothing is selected.
     */
    public int find_selected_InstrumentPart(JTable list) {
        int sel = -1;
        if (list.getSelectedRow() >= 0) {
            sel = Integer.parseInt(list.getValueAt(list.getSelectedRow(), 0).toString());
        }
        return sel;
    }

    /**
     * Queues on the event thread and mirrors delete_Instrument for parts: confirm, clear the
     * current part, refresh synchronously, then rebuild Globala.db.InstPart without the selected
     * indexes.
     */
    public void delete_InstrumentPart(JTable list) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int[] sel1 = list.getSelectedRows();
                int[] sel = new int[sel1.length];
                for (int i = 0; i < sel.length; i++) {
                    sel[i] = Integer.parseInt(list.getValueAt(sel1[i], 0).toString());
                }

                InstrumentPart[] newParts;
                // Fingerings hold their own references to parts, and this code shrinks only
                // Globala.db.InstPart; the fingerings are left unchanged.
                if (sel.length > 0 && Globala.db.InstPart != null) {
                    String st = "";
                    if (sel.length > 1) {
                        st = "Delete " + sel.length + " parts ?";
                    } else {
                        st = "Delete " + Globala.db.InstPart[sel[0]].toString() + " ?";
                    }
                    int overwrite = JOptionPane.showConfirmDialog(null, st, "Delete",
                            JOptionPane.YES_NO_OPTION);
                    if (overwrite == JOptionPane.YES_OPTION) {
                        Globala.mainf.IM.menu_edit_instpart = -1;
                        list.getSelectionModel().clearSelection();
                        // The synchronous refresh replaces the part editor with the empty panel
                        // before the array is rebuilt.
                        Globala.mainf.IM.refreshTh();

                        // The remaining parts keep their order and move down, so the indexes in
                        // column 0 of the part tables are stale until the refresh below.
                        newParts = new InstrumentPart[Math.max(0, Globala.db.InstPart.length - sel.length)];
                        int r = 0;
                        for (int i = 0; i < Globala.db.InstPart.length; i++) {
                            boolean cont = false;
                            for (int j = 0; j < sel.length; j++) {
                                if (i == sel[j]) {
                                    cont = true;
                                    break;
                                }
                            }
                            if (!cont) {
                                newParts[r] = Globala.db.InstPart[i];
                                r++;
                            }

                        }

                        Globala.db.InstPart = newParts;
                        list.getSelectionModel().clearSelection();
                        Globala.mainf.IM.refresh();
                    }
                }
            }
        }
        );
    }

    /**
     * Makes the part selected in the given table the one being edited; with nothing selected this
     * stores -1, and the next refresh shows the empty panel.
     */
    public void refresh_Edit_InstPart(JTable list) {
        int ipart = find_selected_InstrumentPart(list);
        Globala.mainf.IM.menu_edit_instpart = ipart;
        Globala.mainf.IM.refresh();

    }

    /**
     * Writes the selected instruments to one CSV file chosen in a save dialog, and also writes a
     * hash file when the exportInstrumentHash preference is set.
     */
    public void exportInst() {
        // Table rows are mapped to instrument indexes through column 0.
        int[] ils = InstrumentList.getSelectedRows();
        int[] ils1 = new int[ils.length];
        for (int i = 0; i < ils1.length; i++) {
            ils1[i] = Integer.parseInt(Globala.mainf.IM.InstrumentList.getValueAt(ils[i], 0).toString());
        }
        ils = ils1;

        if (ils.length > 0) {
            // Nothing happens unless at least one row is selected and the table also reports a
            // selected column.
            if (InstrumentList.getSelectedColumn() > -1) {
                final JFileChooser fC = new JFileChooser();
                File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "Instruments" + File.separator);
                dir.mkdirs();
                fC.setCurrentDirectory(dir);
                fC.addChoosableFileFilter(new FileFilterCSV());
                fC.setAcceptAllFileFilterUsed(false);

                // A single instrument suggests "Instrument_" plus its toString text; several
                // suggest a name with a timestamp from Dates.now_toshortfilename.
                String st = "";
                if (ils.length == 1) {
                    st = "Instrument_" + Globala.db.Inst[ils[0]].toString();
                } else {
                    st = "Instruments_" + Dates.now_toshortfilename();
                }
                // " - ", spaces and both slashes become underscores. Example: "Trumpet - Bb"
                // becomes "Trumpet_Bb".
                st = st.replace(" - ", "_");
                st = st.replace(' ', '_');
                st = st.replace("\\", "_");
                st = st.replace("/", "_");
                File f0 = new File(st + ".csv");
                fC.setSelectedFile(f0);

                if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
                    String filename = fC.getSelectedFile().getAbsolutePath();
                    // Only the last four characters, lowercased, are checked: "notes.TXT" is kept
                    // as it is, while "out" becomes "out.csv".
                    if (!fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".csv")
                            && !fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".txt")) {
                        filename = fC.getSelectedFile().getAbsolutePath() + ".csv";
                    }
                    File f = new File(filename);
                    // An existing file is replaced only after the user confirms; any other answer
                    // returns without writing.
                    if (f.exists() && !f.isDirectory()) {
                        int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite",
                                JOptionPane.YES_NO_OPTION);
                        if (overwrite != JOptionPane.YES_OPTION) {
                            return;
                        }

                    }
                    // The first instrument is written with write and the rest with write_append,
                    // so a confirmed overwrite replaces the old contents.
                    Utils.write(filename, Globala.db.Inst[ils[0]].toCSV());
                    for (int i = 1; i < ils.length; i++) {
                        Utils.write_append(filename, Globala.db.Inst[ils[i]].toCSV());
                    }
                    // Only with exportInstrumentHash set, the hash file is written.
                    if (Globala.db.pref.exportInstrumentHash) {
                        writeHash(filename);
                    }
                }
            }
        }
    }

    /**
     * Reads the exported file back and writes its Crypt.hash to the same name with the last three
     * characters swapped for "txt", so "a.csv" gets "a.txt"; a ".txt" export gets ".txt" added, so
     * "a.txt" gets "a.txt.txt" and is not overwritten.
     */
    private static void writeHash(String filename) {
        String csv = Utils.read(filename);
        Utils.write(filename.toLowerCase().endsWith(".txt") ? filename + ".txt" : filename.substring(0, filename.length() - 3) + "txt", Crypt.hash(csv));
    }

    /**
     * Writes every instrument to one chosen file and then writes the hash file in all cases, with
     * no preference check.
     */
    public void exportInstAll() {
        final JFileChooser fC = new JFileChooser();
        File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "Instruments" + File.separator);
        dir.mkdirs();
        fC.setCurrentDirectory(dir);
        fC.addChoosableFileFilter(new FileFilterCSV());
        fC.setAcceptAllFileFilterUsed(false);

        String st = "";
        st = "Instruments_" + Dates.now_toshortfilename();

        st = st.replace(" - ", "_");
        st = st.replace(' ', '_');
        st = st.replace("\\", "_");
        st = st.replace("/", "_");
        File f0 = new File(st + ".csv");
        fC.setSelectedFile(f0);

        if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
            String filename = fC.getSelectedFile().getAbsolutePath();
            if (!fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".csv")
                    && !fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".txt")) {
                filename = fC.getSelectedFile().getAbsolutePath() + ".csv";
            }
            File f = new File(filename);
            if (f.exists() && !f.isDirectory()) {
                int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite",
                        JOptionPane.YES_NO_OPTION);
                if (overwrite != JOptionPane.YES_OPTION) {
                    return;
                }

            }
            // Writing an empty string first empties an existing file before each instrument is
            // appended.
            Utils.write(filename, "");
            for (int i = 0; i < Globala.db.Inst.length; i++) {
                Utils.write_append(filename, Globala.db.Inst[i].toCSV());
            }
            writeHash(filename);
        }
    }

    /**
     * Reads one chosen file whole and merges its instruments through importInstCSV.
     */
    public void importInst() {
        final JFileChooser fC = new JFileChooser();
        File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "Instruments" + File.separator);
        dir.mkdirs();
        fC.setCurrentDirectory(dir);
        fC.addChoosableFileFilter(new FileFilterCSV());
        fC.setMultiSelectionEnabled(false);
        fC.setAcceptAllFileFilterUsed(false);
        if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
            if (new File(fC.getSelectedFile().getAbsolutePath()).exists()) {
                String CSV = Utils.read(fC.getSelectedFile().getAbsolutePath());
                importInstCSV(CSV);
            }
        }
    }

    /**
     * Merges each instrument record found in the CSV text into Globala.db.Inst and adds its
     * fingerings' parts to Globala.db.InstPart. Records are matched by ID: a known ID replaces the
     * stored instrument, an unknown one is appended.
     */
    public static void importInstCSV(String CSV) {
        Instrument imported;
        // split removes the header marker, so piece 0 is whatever comes before the first marker
        // and is skipped, and each later piece is one record. Example: "xx" + M + "a" + M + "b"
        // gives ["xx", "a", "b"], and only M + "a" and M + "b" are parsed.
        String[] CSVs = CSV.split("InstrumentFile" + Instrument.version + ".;");
        if (CSVs.length < 1) {
            return;
        }
        for (int csvIndex = 1; csvIndex < CSVs.length; csvIndex++) {
            // The marker is put back because split stripped it.
            CSV = "InstrumentFile" + Instrument.version + ".;" + CSVs[csvIndex];

            imported = Instrument.fromCSV(CSV);
            if (imported != null) {
                // Every stored instrument with a matching ID is replaced, not just the first one
                // found.
                boolean update = false;
                for (int pos = 0; pos < Globala.db.Inst.length; pos++) {
                    if (imported.ID.equals(Globala.db.Inst[pos].ID)) {
                        update = true;
                        Globala.db.Inst[pos] = imported;
                    }
                }
                if (!update) {
                    Instrument[] newInst = new Instrument[Math.max(0, Globala.db.Inst.length + 1)];
                    for (int i = 0; i < Globala.db.Inst.length; i++) {
                        newInst[i] = Globala.db.Inst[i];
                    }
                    newInst[Globala.db.Inst.length] = imported;
                    Globala.db.Inst = newInst;
                }
                // Each fingering's six parts go through AddUpdateInstrumentPart, so a part used by
                // several fingerings is appended once and afterwards found by its ID.
                for (int i = 0; i < imported.insf.length; i++) {
                    AddUpdateInstrumentPart(imported.insf[i].Mouthpiece);
                    AddUpdateInstrumentPart(imported.insf[i].Leadpipe);
                    AddUpdateInstrumentPart(imported.insf[i].Cyl1);
                    AddUpdateInstrumentPart(imported.insf[i].Valves);
                    AddUpdateInstrumentPart(imported.insf[i].Cyl2);
                    AddUpdateInstrumentPart(imported.insf[i].Bell);
                }
            }
        }

        // A refresh happens only if the editor has been created; otherwise only the arrays change.
        if (Globala.mainf.IM != null) {
            Globala.mainf.IM.refresh();
        }

    }

    /**
     * Skips null. Otherwise it replaces every stored part with the same ID, or appends the part in
     * a new array one longer when no ID matches.
     */
    public static void AddUpdateInstrumentPart(InstrumentPart ip) {
        if (ip != null) {
            boolean update = false;
            for (int p = 0; p < Globala.db.InstPart.length; p++) {
                if (ip.ID.equals(Globala.db.InstPart[p].ID)) {
                    update = true;
                    Globala.db.InstPart[p] = ip;
                }
            }
            if (!update) {
                InstrumentPart[] newParts = new InstrumentPart[Math.max(0, Globala.db.InstPart.length + 1)];
                for (int j = 0; j < Globala.db.InstPart.length; j++) {
                    newParts[j] = Globala.db.InstPart[j];
                }
                newParts[Globala.db.InstPart.length] = ip;

                Globala.db.InstPart = newParts;

            }
        }

    }

    /**
     * Exports only the part being edited to a CSV chosen in a save dialog; no hash file is written
     * here.
     */
    public void exportInstPart() {
        if (Globala.mainf.IM.menu_edit_instpart >= 0) {
            final JFileChooser fC = new JFileChooser();
            File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "InstrumentsParts" + File.separator);
            dir.mkdirs();
            fC.setCurrentDirectory(dir);
            fC.addChoosableFileFilter(new FileFilterCSV());
            fC.setAcceptAllFileFilterUsed(false);

            String st = "NewInstrumentPart1";
            // The suggested name is the part's toString text, with the same underscore
            // replacements as the instrument export.
            st = Globala.db.InstPart[Globala.mainf.IM.menu_edit_instpart].toString();

            st = st.replace(" - ", "_");
            st = st.replace(' ', '_');
            st = st.replace("\\", "_");
            st = st.replace("/", "_");
            File f0 = new File(st + ".csv");
            fC.setSelectedFile(f0);

            if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
                String filename = fC.getSelectedFile().getAbsolutePath();
                if (!fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".csv")
                        && !fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".txt")) {
                    filename = fC.getSelectedFile().getAbsolutePath() + ".csv";
                }
                File f = new File(filename);
                if (f.exists() && !f.isDirectory()) {
                    int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite",
                            JOptionPane.YES_NO_OPTION);
                    if (overwrite != JOptionPane.YES_OPTION) {
                        return;
                    }

                }
                // write replaces the whole file with this one part's CSV.
                Utils.write(filename, Globala.db.InstPart[Globala.mainf.IM.menu_edit_instpart].toInstrumentCSV());
            }
        }
    }

    /**
     * Writes every part to one chosen file, emptying the file first, and then writes the hash
     * file.
     */
    public void exportInstPartAll() {
        final JFileChooser fC = new JFileChooser();
        File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "InstrumentsParts" + File.separator);
        dir.mkdirs();
        fC.setCurrentDirectory(dir);
        fC.addChoosableFileFilter(new FileFilterCSV());
        fC.setAcceptAllFileFilterUsed(false);

        String st = "";
        st = "InstrumentParts_" + Dates.now_toshortfilename();

        st = st.replace(" - ", "_");
        st = st.replace(' ', '_');
        st = st.replace("\\", "_");
        st = st.replace("/", "_");
        File f0 = new File(st + ".csv");
        fC.setSelectedFile(f0);

        if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
            String filename = fC.getSelectedFile().getAbsolutePath();
            if (!fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".csv")
                    && !fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".txt")) {
                filename = fC.getSelectedFile().getAbsolutePath() + ".csv";
            }
            File f = new File(filename);
            if (f.exists() && !f.isDirectory()) {
                int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite",
                        JOptionPane.YES_NO_OPTION);
                if (overwrite != JOptionPane.YES_OPTION) {
                    return;
                }

            }
            // The empty write truncates the file before each part is appended.
            Utils.write(filename, "");
            for (int i = 0; i < Globala.db.InstPart.length; i++) {
                Utils.write_append(filename, Globala.db.InstPart[i].toInstrumentCSV());
            }
            writeHash(filename);
        }
    }

    /**
     * Reads one chosen file whole and merges its parts through importInstPartCSV.
     */
    public void importInstPart() {
        final JFileChooser fC = new JFileChooser();
        File dir = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "InstrumentsParts" + File.separator);
        dir.mkdirs();
        fC.setCurrentDirectory(dir);
        fC.addChoosableFileFilter(new FileFilterCSV());
        fC.setMultiSelectionEnabled(false);
        fC.setAcceptAllFileFilterUsed(false);
        if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
            if (new File(fC.getSelectedFile().getAbsolutePath()).exists()) {
                String CSV = Utils.read(fC.getSelectedFile().getAbsolutePath());
                importInstPartCSV(CSV);
            }
        }
    }

    /**
     * Same split-and-merge by ID as importInstCSV, but for parts, using a marker ending in ";"
     * with no "." before it.
     */
    public static void importInstPartCSV(String CSV) {
        InstrumentPart imported;
        String[] CSVs = CSV.split("InstrumentPart" + InstrumentPart.version + ";");
        if (CSVs.length < 1) {
            return;
        }
        // Piece 0, the text before the first marker, is skipped; each later piece gets the marker
        // back before parsing, and a null parse result is ignored.
        for (int csvIndex = 1; csvIndex < CSVs.length; csvIndex++) {
            CSV = "InstrumentPart" + InstrumentPart.version + ";" + CSVs[csvIndex];

            imported = InstrumentPart.fromCSV(CSV);

            if (imported != null) {
                boolean update = false;
                for (int pos = 0; pos < Globala.db.InstPart.length; pos++) {
                    if (imported.ID.equals(Globala.db.InstPart[pos].ID)) {
                        update = true;
                        Globala.db.InstPart[pos] = imported;
                    }
                }
                if (!update) {
                    InstrumentPart[] newParts = new InstrumentPart[Math.max(0, Globala.db.InstPart.length + 1)];
                    for (int i = 0; i < Globala.db.InstPart.length; i++) {
                        newParts[i] = Globala.db.InstPart[i];
                    }
                    newParts[Globala.db.InstPart.length] = imported;
                    Globala.db.InstPart = newParts;
                }
            }
        }

        if (Globala.mainf.IM != null) {
            Globala.mainf.IM.refresh();
        }

    }

    /**
     * Labels the bars "1" to "n", one per value, and hands them to the full overload with the
     * given label.
     */
    public static void refresh_Graph(JPanel panel, double[] y, String lab, boolean cents) {
        String[] categories = new String[y.length];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = Integer.toString(i + 1);
        }
        refresh_Graph(panel, categories, y, lab, cents);
    }

    /**
     * Same numbering of categories, with an empty label, so the full overload adds no label above
     * the chart.
     */
    public static void refresh_Graph(JPanel panel, double[] y, boolean cents) {
        String[] categories = new String[y.length];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = Integer.toString(i + 1);
        }
        refresh_Graph(panel, categories, y, "", cents);
    }

    /**
     * Renderer used when cents is true: it colours each bar by its own value instead of by series.
     */
    static class CustomBarRenderer3D extends BarRenderer3D {

        /**
         * Green when the value lies strictly between -5 and 5, red otherwise. Example: 4.9 is
         * green, while -5 and 7 are red.
         */
        @Override
        public Paint getItemPaint(int row, int column) {
            CategoryDataset dataset = getPlot().getDataset();
            double value = dataset.getValue(row, column).doubleValue();
            if (value < 5 && value > -5) {
                return new Color(85, 255, 85);
            } else {
                return new Color(255, 85, 85);
            }
        }
    }

    /**
     * Replaces the contents of pan with a 3D bar chart of y, under an optional text label.
     */
    public static void refresh_Graph(JPanel pan, String[] cat, double[] y, String lab, boolean cents) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // All values go into one series named "1", so cat must be at least as long as y.
        for (int i = 0; i < y.length; i++) {
            dataset.addValue(y[i], "1", cat[i]);
        }

        // No title or axis labels, and the legend is removed below, because there is only one
        // series.
        JFreeChart chart = ChartFactory.createBarChart3D(
                null,
                null,
                null,
                dataset
        );
        chart.removeLegend();

        CategoryPlot plot = (CategoryPlot) chart.getPlot();

        // In cents mode, the colour-by-value renderer replaces the default one.
        if (cents) {
            CustomBarRenderer3D renderer = new CustomBarRenderer3D();
            plot.setRenderer(renderer);
        }

        // The cast works in both cases: the custom renderer extends BarRenderer3D, and
        // createBarChart3D installs a BarRenderer3D.
        BarRenderer3D barRenderer = ((BarRenderer3D) plot.getRenderer());
        barRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        barRenderer.setBaseItemLabelsVisible(true);

        // Value labels sit at the middle of each bar, turned a quarter turn with -π/2 so they read
        // vertically, for both negative and positive bars.
        barRenderer.setBaseNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER,
                TextAnchor.CENTER, TextAnchor.CENTER, -FastMath.PI / 2));
        barRenderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER,
                TextAnchor.CENTER, TextAnchor.CENTER, -FastMath.PI / 2));
        plot.setRenderer(barRenderer);

        barRenderer.setBaseItemLabelsVisible(true);
        // A bar takes at most 5% of the axis length, which keeps bars narrow when there are few
        // values.
        barRenderer.setMaximumBarWidth(0.05);
        plot.setRenderer(barRenderer);

        // In cents mode the value axis is fixed from -50 to 50 instead of fitting the data.
        if (cents) {
            NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
            rangeAxis.setRange(-50.0, 50.0);
        }
        // The chart theme is applied after the renderer and axis settings.
        ChartUtilities.applyCurrentTheme(chart);

        // The chart panel takes the current size of pan, so a panel not yet laid out gives 0 by 0.
        int w = pan.getWidth();
        int h = pan.getHeight();
        ChartPanel chartPanel = new ChartPanel(chart, w, h, 0, 0, w, h, true, true, true, true, true, true);
        // pan is cleared and switched to a vertical BoxLayout, so the label, when present, sits
        // above the chart.
        pan.removeAll();
        pan.setLayout(new BoxLayout(pan, BoxLayout.PAGE_AXIS));
        if (lab != null && lab.length() > 0) {
            JLabel label = new JLabel();
            label.setText(lab);
            pan.add(label);
        }
        pan.add(chartPanel);

    }

}
