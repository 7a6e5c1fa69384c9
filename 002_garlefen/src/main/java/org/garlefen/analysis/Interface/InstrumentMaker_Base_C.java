package org.garlefen.analysis.Interface;

/**
 * Center panel of the instrument maker. InstrumentMaker adds the panel to show (a scroll pane of
 * instrument panels, or an InstrumentMaker_Optim_Diff_C) to C, which fills this panel.
 */
public class InstrumentMaker_Base_C extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_Base_C
     */
    public InstrumentMaker_Base_C() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        C = new javax.swing.JPanel();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        // A component added to C without a constraint goes to its center and fills it.
        C.setOpaque(false);
        C.setLayout(new java.awt.BorderLayout());
        add(C, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    // Variables declaration - do not modify
    public javax.swing.JPanel C;
    // End of variables declaration
}
