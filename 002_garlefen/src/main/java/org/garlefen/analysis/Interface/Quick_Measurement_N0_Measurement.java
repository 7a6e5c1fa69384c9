/*
 * Gives the quick measurement its controls to take and stop a measurement and its two options. The
 * two buttons call Globala.mainf.QM, and each checkbox writes its state straight into a field of
 * that object whenever it is toggled. The constructor reads those same fields back into the
 * checkboxes, so a newly made panel shows QM's current options. Globala.mainf.QM must already
 * exist when the panel is built or clicked.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * North panel of the quick measurement: takes and stops a measurement, and sets whether
 * Quick_Measurement measures again without stopping (automatic) and keeps the previous curve on
 * display (keep_last). Made by Quick_Measurement.show_Quick_Measurement, after the
 * Quick_Measurement it acts on.
 */
public class Quick_Measurement_N0_Measurement extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_N0_Measurement
     */
    public Quick_Measurement_N0_Measurement() {
        initComponents();
        // Runs after initComponents because the checkboxes only exist from then on; it also
        // replaces the designer's default, so keep_last false in QM leaves the box unticked
        // despite the setSelected(true) in initComponents.
        t_automatic.setSelected(Globala.mainf.QM.automatic);
        t_keeplast.setSelected(Globala.mainf.QM.keep_last);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        t_takemeas = new javax.swing.JButton();
        t_stopmeas = new javax.swing.JButton();
        t_automatic = new javax.swing.JCheckBox();
        t_keeplast = new javax.swing.JCheckBox();

        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 5));

        t_takemeas.setFont(new java.awt.Font("Open Sans", 1, 14)); // NOI18N
        t_takemeas.setText("Take measurement");
        t_takemeas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_takemeasActionPerformed(evt);
            }
        });
        add(t_takemeas);

        t_stopmeas.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_stopmeas.setText("Stop");
        t_stopmeas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_stopmeasActionPerformed(evt);
            }
        });
        add(t_stopmeas);

        t_automatic.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_automatic.setText("automatic");
        t_automatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_automaticActionPerformed(evt);
            }
        });
        add(t_automatic);

        t_keeplast.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Designer default only; the constructor overwrites it at once with QM.keep_last.
        t_keeplast.setSelected(true);
        t_keeplast.setText("keep last measurement");
        t_keeplast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_keeplastActionPerformed(evt);
            }
        });
        add(t_keeplast);
    }// </editor-fold>//GEN-END:initComponents

    private void t_takemeasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_takemeasActionPerformed
        // Starts the measurement through QM; this panel keeps no state of its own about a running
        // measurement.
        Globala.mainf.QM.B_take_measurement();
    }//GEN-LAST:event_t_takemeasActionPerformed

    private void t_stopmeasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_stopmeasActionPerformed
        // Stopping is also left entirely to QM; this handler neither disables nor enables any
        // button.
        Globala.mainf.QM.B_stop_measurement();
    }//GEN-LAST:event_t_stopmeasActionPerformed

    private void t_automaticActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_automaticActionPerformed
        // The field changes on each toggle, with no confirm step, so the new choice is in QM
        // before the next measurement is taken.
        Globala.mainf.QM.automatic = t_automatic.isSelected();
    }//GEN-LAST:event_t_automaticActionPerformed

    private void t_keeplastActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_keeplastActionPerformed
        // Same pattern as automatic: QM.keep_last always mirrors the box after a click, and the
        // constructor reads it back.
        Globala.mainf.QM.keep_last = t_keeplast.isSelected();
    }//GEN-LAST:event_t_keeplastActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JCheckBox t_automatic;
    public javax.swing.JCheckBox t_keeplast;
    public javax.swing.JButton t_stopmeas;
    public javax.swing.JButton t_takemeas;
    // End of variables declaration//GEN-END:variables
}
