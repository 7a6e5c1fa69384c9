package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * Center panel of the quick measurement: the magnitude chart above the phase chart.
 * Quick_Measurement.refresh_graph empties magnitude and phase and puts a new chart in each; the
 * bar above them sets the axis scales (Quick_Measurement.x_log / y_log) and the background.
 */
public class Quick_Measurement_C_magnitude extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_C_magnitude
     */
    public Quick_Measurement_C_magnitude() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        t_x_log = new javax.swing.JCheckBox();
        t_y_log = new javax.swing.JCheckBox();
        t_background = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        magnitude = new javax.swing.JPanel();
        phase = new javax.swing.JPanel();

        setPreferredSize(new java.awt.Dimension(800, 600));
        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.GridLayout(0, 2));

        t_x_log.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_x_log.setText("Frequency in log scale");
        t_x_log.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_x_logActionPerformed(evt);
            }
        });
        jPanel1.add(t_x_log);

        t_y_log.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_y_log.setText("Magnitude in log scale");
        t_y_log.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_y_logActionPerformed(evt);
            }
        });
        jPanel1.add(t_y_log);

        t_background.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_background.setText("Background");
        t_background.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_backgroundActionPerformed(evt);
            }
        });
        jPanel1.add(t_background);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        // Both charts ask for no size of their own, so the weights alone share the height: three
        // quarters for the magnitude, one quarter for the phase, as Quick_Measurement sizes them.
        magnitude.setPreferredSize(new java.awt.Dimension(0, 0));
        magnitude.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 3.0;
        jPanel2.add(magnitude, gridBagConstraints);

        phase.setPreferredSize(new java.awt.Dimension(0, 0));
        phase.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(phase, gridBagConstraints);

        add(jPanel2, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void t_x_logActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_x_logActionPerformed
        Globala.mainf.QM.x_log = t_x_log.isSelected();
        Globala.mainf.QM.refresh();
    }//GEN-LAST:event_t_x_logActionPerformed

    private void t_y_logActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_y_logActionPerformed
        Globala.mainf.QM.y_log = t_y_log.isSelected();
        Globala.mainf.QM.refresh();
    }//GEN-LAST:event_t_y_logActionPerformed

    private void t_backgroundActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_backgroundActionPerformed
        Globala.mainf.QM.B_change_background();
    }//GEN-LAST:event_t_backgroundActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    public javax.swing.JPanel magnitude;
    public javax.swing.JPanel phase;
    public javax.swing.JButton t_background;
    public javax.swing.JCheckBox t_x_log;
    public javax.swing.JCheckBox t_y_log;
    // End of variables declaration//GEN-END:variables
}
