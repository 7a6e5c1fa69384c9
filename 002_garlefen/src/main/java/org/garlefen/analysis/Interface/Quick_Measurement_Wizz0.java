package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * First screen of the quick measurement in simple mode (setting advanced_informations off): the
 * sweep of the measurement, shown with the values of Globala.mainf.QM. "Next" keeps the typed
 * values in f0, f1, ms, nb_peak and nb_means and opens the measurement screens through
 * Quick_Measurement.show_Quick_Measurement, which copies them into Quick_Measurement.
 */
public class Quick_Measurement_Wizz0 extends javax.swing.JPanel {

    public double f0; /* low frequency */
    public double f1; /* high frequency */
    public double ms; /* milliseconds */
    public int nb_peak; /* numbers of points to find in vibration */
    public int nb_means; /* numbers of measurement to means */

    /**
     * Creates new form Quick_Measurement_Wizz0
     */
    public Quick_Measurement_Wizz0() {
        f0 = Globala.mainf.QM.f0;
        f1 = Globala.mainf.QM.f1;
        ms = Globala.mainf.QM.ms;
        nb_peak = Globala.mainf.QM.nb_peak;
        nb_means = Globala.mainf.QM.nb_means;
        initComponents();
        t_f0.setText(Double.toString(f0));
        t_f1.setText(Double.toString(f1));
        t_s.setText(Double.toString(ms / 1000));
        t_nb_peak.setText(Integer.toString(nb_peak));
        t_nb_means.setText(Integer.toString(nb_means));
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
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
        t_next = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        jPanel2.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel3.setLayout(new java.awt.GridLayout(0, 1, 0, 10));

        jLabel6.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel6.setText("Quick measurement");
        jPanel3.add(jLabel6);

        jLabel7.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel7.setText("Put the instrument on the measurement head, check the sweep, then press Next.");
        jPanel3.add(jLabel7);

        jPanel2.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.GridLayout(0, 2, 4, 4));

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

        jPanel2.add(jPanel1, java.awt.BorderLayout.CENTER);

        t_next.setFont(new java.awt.Font("Open Sans", 1, 14)); // NOI18N
        t_next.setText("Next");
        t_next.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_nextActionPerformed(evt);
            }
        });
        jPanel2.add(t_next, java.awt.BorderLayout.SOUTH);

        add(jPanel2, new java.awt.GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

    private void t_nextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_nextActionPerformed
        // Read as Quick_Measurement.save_settings reads its own fields: the time is typed in
        // seconds and kept in milliseconds.
        f0 = Double.parseDouble(t_f0.getText());
        f1 = Double.parseDouble(t_f1.getText());
        ms = Double.parseDouble(t_s.getText()) * 1000;
        nb_peak = Integer.parseInt(t_nb_peak.getText());
        nb_means = Integer.parseInt(t_nb_means.getText());
        Quick_Measurement.show_Quick_Measurement();
    }//GEN-LAST:event_t_nextActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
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
    public javax.swing.JTextField t_f0;
    public javax.swing.JTextField t_f1;
    public javax.swing.JTextField t_nb_means;
    public javax.swing.JTextField t_nb_peak;
    public javax.swing.JButton t_next;
    public javax.swing.JTextField t_s;
    // End of variables declaration//GEN-END:variables
}
