/*
 * Builds the first-run panel: an HTML label in grid row 0 and a Start button in row 1. Pressing
 * Start clears Globala.db.pref.first_run and saves the database. It then puts a new Welcome_Home
 * in the main frame's centre with MainFlat.SCREEN_SIMPLE, and a new Welcome_Home_N in the top of
 * its north area.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * First-run screen. Its button ends the first run: the flag is cleared and saved, and the home
 * screen replaces this one.
 */
public class Welcome_New extends javax.swing.JPanel {

    /**
     * Creates new form Welcome_New
     */
    public Welcome_New() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        start = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 18)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The html wrapper lets the label break at each br tag and centre every line, which plain
        // label text cannot do.
        jLabel1.setText("<html><center>Welcome to GarleFen Analysis.<br><br>Measure the input impedance of your instrument (Quick measurement)<br>or design an instrument from its parts (Instrument maker).<br><br>The settings button at the top right changes the preferences.</center></html>");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // gridy 0 and gridy 1 stack the text above the button in one column; the 30-pixel bottom
        // inset keeps them apart.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 30, 10);
        add(jLabel1, gridBagConstraints);

        start.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        start.setText("Start");
        start.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        add(start, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void startActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startActionPerformed
        // The flag is set before save() so that the stored preferences carry false. Saving first
        // would change the flag only in memory.
        Globala.db.pref.first_run = false;
        Globala.db.save();
        // The centre and the header are replaced together, so the "Home" title appears with the
        // home tiles.
        Globala.mainf.change_center(new Welcome_Home(), MainFlat.SCREEN_SIMPLE);
        Globala.mainf.change_north_top(new Welcome_Home_N());
    }//GEN-LAST:event_startActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    public javax.swing.JButton start;
    // End of variables declaration//GEN-END:variables
}
