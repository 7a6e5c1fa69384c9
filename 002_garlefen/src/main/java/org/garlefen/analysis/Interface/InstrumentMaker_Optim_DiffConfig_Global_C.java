package org.garlefen.analysis.Interface;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.Instrument;

/**
 * Top panel of the instrument optimisation view, built after Instrument.calcQuality has run: the
 * quality of ClassLoadera.g.db.Inst[instrument] and a bar per fingering with the quality that
 * calcQuality weighed (with main slide when one was found, otherwise without). Lower is better.
 * One InstrumentMaker_Optim_DiffConfig_Fingering_C per fingering follows it.
 */
public class InstrumentMaker_Optim_DiffConfig_Global_C extends javax.swing.JPanel {

    /**
     * Index into ClassLoadera.g.db.Inst.
     */
    public int instrument = 0;

    public InstrumentMaker_Optim_DiffConfig_Global_C(int instrument) {
        initComponents();

        this.instrument = instrument;
        Instrument inst = ClassLoadera.g.db.Inst[instrument];
        name.setText(inst.toString());
        // Rounded to two decimals, as in the fingering panels.
        qual.setText(Double.toString(FastMath.round(inst.QualityValue * 100) / 100.0));
    }

    /**
     * One category per fingering, numbered so that fingerings of the same name stay apart.
     */
    public void refresh_graphs() {
        Instrument inst = ClassLoadera.g.db.Inst[instrument];
        String[] cat = new String[inst.insf.length];
        double[] y = new double[inst.insf.length];
        for (int i = 0; i < inst.insf.length; i++) {
            cat[i] = (i + 1) + ": " + inst.insf[i].name;
            if (inst.insf[i].QualityMSValue >= 0.0) {
                y[i] = inst.insf[i].QualityMSValue;
            } else {
                y[i] = inst.insf[i].QualityValue;
            }
        }
        InstrumentMaker.refresh_Graph(NN1, cat, y, "Quality distance per fingering", false);
        NN1.revalidate();
        NN1.repaint();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        name = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        qual = new javax.swing.JLabel();
        NN1 = new javax.swing.JPanel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 0, 4, 0));
        setMaximumSize(new java.awt.Dimension(32767, 230));
        setPreferredSize(new java.awt.Dimension(0, 230));
        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 14)); // NOI18N
        jLabel1.setText("Instrument:");
        jPanel1.add(jLabel1);

        name.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        name.setText("jLabel1");
        jPanel1.add(name);

        jLabel2.setFont(new java.awt.Font("Open Sans", 1, 14)); // NOI18N
        jLabel2.setText("     Quality distance:");
        jPanel1.add(jLabel2);

        qual.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        qual.setText("0");
        jPanel1.add(qual);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        NN1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                NN1ComponentResized(evt);
            }
        });
        NN1.setLayout(new javax.swing.BoxLayout(NN1, javax.swing.BoxLayout.PAGE_AXIS));
        add(NN1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    /**
     * refresh_Graph sizes the chart to the panel, so it is drawn once the panel has its size.
     */
    private void NN1ComponentResized(java.awt.event.ComponentEvent evt) {
        refresh_graphs();
    }

    // Variables declaration - do not modify
    public javax.swing.JPanel NN1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    public javax.swing.JLabel name;
    public javax.swing.JLabel qual;
    // End of variables declaration
}
