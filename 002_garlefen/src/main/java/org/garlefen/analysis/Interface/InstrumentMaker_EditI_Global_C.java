package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.Utils;

/**
 * Top panel of the instrument edit view: the name and types of ClassLoadera.g.db.Inst[instrument]
 * and its number of fingerings. One InstrumentMaker_EditI_Fingering_C per fingering follows it.
 */
public class InstrumentMaker_EditI_Global_C extends javax.swing.JPanel {

    /**
     * Index into ClassLoadera.g.db.Inst.
     */
    public int instrument = 0;

    /**
     * Stays false until the constructor ends, so filling the fields does not write back.
     */
    public boolean loaded = false;

    public InstrumentMaker_EditI_Global_C(int instrument) {
        initComponents();

        this.instrument = instrument;
        Instrument inst = ClassLoadera.g.db.Inst[instrument];
        name.setText(inst.name);
        type.setText(inst.type);
        type2.setText(inst.type2);
        type3.setText(inst.type3);
        type4.setText(inst.type4);
        fingerings.setText(Integer.toString(inst.insf.length));

        loaded = true;
    }

    /**
     * Writes the fields into the instrument and refreshes the instrument lists, which show them.
     */
    public void refreshNames() {
        if (!loaded) {
            return;
        }
        Instrument inst = ClassLoadera.g.db.Inst[instrument];
        inst.name = name.getText();
        inst.type = type.getText();
        inst.type2 = type2.getText();
        inst.type3 = type3.getText();
        inst.type4 = type4.getText();
        ClassLoadera.g.mainf.IM.refresh_InstrumentList();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        name = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        type = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        type2 = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        type3 = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        type4 = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        fingerings = new javax.swing.JLabel();
        AddFingering = new javax.swing.JButton();

        setMaximumSize(new java.awt.Dimension(32767, 45));
        setPreferredSize(new java.awt.Dimension(0, 45));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 14)); // NOI18N
        jLabel1.setText("Instrument:");
        add(jLabel1);

        name.setColumns(14);
        name.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        add(name);

        jLabel2.setText("Type:");
        add(jLabel2);

        type.setColumns(9);
        type.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        add(type);

        jLabel3.setText("Type2:");
        add(jLabel3);

        type2.setColumns(9);
        type2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        add(type2);

        jLabel4.setText("Type3:");
        add(jLabel4);

        type3.setColumns(9);
        type3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        add(type3);

        jLabel5.setText("Type4:");
        add(jLabel5);

        type4.setColumns(9);
        type4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        add(type4);

        jLabel6.setText("   Fingerings:");
        add(jLabel6);

        fingerings.setText("1");
        add(fingerings);

        AddFingering.setText("Add fingering");
        AddFingering.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddFingeringActionPerformed(evt);
            }
        });
        add(AddFingering);
    }// </editor-fold>

    private void nameKeyReleased(java.awt.event.KeyEvent evt) {
        refreshNames();
    }

    /**
     * Appends a copy of the last fingering with a new ID. As in InstrumentMaker.add_Instrument,
     * the copy holds the same part objects as its source, so both follow the edits of the parts.
     */
    private void AddFingeringActionPerformed(java.awt.event.ActionEvent evt) {
        if (!loaded) {
            return;
        }
        if (ClassLoadera.g.mainf.IM.is_calc) {
            return;
        }
        Instrument inst = ClassLoadera.g.db.Inst[instrument];
        InstrumentFingering[] newInsf = new InstrumentFingering[inst.insf.length + 1];
        for (int i = 0; i < inst.insf.length; i++) {
            newInsf[i] = inst.insf[i];
        }
        if (inst.insf.length > 0) {
            InstrumentFingering x1 = inst.insf[inst.insf.length - 1];
            InstrumentFingering x = x1.copy();
            x.ID = Utils.generate_ID();
            x.Mouthpiece = x1.Mouthpiece;
            x.Leadpipe = x1.Leadpipe;
            x.Cyl1 = x1.Cyl1;
            x.Valves = x1.Valves;
            x.Cyl2 = x1.Cyl2;
            x.Bell = x1.Bell;
            newInsf[newInsf.length - 1] = x;
        } else {
            newInsf[newInsf.length - 1] = new InstrumentFingering();
        }
        inst.insf = newInsf;
        ClassLoadera.g.mainf.IM.refresh();
    }

    // Variables declaration - do not modify
    public javax.swing.JButton AddFingering;
    public javax.swing.JLabel fingerings;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    public javax.swing.JTextField name;
    public javax.swing.JTextField type;
    public javax.swing.JTextField type2;
    public javax.swing.JTextField type3;
    public javax.swing.JTextField type4;
    // End of variables declaration
}
