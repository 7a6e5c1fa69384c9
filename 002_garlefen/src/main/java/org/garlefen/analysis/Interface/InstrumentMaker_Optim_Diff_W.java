/*
 * Shows two tabs, one holding a table of instruments and one a table of fingerings, and turns each
 * user action into a change of shared state on ClassLoadera.g.mainf.IM followed by IM.refresh().
 * Switching tabs sets IM.menu_optim to 0 or 1. Releasing a mouse button or key on the instrument
 * table stores an integer taken from column 0 of the selected row of IM.OInstrumentList in
 * IM.menu_edit_inst. On the fingering table it stores the selected row index of IM.OFingeringList
 * in IM.menu_optim_fing. Every handler first checks IM.is_calc and does nothing while it is set,
 * and the tab handler also waits for the loaded flag that is set at the end of construction.
 */
package org.garlefen.analysis.Interface;

import javax.swing.JTable;

import org.garlefen.ClassLoadera;

public class InstrumentMaker_Optim_Diff_W extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_Optim_Diff_W
     */
    public InstrumentMaker_Optim_Diff_W() {
        initComponents();
        // Set only after initComponents() has added both tabs, because adding the first tab
        // changes the selected index from -1 to 0 and fires stateChanged; without this flag that
        // event would write IM.menu_optim and call IM.refresh() while the panel is still being
        // built.
        loaded = true;
    }

    public boolean loaded = false;

    /**
     * Both tables start with no rows and this class never adds any; they are public, so their
     * models can be filled from outside.
     */
    public JTable FingeringList;
    public JTable InstrumentList;
    public javax.swing.JTabbedPane Tabs;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane5;

    @SuppressWarnings("unchecked")
    private void initComponents() {

        Tabs = new javax.swing.JTabbedPane();

        jPanel1 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        InstrumentList = new javax.swing.JTable();

        jPanel2 = new javax.swing.JPanel();
        jScrollPane5 = new javax.swing.JScrollPane();
        FingeringList = new javax.swing.JTable();

        setPreferredSize(new java.awt.Dimension(300, 462));
        setLayout(new java.awt.BorderLayout());

        Tabs.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        Tabs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                TabsStateChanged(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel5.setPreferredSize(new java.awt.Dimension(1000, 0));
        jPanel5.setLayout(new java.awt.BorderLayout());

        jScrollPane3.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N

        InstrumentList.setAutoCreateRowSorter(true);
        InstrumentList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Six read-only columns; column 0 holds the integer text that the instrument handlers pass
        // to Integer.parseInt, and it is hidden further down by giving it zero width.
        InstrumentList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type", "Type2", "Type3", "Type4"
                }
        ) {
            // Indexed by column, so both arrays must stay six long to match the header; types[5]
            // being Object instead of String changes which renderer JTable picks for that column.
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Object.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Cell-level selection combined with SINGLE_INTERVAL_SELECTION on the column model lets
        // the user select a run of adjacent columns; the handlers only use a selected row.
        InstrumentList.setColumnSelectionAllowed(true);
        InstrumentList.getTableHeader().setReorderingAllowed(false);
        InstrumentList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                InstrumentListMouseReleased(evt);
            }
        });
        InstrumentList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                InstrumentListKeyReleased(evt);
            }
        });
        jScrollPane3.setViewportView(InstrumentList);
        // The mode is set on the column model's selection model, so row selection keeps JTable's
        // default mode.
        InstrumentList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // setModel has already created the six columns, so this test holds here; setting min,
        // preferred and max width to 0 hides column 0 on screen while getValueAt can still read
        // it.
        if (InstrumentList.getColumnModel().getColumnCount() > 0) {
            InstrumentList.getColumnModel().getColumn(0).setMinWidth(0);
            InstrumentList.getColumnModel().getColumn(0).setPreferredWidth(0);
            InstrumentList.getColumnModel().getColumn(0).setMaxWidth(0);
            InstrumentList.getColumnModel().getColumn(1).setPreferredWidth(200);
            InstrumentList.getColumnModel().getColumn(2).setPreferredWidth(200);
            InstrumentList.getColumnModel().getColumn(3).setPreferredWidth(200);
            InstrumentList.getColumnModel().getColumn(4).setPreferredWidth(200);
            InstrumentList.getColumnModel().getColumn(5).setPreferredWidth(200);
        }

        jPanel5.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        // jPanel5 has a preferred width of 1000, so when the tab is narrower, jScrollPane2 shows
        // the table through a horizontal scroll instead of squeezing the five 200-wide columns.
        jScrollPane2.setViewportView(jPanel5);
        jPanel1.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        Tabs.addTab("Instrument", jPanel1);

        jPanel2.setLayout(new java.awt.BorderLayout());

        FingeringList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        FingeringList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "Name"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        FingeringList.setColumnSelectionAllowed(true);
        FingeringList.getTableHeader().setReorderingAllowed(false);
        FingeringList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                FingeringListMouseReleased(evt);
            }
        });
        FingeringList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                FingeringListKeyReleased(evt);
            }
        });
        jScrollPane5.setViewportView(FingeringList);
        FingeringList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        jPanel2.add(jScrollPane5, java.awt.BorderLayout.CENTER);

        Tabs.addTab("Fingering (Quick change)", jPanel2);

        add(Tabs, java.awt.BorderLayout.CENTER);
    }

    private void TabsStateChanged(javax.swing.event.ChangeEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;

        // Index 0 is the instrument tab because it was added first; any other index, which here
        // can only be the fingering tab, maps to 1.
        if (Tabs.getSelectedIndex() == 0) {
            ClassLoadera.g.mainf.IM.menu_optim = 0;
        }
        else {
            ClassLoadera.g.mainf.IM.menu_optim = 1;
        }
        ClassLoadera.g.mainf.IM.refresh();
    }

    /**
     * The mouse and key handlers do identical work, so clicks and keyboard navigation record the
     * selection the same way; the stored value is -1 when IM.OFingeringList has no selected row.
     */
    private void FingeringListKeyReleased(java.awt.event.KeyEvent evt) {
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.menu_optim_fing = ClassLoadera.g.mainf.IM.OFingeringList.getSelectedRow();
        ClassLoadera.g.mainf.IM.refresh();
    }

    private void FingeringListMouseReleased(java.awt.event.MouseEvent evt) {
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.menu_optim_fing = ClassLoadera.g.mainf.IM.OFingeringList.getSelectedRow();
        ClassLoadera.g.mainf.IM.refresh();
    }

    /**
     * Column 0 of the selected row must hold text that Integer.parseInt accepts; otherwise a
     * NumberFormatException stops the handler before menu_edit_inst is written or refresh() runs.
     * The value is taken from column 0 rather than from the row index, so it does not depend on
     * how the rows are ordered.
     */
    private void InstrumentListKeyReleased(java.awt.event.KeyEvent evt) {
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.menu_edit_inst = Integer.parseInt(ClassLoadera.g.mainf.IM.OInstrumentList.getValueAt(ClassLoadera.g.mainf.IM.OInstrumentList.getSelectedRow(), 0).toString());
        ClassLoadera.g.mainf.IM.refresh();
    }

    private void InstrumentListMouseReleased(java.awt.event.MouseEvent evt) {
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.menu_edit_inst = Integer.parseInt(ClassLoadera.g.mainf.IM.OInstrumentList.getValueAt(ClassLoadera.g.mainf.IM.OInstrumentList.getSelectedRow(), 0).toString());
        ClassLoadera.g.mainf.IM.refresh();
    }
}
