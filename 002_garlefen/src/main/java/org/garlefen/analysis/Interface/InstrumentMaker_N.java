package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;

/**
 * Header of the instrument maker, shown between the home and settings buttons. jPanel2 opens the
 * edit view and jPanel3 the optimisation view; InstrumentMaker gives both their QButton styles.
 */
public class InstrumentMaker_N extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_N
     */
    public InstrumentMaker_N() {
        initComponents();
        loaded = true;
    }

    public boolean loaded = false;

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        setOpaque(false);
        setLayout(new java.awt.GridLayout(1, 2, 18, 0));

        jPanel2.setBackground(new java.awt.Color(204, 204, 204));
        jPanel2.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jPanel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel2MousePressed(evt);
            }
        });
        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Edit");
        jPanel2.add(jLabel1, java.awt.BorderLayout.CENTER);

        add(jPanel2);

        jPanel3.setBackground(new java.awt.Color(204, 204, 204));
        jPanel3.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jPanel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel3MousePressed(evt);
            }
        });
        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel2.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Optimisation");
        jPanel3.add(jLabel2, java.awt.BorderLayout.CENTER);

        add(jPanel3);
    }// </editor-fold>

    /**
     * Like the tab changes of InstrumentMaker_Optim_Diff_W, a press during a calculation is
     * dropped.
     */
    private void jPanel2MousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        InstrumentMaker.show_InstrumentMaker_Edit();
    }

    private void jPanel3MousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        InstrumentMaker.show_InstrumentMaker_Optim_Diff();
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    public javax.swing.JPanel jPanel2;
    public javax.swing.JPanel jPanel3;
    // End of variables declaration
}
