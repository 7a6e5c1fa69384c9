/*
 * Shows the quick measurement title and three session buttons in one left-aligned row. Each button
 * only passes its work on: a new session goes through the static
 * Quick_Measurement.reset_Quick_Measurement, while opening and saving call B_importQM and
 * B_exportQM on Globala.mainf.QM. The panel keeps no state of its own.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * Header of the quick measurement (between the home and settings buttons): the whole session,
 * started anew, loaded from or saved to a .obaqmz file.
 */
public class Quick_Measurement_N extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_N
     */
    public Quick_Measurement_N() {
        // Only builds the title and buttons; there is nothing to load.
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        t_new = new javax.swing.JButton();
        t_open = new javax.swing.JButton();
        t_save = new javax.swing.JButton();

        setOpaque(false);
        // Not opaque, so the parent's background shows through; items flow left with 10-pixel gaps
        // and wrap when the row runs out of width.
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 10));

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel1.setText("Quick measurement");
        add(jLabel1);

        t_new.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_new.setText("New session");
        t_new.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_newActionPerformed(evt);
            }
        });
        add(t_new);

        t_open.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_open.setText("Open session");
        t_open.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_openActionPerformed(evt);
            }
        });
        add(t_open);

        t_save.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_save.setText("Save session");
        t_save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_saveActionPerformed(evt);
            }
        });
        add(t_save);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Resets through the static method on the class rather than through Globala.mainf.QM, which
     * the other two buttons use.
     */
    private void t_newActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_newActionPerformed
        Quick_Measurement.reset_Quick_Measurement();
    }//GEN-LAST:event_t_newActionPerformed

    private void t_openActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_openActionPerformed
        Globala.mainf.QM.B_importQM();
    }//GEN-LAST:event_t_openActionPerformed

    private void t_saveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_saveActionPerformed
        Globala.mainf.QM.B_exportQM();
    }//GEN-LAST:event_t_saveActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    /**
     * Public so that other code can reach the buttons directly.
     */
    public javax.swing.JButton t_new;
    public javax.swing.JButton t_open;
    public javax.swing.JButton t_save;
    // End of variables declaration//GEN-END:variables
}
