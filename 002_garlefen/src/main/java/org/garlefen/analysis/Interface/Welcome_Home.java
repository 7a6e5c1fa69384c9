/*
 * Builds the home panel: two 300x200 tiles, each holding one bold, centred label, sit in a
 * GridBagLayout with 20-pixel insets. A mouse press on the "Quick Measurement" label calls
 * Quick_Measurement.create_Quick_Measurement(). A press on the "Instrument Maker" label calls
 * InstrumentMaker.create_InstrumentMaker(). The constructor must run initComponents before passing
 * the tiles to Image_Util.QButton, because the tile fields are null until initComponents creates
 * them.
 */
package org.garlefen.analysis.Interface;

/**
 * Home screen: the entries to the two parts of the program, quick measurement and instrument
 * maker.
 */
public class Welcome_Home extends javax.swing.JPanel {

    /**
     * Creates new form Welcome_Home
     */
    public Welcome_Home() {
        initComponents();
        // This call has to come after initComponents, which is the only place that assigns jPanel1
        // and jPanel2.
        Image_Util.QButton(jPanel1);
        Image_Util.QButton(jPanel2);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.GridBagLayout());

        jPanel1.setPreferredSize(new java.awt.Dimension(300, 200));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 20)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Quick Measurement");
        // The listener is on the label, not on the tile. The label fills the BorderLayout CENTER
        // region of its tile, so a press on the tile's face reaches it.
        jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                QuickMeasurementMousePressed(evt);
            }
        });
        jPanel1.add(jLabel1, java.awt.BorderLayout.CENTER);

        // No gridx or gridy is set, so both stay RELATIVE and the two tiles sit side by side in
        // one row, in the order they are added.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
        add(jPanel1, gridBagConstraints);

        jPanel2.setPreferredSize(new java.awt.Dimension(300, 200));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel2.setFont(new java.awt.Font("Open Sans", 1, 20)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Instrument Maker");
        jLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                InstrumentMakerMousePressed(evt);
            }
        });
        jPanel2.add(jLabel2, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
        add(jPanel2, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void QuickMeasurementMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_QuickMeasurementMousePressed
        // The handler ignores the event details; any press on the label calls the static entry
        // point.
        Quick_Measurement.create_Quick_Measurement();
    }//GEN-LAST:event_QuickMeasurementMousePressed

    private void InstrumentMakerMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_InstrumentMakerMousePressed
        InstrumentMaker.create_InstrumentMaker();
    }//GEN-LAST:event_InstrumentMakerMousePressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
}
