package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.Instrument;

/**
 * Button bar of the instrument optimisation view. jPanel1 computes every fingering of the chosen
 * instrument by the transfer matrix (calculator method 1) and jPanel3 by the FEM (method 0);
 * InstrumentMaker.refreshTh styles both from the results present.
 */
public class InstrumentMaker_Optim_DiffConfig_N extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_Optim_DiffConfig_N
     */
    public InstrumentMaker_Optim_DiffConfig_N() {
        initComponents();
        loaded = true;
    }

    public boolean loaded = false;

    /**
     * Runs on a new thread: each fingering of the instrument chosen (IM.menu_edit_inst) is
     * computed with the calculator of the given method and its own lip parameters, and its
     * quality is computed, as CalcDiff does for the edited bore. IM.is_calc blocks the other
     * controls meanwhile; the refresh at the end shows the results.
     */
    public void CalcAll(final int method) {
        if (loaded == false)
            return;
        final InstrumentMaker IM = ClassLoadera.g.mainf.IM;
        if (IM.is_calc || IM.menu_edit_inst < 0)
            return;
        IM.is_calc = true;

        Thread nTh = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClassLoadera.g.mainf.statut_text("Please wait ...");
                    ClassLoadera.g.mainf.logo_start();
                    if (method == 0) {
                        Image_Util.QButton(jPanel3, 6);
                    } else {
                        Image_Util.QButton(jPanel1, 6);
                    }

                    Instrument inst = ClassLoadera.g.db.Inst[IM.menu_edit_inst];
                    for (int i = 0; i < inst.insf.length; i++) {
                        inst.insf[i].calc(IM.getImpedanceCalculator(method, inst.insf[i]));
                        inst.insf[i].calcQuality();
                    }
                } finally {
                    IM.is_calc = false;
                    ClassLoadera.g.mainf.statut_text("");
                    ClassLoadera.g.mainf.logo_stop();
                    IM.refresh();
                }
            }
        });
        nTh.start();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();

        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(700, 50));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 5));

        jPanel1.setBackground(new java.awt.Color(204, 204, 204));
        jPanel1.setPreferredSize(new java.awt.Dimension(260, 40));
        jPanel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel1MousePressed(evt);
            }
        });
        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Calculate all fingerings (TM)");
        jPanel1.add(jLabel1, java.awt.BorderLayout.CENTER);

        add(jPanel1);

        jPanel3.setBackground(new java.awt.Color(204, 204, 204));
        jPanel3.setPreferredSize(new java.awt.Dimension(260, 40));
        jPanel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel3MousePressed(evt);
            }
        });
        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel3.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("Calculate all fingerings (FEM)");
        jPanel3.add(jLabel3, java.awt.BorderLayout.CENTER);

        add(jPanel3);
    }// </editor-fold>

    private void jPanel1MousePressed(java.awt.event.MouseEvent evt) {
        CalcAll(1);
    }

    private void jPanel3MousePressed(java.awt.event.MouseEvent evt) {
        CalcAll(0);
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JPanel jPanel3;
    // End of variables declaration
}
