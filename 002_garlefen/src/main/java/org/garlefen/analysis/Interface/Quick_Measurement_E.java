/*
 * Builds the quick measurement's east panel as three stacked areas: a two-column grid of labelled
 * fields, then an equal split between the intonation table with its four calibration buttons and
 * the read-only resonance table. The panel holds no state of its own; its fields and tables are
 * public so that Quick_Measurement can read and fill them. Each button hands its work to
 * Globala.mainf.QM, and only Calibrate adds a follow-up call. Keys pressed in the intonation table
 * go to TableUtils.TableKeyPressed.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.Globala;
import org.garlefen.analysis.MeasurementHead;

/**
 * East panel of the quick measurement: the settings of the next measurement (read by
 * Quick_Measurement.save_settings, temperature and head by the measurement and the calibration),
 * the intonation of the chosen measurement with the calibration buttons, and its resonances.
 * The intonation table is editable: a calibration reads the note, octave, cents or frequency the
 * user typed over the measured one.
 */
public class Quick_Measurement_E extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_E
     */
    public Quick_Measurement_E() {
        // Only builds the components; every field starts empty except the temperature, and both
        // tables start with no rows.
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Components are created first and added later; the add order alone decides where each one
        // lands in its grid.
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        t_f0 = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        t_f1 = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        t_s = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        t_nb_peak = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        t_nb_means = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        t_temp = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        t_headtype = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        intonation_table = new javax.swing.JTable();
        jPanel4 = new javax.swing.JPanel();
        t_calibrate = new javax.swing.JButton();
        t_reset_calibration = new javax.swing.JButton();
        t_importCAL = new javax.swing.JButton();
        t_exportCAL = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        details_table = new javax.swing.JTable();

        setPreferredSize(new java.awt.Dimension(340, 462));
        setLayout(new java.awt.BorderLayout());

        // Zero rows with two columns lets the grid grow a row per label and field pair, so each
        // label must be added just before its field or every pair below it shifts.
        jPanel1.setLayout(new java.awt.GridLayout(0, 2, 4, 2));

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel1.setText("Start frequency (Hz)");
        jPanel1.add(jLabel1);

        t_f0.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jPanel1.add(t_f0);

        jLabel2.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel2.setText("End frequency (Hz)");
        jPanel1.add(jLabel2);

        t_f1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jPanel1.add(t_f1);

        jLabel3.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel3.setText("Time (s)");
        jPanel1.add(jLabel3);

        t_s.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jPanel1.add(t_s);

        jLabel4.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel4.setText("Number of peaks");
        jPanel1.add(jLabel4);

        t_nb_peak.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jPanel1.add(t_nb_peak);

        jLabel5.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel5.setText("Mean of x meas.");
        jPanel1.add(jLabel5);

        t_nb_means.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jPanel1.add(t_nb_means);

        jLabel6.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel6.setText("Room temperature (°C)");
        jPanel1.add(jLabel6);

        t_temp.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Preset to 20, the only setting with a starting value; the other settings fields are
        // blank until filled.
        t_temp.setText("20");
        jPanel1.add(t_temp);

        jLabel7.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel7.setText("Measurement head");
        jPanel1.add(jLabel7);

        // The names MeasurementHead.Create_MeasurementHead knows.
        t_headtype.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // DefaultComboBoxModel copies the array when the panel is built and selects its first
        // entry, so names added to MeasurementHead.name_list afterwards do not appear here.
        t_headtype.setModel(new javax.swing.DefaultComboBoxModel<>(MeasurementHead.name_list));
        jPanel1.add(t_headtype);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        // Two rows of equal height: the intonation block takes the top half and the resonance
        // table the bottom half of the space left under the settings.
        jPanel2.setLayout(new java.awt.GridLayout(2, 1, 0, 4));

        jPanel3.setLayout(new java.awt.BorderLayout());

        intonation_table.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Four columns and no rows; rows are filled from outside through the public
        // intonation_table.
        intonation_table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "Note", "Octave", "Cents", "Frequency"
                }
        ) {
            // Every column is declared as String, so the default editor is a text field and typed
            // values stay strings.
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // All four columns are editable, which is what lets a target note, octave, cents or
            // frequency be typed before calibrating.
            boolean[] canEdit = new boolean[] {
                    true, true, true, true
            };

            // Indexed by model column; this is safe only while the table keeps four columns, since
            // types has exactly four entries.
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // With rows also selectable by default, allowing column selection turns on single-cell
        // selection.
        intonation_table.setColumnSelectionAllowed(true);
        // Fixing the column order keeps view and model column indices equal, so code that reads
        // cells by position gets the column it expects.
        intonation_table.getTableHeader().setReorderingAllowed(false);
        // A cell still being typed in is kept when the user goes on to the Calibrate button.
        intonation_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Key presses are forwarded before the table handles them itself.
        intonation_table.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                intonation_tableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(intonation_table);

        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Two columns give the four calibration buttons two rows of two, in the order they are
        // added.
        jPanel4.setLayout(new java.awt.GridLayout(0, 2, 2, 2));

        t_calibrate.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_calibrate.setText("Calibrate");
        t_calibrate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_calibrateActionPerformed(evt);
            }
        });
        jPanel4.add(t_calibrate);

        t_reset_calibration.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_reset_calibration.setText("Reset calibration");
        t_reset_calibration.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_reset_calibrationActionPerformed(evt);
            }
        });
        jPanel4.add(t_reset_calibration);

        t_importCAL.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_importCAL.setText("Import calibration");
        t_importCAL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_importCALActionPerformed(evt);
            }
        });
        jPanel4.add(t_importCAL);

        t_exportCAL.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_exportCAL.setText("Export calibration");
        t_exportCAL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_exportCALActionPerformed(evt);
            }
        });
        jPanel4.add(t_exportCAL);

        jPanel3.add(jPanel4, java.awt.BorderLayout.SOUTH);

        jPanel2.add(jPanel3);

        // Three read-only columns listing the resonances of the chosen measurement.
        details_table.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        details_table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "Frequency", "Magnitude", "Q"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // No cell is editable, unlike the intonation table, so edits made here cannot reach a
            // calibration.
            boolean[] canEdit = new boolean[] {
                    false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        details_table.setColumnSelectionAllowed(true);
        details_table.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(details_table);

        jPanel2.add(jScrollPane2);

        add(jPanel2, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * What the keys do is decided entirely by TableUtils.TableKeyPressed.
     */
    private void intonation_tableKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_intonation_tableKeyPressed
        TableUtils.TableKeyPressed(evt);
    }//GEN-LAST:event_intonation_tableKeyPressed

    /**
     * B_calibrate runs first, so the refresh that follows shows values that already include the
     * calibration.
     */
    private void t_calibrateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_calibrateActionPerformed
        Globala.mainf.QM.B_calibrate();
        // Shows the chosen measurement's frequencies as corrected by its new head.
        Globala.mainf.QM.refresh_intonation();
    }//GEN-LAST:event_t_calibrateActionPerformed

    /**
     * Unlike Calibrate, this handler calls nothing after QM.B_reset_calibration.
     */
    private void t_reset_calibrationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_reset_calibrationActionPerformed
        Globala.mainf.QM.B_reset_calibration();
    }//GEN-LAST:event_t_reset_calibrationActionPerformed

    /**
     * Reading the calibration file and applying it are both left to QM.B_importCAL.
     */
    private void t_importCALActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_importCALActionPerformed
        Globala.mainf.QM.B_importCAL();
    }//GEN-LAST:event_t_importCALActionPerformed

    /**
     * Choosing and writing the file are both left to QM.B_exportCAL.
     */
    private void t_exportCALActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_exportCALActionPerformed
        Globala.mainf.QM.B_exportCAL();
    }//GEN-LAST:event_t_exportCALActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JTable details_table;
    /**
     * Public so that Quick_Measurement can fill its rows and read back the values the user typed.
     */
    public javax.swing.JTable intonation_table;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    public javax.swing.JButton t_calibrate;
    public javax.swing.JButton t_exportCAL;
    /**
     * Start and end of the sweep in hertz, per their labels; t_s holds the duration in seconds.
     */
    public javax.swing.JTextField t_f0;
    public javax.swing.JTextField t_f1;
    /**
     * Typed String because its model is built from MeasurementHead.name_list.
     */
    public javax.swing.JComboBox<String> t_headtype;
    public javax.swing.JButton t_importCAL;
    public javax.swing.JTextField t_nb_means;
    /**
     * Number of peaks to look for; t_nb_means holds how many measurements are averaged, per the
     * labels.
     */
    public javax.swing.JTextField t_nb_peak;
    public javax.swing.JButton t_reset_calibration;
    public javax.swing.JTextField t_s;
    public javax.swing.JTextField t_temp;
    // End of variables declaration//GEN-END:variables
}
