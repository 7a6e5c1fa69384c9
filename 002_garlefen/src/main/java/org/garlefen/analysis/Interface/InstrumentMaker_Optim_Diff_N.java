package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;

/**
 * Button bar of the fingering quick-change view. Calc runs IM.IM_OD_C.CalcDiff(1), the transfer
 * matrix, and Calc1 runs CalcDiff(0), the FEM; InstrumentMaker_Optim_Diff_C gives both their
 * QButton styles.
 */
public class InstrumentMaker_Optim_Diff_N extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_Optim_Diff_N
     */
    public InstrumentMaker_Optim_Diff_N() {
        initComponents();
        Image_Util.QButton(Calc, 1);
        Image_Util.QButton(Calc1, 1);
        loaded = true;
    }

    public boolean loaded = false;

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        Calc = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        Calc1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(700, 50));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 5));

        Calc.setBackground(new java.awt.Color(204, 204, 204));
        Calc.setPreferredSize(new java.awt.Dimension(200, 40));
        Calc.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                CalcMousePressed(evt);
            }
        });
        Calc.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Calculate (TM)");
        Calc.add(jLabel1, java.awt.BorderLayout.CENTER);

        add(Calc);

        Calc1.setBackground(new java.awt.Color(204, 204, 204));
        Calc1.setPreferredSize(new java.awt.Dimension(200, 40));
        Calc1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                Calc1MousePressed(evt);
            }
        });
        Calc1.setLayout(new java.awt.BorderLayout());

        jLabel2.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Calculate (FEM)");
        Calc1.add(jLabel2, java.awt.BorderLayout.CENTER);

        add(Calc1);
    }// </editor-fold>

    /**
     * Does nothing until a fingering is open in the quick-change view (IM.IM_OD_C set) and while
     * a calculation runs.
     */
    private void CalcMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc || ClassLoadera.g.mainf.IM.IM_OD_C == null)
            return;
        ClassLoadera.g.mainf.IM.IM_OD_C.CalcDiff(1);
    }

    private void Calc1MousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc || ClassLoadera.g.mainf.IM.IM_OD_C == null)
            return;
        ClassLoadera.g.mainf.IM.IM_OD_C.CalcDiff(0);
    }

    // Variables declaration - do not modify
    public javax.swing.JPanel Calc;
    public javax.swing.JPanel Calc1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration
}
