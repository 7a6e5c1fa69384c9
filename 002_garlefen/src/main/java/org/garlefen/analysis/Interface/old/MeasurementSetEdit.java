/*
 * Provides a Swing window that creates a new measurement set or replaces an existing one in the
 * database reached through ClassLoadera.g.db. The constructor builds the form and calls refresh,
 * which copies the instruments (only those with combinations), mouthpieces and audio hardware
 * couples into the lists inst, mouth and ahc. refresh then fills the three combo boxes with labels
 * ending in each entry's list index, and refresh2 fills the table with the chosen instrument's
 * combinations. Choosing another instrument reruns refresh2. The Add button maps the combo labels
 * and selected rows back to objects, builds a MeasurementSet, stores it, saves the database and
 * closes the window.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.AudioHardwareCouple;
import org.garlefen.analysis.Instrument.Combination;
import org.garlefen.analysis.Instrument.Instrument;
import org.garlefen.analysis.Instrument.Mouthpiece;
import org.garlefen.analysis.MeasurementSet;

public class MeasurementSetEdit extends javax.swing.JFrame {

    /**
     * Index into ClassLoadera.g.db.measurementsets of the set being edited, or -1 (from the
     * no-argument constructor) to create a new set; every branch on editing versus creating tests
     * this for being negative.
     */
    public int selected;
    /**
     * Candidate lists behind the combo boxes; a combo entry at index k+1 stands for list element
     * k, because index 0 holds the empty choice.
     */
    public ArrayList<Instrument> inst;
    public ArrayList<Mouthpiece> mouth;
    public ArrayList<AudioHardwareCouple> ahc;

    /**
     * Creates new form MeasurementSetEdit
     */
    public MeasurementSetEdit() {
        this(-1);
    }

    /**
     * Builds the components before refresh runs, because refresh writes into the combo boxes, the
     * comment area and the table.
     */
    public MeasurementSetEdit(int ID) {
        initComponents();
        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        selected = ID;
        refresh();
    }

    /**
     * Rebuilds all three candidate lists from the database, then appends the edited set's own
     * instrument, mouthpiece and couple to them. Because those objects are appended last, the
     * combo index equal to the list size selects them. For example, with three instruments the
     * labels are "" then items 0 to 2 at combo indexes 1 to 3. The set's instrument becomes item 3
     * at combo index 4, which equals inst.size().
     */
    public void refresh() {
        inst = new ArrayList();
        inst.clear();
        for (int i = 0; i < ClassLoadera.g.db.instruments.length; i++) {
            // Instruments whose combinations array is null or empty are left out, so every
            // instrument offered in the combo has at least one row to show.
            if (!(ClassLoadera.g.db.instruments[i].combinations == null)) {
                if (!(ClassLoadera.g.db.instruments[i].combinations.length == 0)) {
                    inst.add(ClassLoadera.g.db.instruments[i]);
                }
            }
        }
        mouth = new ArrayList();
        mouth.clear();
        for (int i = 0; i < ClassLoadera.g.db.mouthpieces.length; i++) {
            mouth.add(ClassLoadera.g.db.mouthpieces[i]);
        }
        ahc = new ArrayList();
        ahc.clear();
        for (int i = 0; i < ClassLoadera.g.db.audiohardwarecouples.length; i++) {
            ahc.add(ClassLoadera.g.db.audiohardwarecouples[i]);
        }
        if (selected >= 0) {
            t_comment.setText(ClassLoadera.g.db.measurementsets[selected].comment);
            // Appended even if the same instrument is already in the list; the appended copy is
            // the one preselected below.
            if (!(ClassLoadera.g.db.measurementsets[selected].instrument == null)) {
                inst.add(ClassLoadera.g.db.measurementsets[selected].instrument);
            }
            if (!(ClassLoadera.g.db.measurementsets[selected].mouthpiece == null)) {
                mouth.add(ClassLoadera.g.db.measurementsets[selected].mouthpiece);
            }
            if (!(ClassLoadera.g.db.measurementsets[selected].ahc == null)) {
                ahc.add(ClassLoadera.g.db.measurementsets[selected].ahc);
            }
        }
        // Each entry label ends with its list index so the selection can be mapped back
        t_inst.addItem("");
        for (int i = 0; i < inst.size(); i++) {
            t_inst.addItem(inst.get(i).toString() + " " + i);
        }
        t_mouthp.addItem("");
        for (int i = 0; i < mouth.size(); i++) {
            t_mouthp.addItem(mouth.get(i).toString() + " " + i);
        }
        t_hardwcouple.addItem("");
        for (int i = 0; i < ahc.size(); i++) {
            t_hardwcouple.addItem(ahc.get(i).toString() + " " + i);
        }
        // Start every combo on the empty choice, which maps to no object; an edited set then
        // overrides this only for the parts it actually has.
        t_inst.setSelectedIndex(0);
        t_mouthp.setSelectedIndex(0);
        t_hardwcouple.setSelectedIndex(0);
        if (selected >= 0) {
            if (!(ClassLoadera.g.db.measurementsets[selected].instrument == null)) {
                // inst.size() is the combo index of the last list element, the instrument appended
                // above for this set.
                t_inst.setSelectedIndex(inst.size());
            }
            if (!(ClassLoadera.g.db.measurementsets[selected].mouthpiece == null)) {
                t_mouthp.setSelectedIndex(mouth.size());
            }
            if (!(ClassLoadera.g.db.measurementsets[selected].ahc == null)) {
                t_hardwcouple.setSelectedIndex(ahc.size());
            }
        }
        // Called explicitly so the table matches the final instrument selection.
        refresh2();
    }

    /**
     * Clears the table and refills it with the combinations of the instrument currently chosen in
     * t_inst. It finds that instrument by rebuilding each label as toString plus space plus index
     * and comparing it with the selected text. The empty choice matches no label, leaving ins null
     * and the table empty. When editing, rows whose combination has the same toString as one
     * stored in the set are preselected.
     */
    public void refresh2() {
        DefaultTableModel model;
        model = (DefaultTableModel) inst_list.getModel();
        int rcnt = model.getRowCount();
        // Removing row 0 once per original row empties the model, since each removal shifts the
        // remaining rows up.
        for (int i = 0; i < rcnt; i++) {
            model.removeRow(0);
        }
        Instrument ins = null;
        String seli = t_inst.getSelectedItem().toString();
        for (int i = 0; i < inst.size(); i++) {
            if (seli.equals(inst.get(i).toString() + " " + i)) {
                ins = inst.get(i);
                break;
            }
        }
        ListSelectionModel lsm;
        lsm = inst_list.getSelectionModel();
        // Old selection is cleared because row indexes now refer to a different instrument's
        // combinations.
        lsm.clearSelection();
        if (ins == null) {
        } else {
            if (ins.combinations == null) {
            } else {
                for (int i = 0; i < ins.combinations.length; i++) {
                    String valves = ins.combinations[i].valves_combination;
                    String slides = ins.combinations[i].slides_set_position;
                    String param1 = java.lang.Double.toString(ins.combinations[i].external_parameter1);
                    String param2 = java.lang.Double.toString(ins.combinations[i].external_parameter2);
                    String param3 = java.lang.Double.toString(ins.combinations[i].external_parameter3);
                    String comment = ins.combinations[i].comment;
                    // The raw slides_set_position string read above is replaced by this formatted
                    // value, which is what the "Used Slides position (mm)" column displays.
                    slides = ins.slides_pos_aff(ins.slides_pos(ins.combinations[i].slides_set_position));
                    // Rows are added in combinations order, so table row i is ins.combinations[i];
                    // the Add handler relies on this to turn selected rows back into combinations.
                    model.addRow(new Object[]{valves, slides, param1, param2, param3, comment});
                    if (selected >= 0) {
                        for (int j = 0; j < ClassLoadera.g.db.measurementsets[selected].combinations.length; j++) {
                            if (ClassLoadera.g.db.measurementsets[selected].combinations[j].toString().equals(ins.combinations[i].toString())) {
                                // A single-row interval adds row i to the selection without
                                // dropping rows selected earlier in the loop.
                                lsm.addSelectionInterval(i, i);
                            }
                        }
                    }
                }
            }
        }
        inst_list.setSelectionModel(lsm);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        t_comment = new javax.swing.JTextArea();
        t_mouthp = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        t_hardwcouple = new javax.swing.JComboBox<>();
        t_inst = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        inst_list = new javax.swing.JTable();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Measurement Set - Edit");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jScrollPane1.setEnabled(false);

        t_comment.setColumns(20);
        t_comment.setRows(5);
        jScrollPane1.setViewportView(t_comment);

        jLabel1.setText("Mouthpiece");

        jLabel4.setText("Audio Hard. couple");

        t_inst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_instActionPerformed(evt);
            }
        });

        jLabel5.setText("Instrument");

        inst_list.setFont(new java.awt.Font("Courier New", 0, 13)); // NOI18N
        // Six columns in the order valves, slides, three external parameters and comment, matching
        // the Object array built in refresh2.
        inst_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Valves", "Used Slides position (mm)", "Ext. param1", "Ext. param2", "Ext. param3", "Comment"
            }
        ) {
            // Only Ext. param2 and Comment cells are editable; the Add handler reads selected row
            // indexes, not cell values, so such edits are not copied into the stored set.
            boolean[] canEdit = new boolean [] {
                false, false, false, true, false, true
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Columns cannot be dragged into another order.
        inst_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(inst_list);

        jButton1.setText("Add");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(t_inst, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(t_hardwcouple, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(t_mouthp, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton2)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(t_hardwcouple, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(t_inst, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(t_mouthp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 265, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened

    }//GEN-LAST:event_formWindowOpened

    /**
     * Cancel closes the window without touching the database.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Each action on the instrument combo refills the combination table for the newly chosen
     * instrument.
     */
    private void t_instActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_instActionPerformed
        refresh2();
    }//GEN-LAST:event_t_instActionPerformed

    /**
     * Does nothing unless at least one combination row is selected. Since refresh2 only fills rows
     * for a matched instrument, a selected row implies inss is found below and not null. When the
     * edited set already has measurements, the user must confirm, because the set is replaced by a
     * new MeasurementSet object.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        if (inst_list.getSelectedRowCount() <= 0) {
        } else {
            if ((!(selected < 0)) && (!(ClassLoadera.g.db.measurementsets[selected].measurements == null)) && (!(ClassLoadera.g.db.measurementsets[selected].measurements.length == 0))) {
                int dialogButton = JOptionPane.YES_NO_OPTION;
                int dialogResult = JOptionPane.showConfirmDialog(this, "It will erase all measurements\nAre you sure ?", "Erase", dialogButton);
                // Any answer other than Yes, including closing the dialog, aborts without changes.
                if (dialogResult != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Each of the three lookups maps the chosen label back to its list object; the empty
            // choice leaves the couple or mouthpiece null, and that null is passed to the
            // MeasurementSet constructor as is.
            AudioHardwareCouple ahcs = null;
            String seli = t_hardwcouple.getSelectedItem().toString();
            for (int i = 0; i < ahc.size(); i++) {
                if (seli.equals(ahc.get(i).toString() + " " + i)) {
                    ahcs = ahc.get(i);
                    break;
                }
            }
            Instrument inss = null;
            seli = t_inst.getSelectedItem().toString();
            for (int i = 0; i < inst.size(); i++) {
                if (seli.equals(inst.get(i).toString() + " " + i)) {
                    inss = inst.get(i);
                    break;
                }
            }
            Mouthpiece mouths = null;
            seli = t_mouthp.getSelectedItem().toString();
            for (int i = 0; i < mouth.size(); i++) {
                if (seli.equals(mouth.get(i).toString() + " " + i)) {
                    mouths = mouth.get(i);
                    break;
                }
            }
            // Selected table rows are indexes into inss.combinations, in ascending row order.
            Combination combs[] = new Combination[inst_list.getSelectedRowCount()];
            int lst_comb[] = inst_list.getSelectedRows();
            for (int i = 0; i < lst_comb.length; i++) {
                combs[i] = inss.combinations[lst_comb[i]];
            }
            MeasurementSet ms = new MeasurementSet(ahcs, inss, mouths, combs);
            ms.comment = t_comment.getText();
            // A new set goes to the front of a copied array one longer than before. With two
            // existing sets, the new array has length 3: ms at 0, old index 0 at 1, old index 1 at
            // 2.
            if (selected < 0) {
                MeasurementSet nms[] = new MeasurementSet[ClassLoadera.g.db.measurementsets.length + 1];
                nms[0] = ms;
                for (int i = 0; i < ClassLoadera.g.db.measurementsets.length; i++) {
                    nms[1 + i] = ClassLoadera.g.db.measurementsets[i];
                }
                ClassLoadera.g.db.measurementsets = nms;
            } else {
                // Editing overwrites the slot in place, so other sets keep their indexes.
                ClassLoadera.g.db.measurementsets[selected] = ms;
            }
            // The database is saved before the window closes, so the change is stored even though
            // the form is discarded.
            ClassLoadera.g.db.save();
            dispose();
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JTable inst_list;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea t_comment;
    /**
     * These combos hold label strings rather than the domain objects; the lists inst, mouth and
     * ahc, together with the index suffix in each label, supply the mapping back.
     */
    private javax.swing.JComboBox<String> t_hardwcouple;
    private javax.swing.JComboBox<String> t_inst;
    private javax.swing.JComboBox<String> t_mouthp;
    // End of variables declaration//GEN-END:variables
}
