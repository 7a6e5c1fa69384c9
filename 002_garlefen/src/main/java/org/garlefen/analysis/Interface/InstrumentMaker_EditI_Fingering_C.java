/*
 * Edits one fingering of an instrument in the shared database and redraws its bore and graphs as
 * edits arrive. The constructor binds insf to the database object, builds the bore drawing, drops
 * the FEM tabs when that option is off, fills the widgets through load, and only then sets loaded.
 * Later widget events write back into insf: name keys set the name; combo actions run
 * refreshParts, which refills all six slots and redraws the bore; table changes run refreshWanted,
 * which rebuilds the wanted arrays and the graphs. Resizing the tab pane also redraws the graphs,
 * and that resize is how the first graphs appear.
 */
package org.garlefen.analysis.Interface;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;

/**
 * Edits one fingering of ClassLoadera.g.db.Inst[instrument]: its name, the part in each slot and
 * the wanted frequencies, and shows the graphs of InstrumentMaker.getInstrumentFingeringGraph
 * and the drawing of the whole bore. Edits go straight into the fingering.
 */
public class InstrumentMaker_EditI_Fingering_C extends javax.swing.JPanel {

    /**
     * Indices into ClassLoadera.g.db.Inst and its insf array.
     */
    public int instrument = 0;
    /**
     * The position of this fingering in the insf array of the chosen instrument.
     */
    public int fingering = 0;

    /**
     * Holds the same object as the database array element, so name, slot and wanted-array changes
     * made here are changes to the database entry itself.
     */
    public InstrumentFingering insf;

    /**
     * Bore drawing shown on the Drawing tab. Its ip field is replaced whenever the parts change.
     */
    public InstrumentMaker_PNG PNG;

    /**
     * Stays false until the constructor ends, so filling the widgets does not write back.
     */
    public boolean loaded = false;

    public InstrumentMaker_EditI_Fingering_C(int instrument, int fingering) {
        // Must come first, because every later step fills or removes widgets that it creates.
        initComponents();

        this.instrument = instrument;
        this.fingering = fingering;
        // Both indices must be in range for the database arrays, otherwise this line throws before
        // any state is set.
        insf = ClassLoadera.g.db.Inst[instrument].insf[fingering];
        // Null result arrays become empty ones, which getInstrumentFingeringGraph needs.
        insf.fixFMPQAV();

        // The drawing starts from the parts held by the fingering when the panel opens.
        PNG = new InstrumentMaker_PNG(insf.getAllParts());
        // Replaces the BorderLayout set in initComponents with a vertical BoxLayout holding only
        // the drawing.
        NC.removeAll();
        NC.setLayout(new BoxLayout(NC, BoxLayout.PAGE_AXIS));
        NC.add(PNG);
        // The drawing is made at the size of its panel, so it is made again once the panel is
        // laid out and on every resize.
        NC.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                PNG.refresh();
            }
        });

        // The FEM tabs are the last four, so they are dropped from the end.
        if (!ClassLoadera.g.db.pref.activate_FEM) {
            // Removal is by component, not by position. When the tabs are gone, refresh_graphs
            // also skips NN9 to NN16, because it checks the same preference.
            jTabbedPane1.remove(jPanel8);
            jTabbedPane1.remove(jPanel7);
            jTabbedPane1.remove(jPanel6);
            jTabbedPane1.remove(jPanel5);
        }

        // Filling the combos and the table fires action and table-model events. Because loaded is
        // still false, refreshParts and refreshWanted return at once, so half-filled widgets are
        // never copied into insf.
        load();

        loaded = true;
    }

    /**
     * Fills the name, the part combos and the wanted frequency table from the fingering.
     */
    public void load() {
        // Shows the stored name. Later edits write it back through nameKeyReleased.
        name.setText(insf.name);

        // Each slot combo is filled with its type name and the part the fingering currently holds
        // in that slot, which may be null.
        loadPartList(MouthpieceList, "Mouthpiece", insf.Mouthpiece);
        loadPartList(LeadpipeList, "Leadpipe", insf.Leadpipe);
        loadPartList(Cyl1List, "Cyl1", insf.Cyl1);
        loadPartList(ValvesList, "Valves", insf.Valves);
        loadPartList(Cyl2List, "Cyl2", insf.Cyl2);
        loadPartList(BellList, "Bell", insf.Bell);

        DefaultTableModel model2 = (DefaultTableModel) WantedList.getModel();
        // The count is taken first, because each removeRow shrinks the model and removing row 0
        // that many times empties it.
        int rcnt2 = model2.getRowCount();
        for (int i = 0; i < rcnt2; i++) {
            model2.removeRow(0);
        }
        int nb = 0;
        if (insf.WantedFrequencies != null) {
            nb = insf.WantedFrequencies.length;
            for (int i = 0; i < nb; i++) {
                // The deviation and coefficient arrays may be null or shorter than the frequency
                // array. A missing entry shows as an empty cell. For example, with 3 frequencies
                // and 2 deviations, row 2 has an empty deviation.
                Object cents = (insf.WantedCentsDeviation != null && i < insf.WantedCentsDeviation.length) ? insf.WantedCentsDeviation[i] : null;
                Object coeff = (insf.FrequenciesCoeff != null && i < insf.FrequenciesCoeff.length) ? insf.FrequenciesCoeff[i] : null;
                model2.addRow(new Object[]{insf.WantedFrequencies[i], cents, coeff});
            }
        }
        // Blank rows up to the number of resonances computed, at least five.
        for (int i = nb; i < Math.max(nb + 5, ClassLoadera.g.db.pref.number_max_of_resonance); i++) {
            model2.addRow(new Object[]{null, null, null});
        }
    }

    /**
     * "None" first, then the database parts of this type. The part the fingering holds is found
     * by ID; a part missing from the database is added to the combo so it still shows.
     */
    public void loadPartList(JComboBox<Object> list, String type, InstrumentPart held) {
        // Clearing and refilling fires action events, which reach refreshParts.
        list.removeAllItems();
        list.addItem("None");
        Object sel = "None";
        for (int i = 0; i < ClassLoadera.g.db.InstPart.length; i++) {
            // Each database part must have a non-null type and ID, since equals is called on them.
            if (ClassLoadera.g.db.InstPart[i].type.equals(type)) {
                list.addItem(ClassLoadera.g.db.InstPart[i]);
                if (held != null && ClassLoadera.g.db.InstPart[i].ID.equals(held.ID)) {
                    sel = ClassLoadera.g.db.InstPart[i];
                }
            }
        }
        // sel still being "None" means no database part of this type had the held ID, so the held
        // part is added at the end and selected.
        if (held != null && sel.equals("None")) {
            list.addItem(held);
            sel = held;
        }
        list.setSelectedItem(sel);
    }

    /**
     * The part chosen in a combo, or null for "None".
     */
    public InstrumentPart selectedPart(JComboBox<Object> list) {
        // "None" is a String and fails the instanceof test, and so does an empty selection; both
        // give null.
        if (list.getSelectedItem() instanceof InstrumentPart) {
            return (InstrumentPart) list.getSelectedItem();
        }
        return null;
    }

    /**
     * Puts the chosen parts into the slots of the fingering and redraws its bore.
     */
    public void refreshParts() {
        // Drops the action events fired while load fills the combos.
        if (!loaded) {
            return;
        }
        // All six slots are rewritten on any combo change, not only the slot that changed.
        insf.Mouthpiece = selectedPart(MouthpieceList);
        insf.Leadpipe = selectedPart(LeadpipeList);
        insf.Cyl1 = selectedPart(Cyl1List);
        insf.Valves = selectedPart(ValvesList);
        insf.Cyl2 = selectedPart(Cyl2List);
        insf.Bell = selectedPart(BellList);
        // The drawing gets the new part list before it redraws.
        PNG.ip = insf.getAllParts();
        PNG.refresh();
    }

    /**
     * Rows with a wanted frequency make the WantedFrequencies, WantedCentsDeviation and
     * FrequenciesCoeff arrays; an empty deviation counts 0 and an empty coefficient 1. The other
     * wanted arrays keep their values but take the same length, because the differences to the
     * wanted values read them at every wanted frequency.
     */
    public void refreshWanted() {
        // Drops the table events fired while load empties and fills the table.
        if (!loaded) {
            return;
        }
        DefaultTableModel model2 = (DefaultTableModel) WantedList.getModel();
        // The first pass only counts rows, to size the arrays.
        int nb = 0;
        for (int i = 0; i < model2.getRowCount(); i++) {
            // A cell that is empty or not a number reads as -1. That row, like a row with 0 or a
            // negative frequency, is left out. For example, rows "440", "", "abc", "880" give nb =
            // 2.
            if (cellValue(model2.getValueAt(i, 0), -1) > 0) {
                nb++;
            }
        }
        double[] f = new double[nb];
        double[] c = new double[nb];
        double[] k = new double[nb];
        nb = 0;
        for (int i = 0; i < model2.getRowCount(); i++) {
            if (cellValue(model2.getValueAt(i, 0), -1) > 0) {
                f[nb] = cellValue(model2.getValueAt(i, 0), -1);
                // An empty deviation reads as 0 and an empty coefficient as 1. For example, a row
                // "440", "", "" gives f 440, c 0, k 1.
                c[nb] = cellValue(model2.getValueAt(i, 1), 0);
                k[nb] = cellValue(model2.getValueAt(i, 2), 1);
                nb++;
            }
        }
        insf.WantedFrequencies = f;
        insf.WantedCentsDeviation = c;
        insf.FrequenciesCoeff = k;
        // For example, old magnitudes of length 5 with nb 3 keep their first three values. With nb
        // 7, the two new entries are 0.
        insf.WantedMagnitudes = sameLength(insf.WantedMagnitudes, nb);
        insf.WantedPhases = sameLength(insf.WantedPhases, nb);
        insf.WantedMagnitudesPFactors = sameLength(insf.WantedMagnitudesPFactors, nb);
        // Graphs are redrawn only after all six arrays agree in length.
        refresh_graphs();
    }

    /**
     * Uses toString, so it reads both the Double values that load puts in and the String values
     * that cell edits leave. For example, " 440 " gives 440.0, and null, blank or "x" give the
     * empty value passed in.
     */
    public static double cellValue(Object o, double empty) {
        if (o == null || o.toString().trim().length() < 1) {
            return empty;
        }
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return empty;
        }
    }

    /**
     * Returns a new array of length nb and copies min(nb, a.length) values. A null a gives nb
     * zeros, and nb 0 gives an empty array.
     */
    public static double[] sameLength(double[] a, int nb) {
        double[] r = new double[nb];
        for (int i = 0; a != null && i < nb && i < a.length; i++) {
            r[i] = a[i];
        }
        return r;
    }

    /**
     * Rows of getInstrumentFingeringGraph: 0 to 7 for the results, 8 to 15 for the FEM results
     * (null without them). refresh_Graph sizes each chart to its panel, so this runs once the
     * tabs are laid out and again on every resize.
     */
    public void refresh_graphs() {
        // g must have at least 8 rows, and 16 when FEM is active.
        double[][] g = ClassLoadera.g.mainf.IM.getInstrumentFingeringGraph(insf);

        // On the tuning tab the cents distance is drawn on the left and the Hz distance on the
        // right. On the other three tabs the values are on the left and their distances on the
        // right, which is why the indices swap in pairs (3 then 2, 5 then 4, 7 then 6).
        InstrumentMaker.refresh_Graph(NN1, g[0], "Distance (Cents)", true);
        InstrumentMaker.refresh_Graph(NN2, g[1], "Distance (Hz)", false);
        InstrumentMaker.refresh_Graph(NN3, g[3], "Magnitudes (dB)", false);
        InstrumentMaker.refresh_Graph(NN4, g[2], "Distance (dB)", false);
        InstrumentMaker.refresh_Graph(NN5, g[5], "Phases (deg)", false);
        InstrumentMaker.refresh_Graph(NN6, g[4], "Distance (deg)", false);
        InstrumentMaker.refresh_Graph(NN7, g[7], "PFactor (5c)", false);
        InstrumentMaker.refresh_Graph(NN8, g[6], "Distance (5c)", false);
        // Without FEM, or when g[8] is null, NN9 to NN16 are left unchanged.
        if (ClassLoadera.g.db.pref.activate_FEM && g[8] != null) {
            InstrumentMaker.refresh_Graph(NN9, g[8], "Distance (Cents)", true);
            InstrumentMaker.refresh_Graph(NN10, g[9], "Distance (Hz)", false);
            InstrumentMaker.refresh_Graph(NN11, g[11], "Magnitudes (dB)", false);
            InstrumentMaker.refresh_Graph(NN12, g[10], "Distance (dB)", false);
            InstrumentMaker.refresh_Graph(NN13, g[13], "Phases (deg)", false);
            InstrumentMaker.refresh_Graph(NN14, g[12], "Distance (deg)", false);
            InstrumentMaker.refresh_Graph(NN15, g[15], "PFactor (5c)", false);
            InstrumentMaker.refresh_Graph(NN16, g[14], "Distance (5c)", false);
        }
        // New chart components were added to the panels, so the pane is laid out and painted
        // again.
        jTabbedPane1.revalidate();
        jTabbedPane1.repaint();
    }

    /**
     * Builds the left editor column, with the name, the six slot combos and the wanted table, and
     * the tab pane of drawing and graphs that fills the rest.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        W = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        name = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        MouthpieceList = new javax.swing.JComboBox<Object>();
        jLabel3 = new javax.swing.JLabel();
        LeadpipeList = new javax.swing.JComboBox<Object>();
        jLabel4 = new javax.swing.JLabel();
        Cyl1List = new javax.swing.JComboBox<Object>();
        jLabel5 = new javax.swing.JLabel();
        ValvesList = new javax.swing.JComboBox<Object>();
        jLabel6 = new javax.swing.JLabel();
        Cyl2List = new javax.swing.JComboBox<Object>();
        jLabel7 = new javax.swing.JLabel();
        BellList = new javax.swing.JComboBox<Object>();
        jLabel8 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        WantedList = new javax.swing.JTable();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        NC = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        NN1 = new javax.swing.JPanel();
        NN2 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        NN3 = new javax.swing.JPanel();
        NN4 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        NN5 = new javax.swing.JPanel();
        NN6 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        NN7 = new javax.swing.JPanel();
        NN8 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        NN9 = new javax.swing.JPanel();
        NN10 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        NN11 = new javax.swing.JPanel();
        NN12 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        NN13 = new javax.swing.JPanel();
        NN14 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        NN15 = new javax.swing.JPanel();
        NN16 = new javax.swing.JPanel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 0, 4, 0));
        // A maximum height of 340 keeps the panel 340 pixels tall in layouts that honour maximum
        // size, while its width can stretch.
        setMaximumSize(new java.awt.Dimension(32767, 340));
        setPreferredSize(new java.awt.Dimension(0, 340));
        setLayout(new java.awt.BorderLayout());

        // The editor column keeps a 430 pixel preferred width on the WEST side, and the tabs take
        // the rest.
        W.setPreferredSize(new java.awt.Dimension(430, 330));
        W.setLayout(new java.awt.BorderLayout());

        // Two columns and as many rows as needed: each label is followed by its field. The last
        // label has no partner, so the last row is only half filled.
        jPanel9.setLayout(new java.awt.GridLayout(0, 2, 4, 2));

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 12)); // NOI18N
        jLabel1.setText("Fingering:");
        jPanel9.add(jLabel1);

        // Every key release copies the whole text into the fingering.
        name.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        jPanel9.add(name);

        jLabel2.setText("Mouthpiece:");
        jPanel9.add(jLabel2);

        // All six combos share PartListActionPerformed, which rewrites every slot at once.
        MouthpieceList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(MouthpieceList);

        jLabel3.setText("Leadpipe:");
        jPanel9.add(jLabel3);

        LeadpipeList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(LeadpipeList);

        jLabel4.setText("Cyl1:");
        jPanel9.add(jLabel4);

        Cyl1List.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(Cyl1List);

        jLabel5.setText("Valves:");
        jPanel9.add(jLabel5);

        ValvesList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(ValvesList);

        jLabel6.setText("Cyl2:");
        jPanel9.add(jLabel6);

        Cyl2List.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(Cyl2List);

        jLabel7.setText("Bell:");
        jPanel9.add(jLabel7);

        BellList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PartListActionPerformed(evt);
            }
        });
        jPanel9.add(BellList);

        jLabel8.setText("Wanted frequencies:");
        jPanel9.add(jLabel8);

        W.add(jPanel9, java.awt.BorderLayout.NORTH);

        WantedList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Cells stay editable, since DefaultTableModel allows editing by default. Typed values
        // arrive as Strings, and cellValue parses them.
        WantedList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "Frequency (Hz)", "Cents deviation", "Coeff"
                }
        ) {
            Class[] types = new Class[]{
                java.lang.Object.class, java.lang.Object.class, java.lang.Object.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        WantedList.setColumnSelectionAllowed(true);
        WantedList.getTableHeader().setReorderingAllowed(false);
        // The listener is on this model, so every setValueAt, addRow or removeRow reaches
        // refreshWanted. A model set later would not have it.
        WantedList.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
            public void tableChanged(javax.swing.event.TableModelEvent evt) {
                WantedListTableChanged(evt);
            }
        });
        // Key presses in the table go to TableUtils.
        WantedList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                WantedListKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(WantedList);
        WantedList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        W.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        add(W, java.awt.BorderLayout.WEST);

        jTabbedPane1.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        // Each resize redraws every graph at the new size.
        jTabbedPane1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jTabbedPane1ComponentResized(evt);
            }
        });

        NC.setLayout(new java.awt.BorderLayout());
        // The Drawing tab is first, so it shows when the panel opens.
        jTabbedPane1.addTab("Drawing", NC);

        addGraphTab(jPanel1, NN1, NN2, "Tuning (Cents)");
        addGraphTab(jPanel2, NN3, NN4, "Magnitude");
        addGraphTab(jPanel3, NN5, NN6, "Phase");
        addGraphTab(jPanel4, NN7, NN8, "PFactor");
        // The FEM tabs must stay last: the constructor removes them when FEM is off.
        addGraphTab(jPanel5, NN9, NN10, "Tuning (Cents) FEM");
        addGraphTab(jPanel6, NN11, NN12, "Magnitude FEM");
        addGraphTab(jPanel7, NN13, NN14, "Phase FEM");
        addGraphTab(jPanel8, NN15, NN16, "PFactor FEM");

        add(jTabbedPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    /**
     * Splits a tab into two equal halves. Each half gets a horizontal BoxLayout so the chart
     * placed in it fills its width. The tab is appended at the end of jTabbedPane1.
     */
    private void addGraphTab(JPanel tab, JPanel left, JPanel right, String title) {
        tab.setLayout(new java.awt.GridLayout(1, 2));
        left.setLayout(new javax.swing.BoxLayout(left, javax.swing.BoxLayout.LINE_AXIS));
        tab.add(left);
        right.setLayout(new javax.swing.BoxLayout(right, javax.swing.BoxLayout.LINE_AXIS));
        tab.add(right);
        jTabbedPane1.addTab(title, tab);
    }

    private void nameKeyReleased(java.awt.event.KeyEvent evt) {
        // Ignores keys typed before the constructor finishes.
        if (!loaded) {
            return;
        }
        insf.name = name.getText();
    }

    /**
     * Any change in any slot combo leads to the same full refresh.
     */
    private void PartListActionPerformed(java.awt.event.ActionEvent evt) {
        refreshParts();
    }

    /**
     * Every model change, including added or removed rows, rebuilds the wanted arrays.
     */
    private void WantedListTableChanged(javax.swing.event.TableModelEvent evt) {
        refreshWanted();
    }

    /**
     * The key is passed to TableUtils for copy and paste of cells.
     */
    private void WantedListKeyPressed(java.awt.event.KeyEvent evt) {
        TableUtils.TableKeyPressed(evt);
    }

    private void jTabbedPane1ComponentResized(java.awt.event.ComponentEvent evt) {
        // Also gives the first drawing of the graphs, once the tab pane gets its size.
        refresh_graphs();
    }

    // Variables declaration - do not modify
    public javax.swing.JComboBox<Object> BellList;
    public javax.swing.JComboBox<Object> Cyl1List;
    public javax.swing.JComboBox<Object> Cyl2List;
    public javax.swing.JComboBox<Object> LeadpipeList;
    public javax.swing.JComboBox<Object> MouthpieceList;
    /**
     * Holds only the bore drawing once the constructor has run.
     */
    public javax.swing.JPanel NC;
    /**
     * NN1 to NN16 are the chart panels that refresh_graphs draws into, two per graph tab.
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
    public javax.swing.JComboBox<Object> ValvesList;
    public javax.swing.JPanel W;
    public javax.swing.JTable WantedList;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JTabbedPane jTabbedPane1;
    public javax.swing.JTextField name;
    // End of variables declaration
}
