/*
 * Frame for adding a valve to, or editing a valve of, Globala.db.instruments[inst]. refresh fills
 * the five fields, either from a blank Valve (when valve is negative) or from the stored valve.
 * The first button parses both cents fields and writes every field into that Valve. A new valve is
 * then appended to a copied array that is one slot longer, and the database is saved. Cancel and
 * the window's close box both dispose the frame without writing anything.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Toolkit;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.garlefen.Globala;
import org.garlefen.analysis.Instrument.Valve;

/**
 * Frame that adds a valve to the instrument at index inst of Globala.db.instruments, or edits one
 * of its valves, then saves the database.
 */
public class ValveEdit extends JFrame {

    /** Creates new form ValveEdit, for a new valve */
    public ValveEdit(int inst) {
        // -1 marks a new valve; every check in this class tests valve < 0, so any negative value
        // has the same effect.
        this(inst, -1);
    }

    /** Creates new form ValveEdit, for valve number valve of the instrument (-1: a new one) */
    public ValveEdit(int inst, int valve) {
        initComponents();
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        // Both indexes are stored before refresh, which reads them. initComponents comes first
        // because the text fields are null until it runs.
        this.inst = inst;
        this.valve = valve;
        refresh();
    }

    /**
     * inst indexes Globala.db.instruments, and valve indexes that instrument's valves array. They
     * are read again on every refresh and on every press of the first button.
     */
    public int inst;
    public int valve;

    public void refresh() {
        // For a new valve, a fresh Valve only supplies the starting values. Nothing is added to
        // the database here.
        Valve v = valve < 0 ? new Valve() : Globala.db.instruments[inst].valves[valve];
        t_type.setText(v.type);
        t_fingering_number.setText(v.fingering_number);
        // The cents fields show Double.toString output, so 50 appears as "50.0". The same text
        // parses back unchanged on save.
        t_cents.setText(Double.toString(v.cents));
        t_compensating_valve.setText(v.compensating_valve);
        t_compensating_cents.setText(Double.toString(v.compensating_cents));
        // The button reads "Add" for a new valve and "Save" for an existing one; the text set in
        // initComponents is always replaced here.
        jButton1.setText(valve < 0 ? "Add" : "Save");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        t_type = new javax.swing.JTextField();
        t_fingering_number = new javax.swing.JTextField();
        t_cents = new javax.swing.JTextField();
        t_compensating_valve = new javax.swing.JTextField();
        t_compensating_cents = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        // DISPOSE_ON_CLOSE makes the close box behave like Cancel: the frame goes away and the
        // database is not touched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Valve - Edit");
        jLabel1.setText("Type");
        jLabel2.setText("Fingering");
        jLabel3.setText("Cents");
        jLabel4.setText("Compensating valve");
        jLabel5.setText("Compensating cents");
        jButton1.setText("Add");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns: the labels with the Add/Save button, then the fields with Cancel
        // right-aligned. t_type has a preferred width of 200 and no upper limit, so the field
        // column widens with the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(jButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(t_type, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addComponent(t_fingering_number)
                    .addComponent(t_cents)
                    .addComponent(t_compensating_valve)
                    .addComponent(t_compensating_cents)
                    .addComponent(jButton2, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Each label is baseline-aligned with its field, a wider UNRELATED gap comes before the
        // buttons, and the open trailing gap takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(t_type, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(t_fingering_number, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(t_cents, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(t_compensating_valve, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(t_compensating_cents, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // pack sizes the frame to the layout's preferred size.
        pack();
    }//GEN-END:initComponents

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        // Nothing was written before this point, because assignments to the Valve happen only in
        // the first button's handler, so disposing discards the edits.
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        // For an existing valve, v is the object held in the instrument's array, so each
        // assignment below changes the in-memory database before save() runs.
        Valve v = valve < 0 ? new Valve() : Globala.db.instruments[inst].valves[valve];
        try {
            // Both values are parsed into locals before either is stored. With "12.5" and "abc",
            // the second parse throws and v.cents keeps its old value. trim accepts " 12.5 ", but
            // an empty field throws.
            double cents = Double.parseDouble(t_cents.getText().trim());
            double compensating_cents = Double.parseDouble(t_compensating_cents.getText().trim());
            v.cents = cents;
            v.compensating_cents = compensating_cents;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Cents must be numbers");
            // The early return leaves the frame open and saves nothing, so the user can correct
            // the numbers.
            return;
        }
        // The text fields are stored as typed, without trimming, and are not checked.
        v.type = t_type.getText();
        v.fingering_number = t_fingering_number.getText();
        v.compensating_valve = t_compensating_valve.getText();

        if (valve < 0) {
            // the new valve goes last, after the existing ones
            Valve[] valves = new Valve[Globala.db.instruments[inst].valves.length + 1];
            for (int i = 0; i < Globala.db.instruments[inst].valves.length; i++) valves[i] = Globala.db.instruments[inst].valves[i];
            valves[valves.length - 1] = v;
            Globala.db.instruments[inst].valves = valves;
        }

        // One save covers both cases: the appended array and the in-place edit.
        Globala.db.save();

        // The frame is disposed only after a successful save; on a parse error the method has
        // already returned.
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JTextField t_cents;
    private javax.swing.JTextField t_compensating_cents;
    private javax.swing.JTextField t_compensating_valve;
    private javax.swing.JTextField t_fingering_number;
    private javax.swing.JTextField t_type;
    // End of variables declaration//GEN-END:variables

}
