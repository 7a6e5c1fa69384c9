package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;

/**
 * Results of one fingering in the instrument optimisation view, built after Instrument.calcQuality
 * has run. The results themselves are shown by an InstrumentMaker_Optim_DiffConfig_Fingering_Combi,
 * which compares the fingering with a copy of it without the main slide results: its "Change"
 * values are what the main slide search changed. The button above it runs that search,
 * InstrumentMaker.calc_MS.
 */
public class InstrumentMaker_Optim_DiffConfig_Fingering_C extends javax.swing.JPanel {

    /**
     * Indices into ClassLoadera.g.db.Inst and its insf array.
     */
    public int instrument = 0;
    public int fingering = 0;

    public InstrumentFingering insf;
    public InstrumentFingering insfa;

    public InstrumentMaker_Optim_DiffConfig_Fingering_Combi Combi;

    public InstrumentMaker_Optim_DiffConfig_Fingering_C(int instrument, int fingering) {
        initComponents();

        this.instrument = instrument;
        this.fingering = fingering;
        insf = ClassLoadera.g.db.Inst[instrument].insf[fingering];
        insfa = insf.copy();
        insfa.resetMS();

        Combi = new InstrumentMaker_Optim_DiffConfig_Fingering_Combi(insf, insfa);
        add(Combi, java.awt.BorderLayout.CENTER);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        MS = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 0, 4, 0));
        setMaximumSize(new java.awt.Dimension(32767, 345));
        setPreferredSize(new java.awt.Dimension(0, 345));
        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        MS.setText("Main slide search");
        MS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MSActionPerformed(evt);
            }
        });
        jPanel1.add(MS);

        add(jPanel1, java.awt.BorderLayout.NORTH);
    }// </editor-fold>

    /**
     * Runs IM.calc_MS for this fingering on a new thread. IM.is_calc blocks the other controls
     * meanwhile; the refresh at the end rebuilds the view with the new results.
     */
    private void MSActionPerformed(java.awt.event.ActionEvent evt) {
        final InstrumentMaker IM = ClassLoadera.g.mainf.IM;
        if (IM.is_calc)
            return;
        IM.is_calc = true;
        MS.setEnabled(false);

        Thread nTh = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClassLoadera.g.mainf.statut_text("Please wait ...");
                    ClassLoadera.g.mainf.logo_start();
                    IM.calc_MS(instrument, fingering);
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

    // Variables declaration - do not modify
    public javax.swing.JButton MS;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration
}
