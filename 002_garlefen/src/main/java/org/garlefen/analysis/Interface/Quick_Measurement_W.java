/*
 * Lays out a north block for the title, a scrollable table of slots in the centre and a grid of
 * action buttons at the south. Every button, and any mouse or key release on the table, calls a
 * method of Globala.mainf.QM and passes no data, so QM reads the selected rows and t_title from
 * this panel's public fields itself. The panel never fills the table or the "Last measurement"
 * label; both start empty or at zero and are changed from outside. Globala.mainf.QM must exist
 * before any event fires.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * West panel of the quick measurement: the list of measurement slots (one row per slot, row i is
 * Quick_Measurement.mes[i]) and the buttons acting on the selected rows. t_title is the title of
 * the next measurement and the new title of the selected ones. Choosing a row shows its
 * intonation and resonances in the east panel.
 */
public class Quick_Measurement_W extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_W
     */
    public Quick_Measurement_W() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        t_title = new javax.swing.JTextField();
        t_change_title = new javax.swing.JButton();
        t_lastmeslab4 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        measurements_table = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        t_show_hide = new javax.swing.JButton();
        t_delete = new javax.swing.JButton();
        t_reset = new javax.swing.JButton();
        t_export_csv = new javax.swing.JButton();
        t_export = new javax.swing.JButton();
        t_import_csv = new javax.swing.JButton();
        t_import = new javax.swing.JButton();

        // Width 300 matches the two column widths set below (50 + 250), so at preferred size the
        // table fits with no horizontal squeeze.
        setPreferredSize(new java.awt.Dimension(300, 462));
        setLayout(new java.awt.BorderLayout());

        // Zero rows with one column lets the grid grow downward, one row per component: label,
        // title field, button, last-measurement label.
        jPanel1.setLayout(new java.awt.GridLayout(0, 1, 0, 2));

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel1.setText("Short title");
        jPanel1.add(jLabel1);

        t_title.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Default title offered for the first measurement; QM reads whatever text is here when it
        // needs a title.
        t_title.setText("config 1");
        jPanel1.add(t_title);

        t_change_title.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_change_title.setText("Change title");
        t_change_title.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_change_titleActionPerformed(evt);
            }
        });
        jPanel1.add(t_change_title);

        t_lastmeslab4.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Placeholder text; the count shown here is only updated by code outside this panel.
        t_lastmeslab4.setText("Last measurement : 0");
        jPanel1.add(t_lastmeslab4);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        measurements_table.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        measurements_table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "Slot", "Title"
                }
        ) {
            // Both columns report String, so the table renders the slot number as plain text
            // rather than as a right-aligned number.
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class
            };
            // No cell can be edited in place; a title changes only through the Change title
            // button, so the table never holds a value QM did not put there.
            boolean[] canEdit = new boolean[] {
                    false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // With fixed column order, view column 0 stays Slot and view column 1 stays Title, which
        // keeps view and model indices equal for any code that reads cells by index.
        measurements_table.getTableHeader().setReorderingAllowed(false);
        // Key and mouse releases both show the chosen row, so arrow-key moves count as well as
        // clicks. The table has no row sorter: a view row is its slot.
        measurements_table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                measurements_tableMouseReleased(evt);
            }
        });
        measurements_table.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                measurements_tableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(measurements_table);
        // The model set just above has two columns, so this guard always passes here; it only
        // matters if the model is changed to one with no columns.
        if (measurements_table.getColumnModel().getColumnCount() > 0) {
            measurements_table.getColumnModel().getColumn(0).setPreferredWidth(50);
            measurements_table.getColumnModel().getColumn(1).setPreferredWidth(250);
        }

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Two buttons per row in the order they are added: Show/Hide with Delete, Export CSV with
        // Import CSV, Export with Import, and Reset alone in the left cell of the fourth row.
        jPanel2.setLayout(new java.awt.GridLayout(0, 2, 2, 2));

        t_show_hide.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_show_hide.setText("Show/Hide");
        t_show_hide.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_show_hideActionPerformed(evt);
            }
        });
        jPanel2.add(t_show_hide);

        t_delete.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_delete.setText("Delete");
        t_delete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_deleteActionPerformed(evt);
            }
        });
        jPanel2.add(t_delete);

        t_export_csv.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_export_csv.setText("Export CSV");
        t_export_csv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_export_csvActionPerformed(evt);
            }
        });
        jPanel2.add(t_export_csv);

        t_import_csv.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_import_csv.setText("Import CSV");
        t_import_csv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_import_csvActionPerformed(evt);
            }
        });
        jPanel2.add(t_import_csv);

        t_export.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_export.setText("Export");
        t_export.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_exportActionPerformed(evt);
            }
        });
        jPanel2.add(t_export);

        t_import.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_import.setText("Import");
        t_import.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_importActionPerformed(evt);
            }
        });
        jPanel2.add(t_import);

        t_reset.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_reset.setText("Reset");
        t_reset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_resetActionPerformed(evt);
            }
        });
        jPanel2.add(t_reset);

        add(jPanel2, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void measurements_tableMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_measurements_tableMouseReleased
        // JTable changes the selection on mouse press, so by the release QM already sees the newly
        // clicked row.
        Globala.mainf.QM.refresh_intonation();
    }//GEN-LAST:event_measurements_tableMouseReleased

    private void measurements_tableKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_measurements_tableKeyReleased
        // Arrow keys move the selection on key press; acting on release means refresh_intonation
        // reads the row the user has moved to.
        Globala.mainf.QM.refresh_intonation();
    }//GEN-LAST:event_measurements_tableKeyReleased

    private void t_change_titleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_change_titleActionPerformed
        // QM applies the text of t_title to the selected rows; this handler passes neither the
        // text nor the rows.
        Globala.mainf.QM.B_change_title();
    }//GEN-LAST:event_t_change_titleActionPerformed

    private void t_show_hideActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_show_hideActionPerformed
        Globala.mainf.QM.B_show_hide();
    }//GEN-LAST:event_t_show_hideActionPerformed

    private void t_deleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_deleteActionPerformed
        // Acts on the rows QM finds selected in measurements_table; with no selection, what
        // happens is up to QM.
        Globala.mainf.QM.B_delete();
    }//GEN-LAST:event_t_deleteActionPerformed

    private void t_resetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_resetActionPerformed
        Globala.mainf.QM.B_reset();
    }//GEN-LAST:event_t_resetActionPerformed

    private void t_export_csvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_export_csvActionPerformed
        // The boolean picks the format: true here for CSV, false from the Export button.
        Globala.mainf.QM.B_export(true);
    }//GEN-LAST:event_t_export_csvActionPerformed

    private void t_exportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_exportActionPerformed
        Globala.mainf.QM.B_export(false);
    }//GEN-LAST:event_t_exportActionPerformed

    private void t_import_csvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_import_csvActionPerformed
        // Import mirrors export: true reads CSV, false (the Import button) reads the other format.
        Globala.mainf.QM.B_import(true);
    }//GEN-LAST:event_t_import_csvActionPerformed

    private void t_importActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_importActionPerformed
        Globala.mainf.QM.B_import(false);
    }//GEN-LAST:event_t_importActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JTable measurements_table;
    public javax.swing.JButton t_change_title;
    public javax.swing.JButton t_delete;
    public javax.swing.JButton t_export;
    public javax.swing.JButton t_export_csv;
    public javax.swing.JButton t_import;
    public javax.swing.JButton t_import_csv;
    public javax.swing.JLabel t_lastmeslab4;
    public javax.swing.JButton t_reset;
    public javax.swing.JButton t_show_hide;
    public javax.swing.JTextField t_title;
    // End of variables declaration//GEN-END:variables
}
