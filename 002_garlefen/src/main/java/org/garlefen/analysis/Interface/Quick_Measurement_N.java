package org.garlefen.analysis.Interface;

import org.garlefen.Globala;

/**
 * Header of the quick measurement (between the home and settings buttons): the whole session,
 * started anew, loaded from or saved to a .obaqmz file.
 */
public class Quick_Measurement_N extends javax.swing.JPanel {

    /**
     * Creates new form Quick_Measurement_N
     */
    public Quick_Measurement_N() {
        initComponents();
    }

    public javax.swing.JButton t_new;
    public javax.swing.JButton t_open;
    public javax.swing.JButton t_save;
    private javax.swing.JLabel jLabel1;

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        t_new = new javax.swing.JButton();
        t_open = new javax.swing.JButton();
        t_save = new javax.swing.JButton();

        setOpaque(false);
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 10));

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel1.setText("Quick measurement");
        add(jLabel1);

        t_new.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_new.setText("New session");
        t_new.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_newActionPerformed(evt);
            }
        });
        add(t_new);

        t_open.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_open.setText("Open session");
        t_open.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_openActionPerformed(evt);
            }
        });
        add(t_open);

        t_save.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        t_save.setText("Save session");
        t_save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_saveActionPerformed(evt);
            }
        });
        add(t_save);
    }

    private void t_newActionPerformed(java.awt.event.ActionEvent evt) {
        Quick_Measurement.reset_Quick_Measurement();
    }

    private void t_openActionPerformed(java.awt.event.ActionEvent evt) {
        Globala.mainf.QM.B_importQM();
    }

    private void t_saveActionPerformed(java.awt.event.ActionEvent evt) {
        Globala.mainf.QM.B_exportQM();
    }
}
