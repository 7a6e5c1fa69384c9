package org.garlefen.analysis.Interface;

/**
 * Center panel of the instrument maker while nothing is chosen in the list on the left, and
 * while the optimisation view builds its panels.
 */
public class InstrumentMaker_Empty_C extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_Empty_C
     */
    public InstrumentMaker_Empty_C() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Choose an entry in the list on the left.");
        add(jLabel1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    // Variables declaration - do not modify
    public javax.swing.JLabel jLabel1;
    // End of variables declaration
}
