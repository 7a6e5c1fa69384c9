/*
 * Lists every stored audio hardware item in two combo boxes, split by is_microphone into
 * microphones and loudspeakers, and writes the chosen pair into the shared array
 * ClassLoadera.g.db.audiohardwarecouples. refresh and the Add handler walk the hardware array in
 * the same order with separate counters, so a combo index is turned back into a hardware object by
 * counting again. selected picks the couple being edited, or -1 for a new one. Add saves the
 * database and closes the window, while Cancel only closes it.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Toolkit;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.AudioHardwareCouple;

/**
 * Frame that builds a microphone/loudspeaker couple from the stored hardware list. It either adds
 * a new couple or changes the hardware of an existing one.
 */
public class AudioHardwareCoupleEdit extends JFrame {

    /** Creates new form AudioHardwareCoupleEdit */
    public AudioHardwareCoupleEdit() {
        initComponents();
        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        
        // -1 means "new couple": no entry is preselected, and Add inserts instead of editing.
        selected = -1;
        refresh();
        
    }
    
    /**
     * Index of the couple being edited in ClassLoadera.g.db.audiohardwarecouples, or -1 for a new
     * couple; read by refresh and by the Add handler.
     */
    public int selected;
    
    /**
     * Opens the editor on an existing couple, whose current microphone and loudspeaker are
     * preselected; selected must be a valid couple index.
     */
    public AudioHardwareCoupleEdit(int selected) {
        initComponents();

        this.selected = selected;
        refresh();
    }
    
    public void refresh() {
        // Both combos are emptied first, so calling refresh again rebuilds the lists instead of
        // appending duplicates.
        t_loudspeaker.removeAllItems();
        t_microphone.removeAllItems();
        
        // The counters hold the combo position the next item of each kind will get; the selections
        // stay -1 until a match is found.
        int mic_cnt = 0,ls_cnt = 0;
        
        int mic_sel = -1,ls_sel = -1;
        
        for (int i = 0;i < ClassLoadera.g.db.audiohardwares.length;i++) {
            if (ClassLoadera.g.db.audiohardwares[i].is_microphone) {
                
                // Each entry reads "type - manufacturer - model - creation date"; creation_date
                // must be non-null.
                t_microphone.addItem(ClassLoadera.g.db.audiohardwares[i].type + " - " + ClassLoadera.g.db.audiohardwares[i].manufacturer + " - " + ClassLoadera.g.db.audiohardwares[i].model + " - " + ClassLoadera.g.db.audiohardwares[i].creation_date.toString());
                
                // Skipped for a new couple, where the index -1 would be out of bounds for the
                // couple array.
                if (selected >= 0) {
                    // Records the combo position before the counter moves, e.g. the third
                    // microphone in the array gets index 2. If several items are equal to the
                    // couple's microphone, the last one wins.
                    if (ClassLoadera.g.db.audiohardwares[i].equals(ClassLoadera.g.db.audiohardwarecouples[selected].microphone)) mic_sel = mic_cnt;
                }
                
                mic_cnt++;
                
            } else {
                
                t_loudspeaker.addItem(ClassLoadera.g.db.audiohardwares[i].type + " - " + ClassLoadera.g.db.audiohardwares[i].manufacturer + " - " + ClassLoadera.g.db.audiohardwares[i].model + " - " + ClassLoadera.g.db.audiohardwares[i].creation_date.toString());
                
                if (selected >= 0) {
                    // Same matching for the loudspeaker, counted only among loudspeakers.
                    if (ClassLoadera.g.db.audiohardwares[i].equals(ClassLoadera.g.db.audiohardwarecouples[selected].loudspeaker)) ls_sel = ls_cnt;
                }
                
                ls_cnt++;
                
            }
        }
        
        // An index of -1 leaves the combo with no selection, which is what a new couple or an
        // unmatched device shows.
        t_microphone.setSelectedIndex(mic_sel);
        t_loudspeaker.setSelectedIndex(ls_sel);
        
        
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();
        t_microphone = new javax.swing.JComboBox<>();
        t_loudspeaker = new javax.swing.JComboBox<>();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Audio Hardware Couple - Edit");
        jLabel1.setText("Microphone");
        // Add writes the chosen pair either into a new couple or into the edited one, depending on
        // selected.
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
        jLabel9.setText("Loudspeaker");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButton1)
                            .addComponent(jLabel9))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(t_loudspeaker, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(0, 134, Short.MAX_VALUE)
                                .addComponent(jButton2))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(18, 18, 18)
                        .addComponent(t_microphone, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(t_microphone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(t_loudspeaker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents
    
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        // Cancel closes the window without touching the database.
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        
        // An existing couple is edited in place, so its ID, date and calibration are kept.
        AudioHardwareCouple ahc = selected < 0 ? new AudioHardwareCouple() : ClassLoadera.g.db.audiohardwarecouples[selected];
        
        int mic_cnt=0,ls_cnt=0;
        // Rebuilds the combo-to-hardware mapping with the same filter and order as refresh. The
        // hardware array must not change while the window is open, or the wrong device is picked.
        // With no selection, getSelectedIndex is -1, nothing matches and that field keeps its
        // current value.
        for (int i = 0;i < ClassLoadera.g.db.audiohardwares.length;i++) 
            if (ClassLoadera.g.db.audiohardwares[i].is_microphone) {
                // Only the microphone at the selected combo position is assigned; all other
                // microphones just advance the counter.
                if (mic_cnt == t_microphone.getSelectedIndex()) ahc.microphone = ClassLoadera.g.db.audiohardwares[i];
                mic_cnt++;
            } else {
                if (ls_cnt == t_loudspeaker.getSelectedIndex()) ahc.loudspeaker = ClassLoadera.g.db.audiohardwares[i];
                ls_cnt++;
            }
        
        
        if (selected < 0) {
            // new couple goes first, existing ones follow
            AudioHardwareCouple couples[] = new AudioHardwareCouple[ClassLoadera.g.db.audiohardwarecouples.length + 1];
            couples[0] = ahc;
            // Copies each old entry one slot up, e.g. with two existing couples the new array has
            // length 3 and old entries 0 and 1 move to 1 and 2, so every existing couple's index
            // grows by one.
            for (int j = 0;j  < ClassLoadera.g.db.audiohardwarecouples.length;j ++) couples[j+1] = ClassLoadera.g.db.audiohardwarecouples[j];
            ClassLoadera.g.db.audiohardwarecouples = couples;
        } else {
            // ahc is the stored couple itself, with only its hardware changed.
            ClassLoadera.g.db.audiohardwarecouples[selected] = ahc;
        }
        
        // Saves only after the couple array holds the updated entry, then closes the window.
        ClassLoadera.g.db.save();
        
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JComboBox<String> t_loudspeaker;
    private javax.swing.JComboBox<String> t_microphone;
    // End of variables declaration//GEN-END:variables
    
}
