/*
 * Shows one stored microphone/loudspeaker couple and its calibration: two labels name the
 * hardware, a vertical slider edits the calibration threshold, and a panel plots the response
 * curve (amplitude against frequency) with a horizontal threshold line. All state lives in the
 * shared entry ClassLoadera.g.db.audiohardwarecouples[selected], which the window reads and writes
 * directly. refresh fills the labels and slider from that entry and then calls refresh_graph,
 * which draws straight onto the panel's Graphics. paint, update and paintComponents each call
 * refresh_graph again after the normal painting. The Calibrate button replaces the calibration
 * with a newly measured one, and slider moves write the threshold back and refresh.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.sound.Util;

public class AudioHardwareCoupleCalibration extends javax.swing.JFrame {

    /** Creates new form AudioHardwareCoupleCalibration */
    public AudioHardwareCoupleCalibration(int selected) {
        // initComponents must run first, because refresh below writes into the labels and slider
        // it creates.
        initComponents();
        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        
        // Must be set before refresh, which indexes the couple array with it; it has to be a valid
        // index into ClassLoadera.g.db.audiohardwarecouples.
        this.selected = selected;
        
        refresh();
        
    }
    
    /**
     * Index into ClassLoadera.g.db.audiohardwarecouples, looked up again on every refresh, paint
     * and event, so the window shows whatever entry currently sits at that index.
     */
    public int selected;
    
    public void refresh() {
        
        
        // The couple's microphone and loudspeaker are shown through their toString and must be
        // non-null here.
        t_microphone.setText(ClassLoadera.g.db.audiohardwarecouples[selected].microphone.toString());
        
        t_loudspeaker.setText(ClassLoadera.g.db.audiohardwarecouples[selected].loudspeaker.toString());
        
        t_results.setText("");
        
        // Without a calibration the slider keeps its position and refresh_graph draws nothing.
        if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration != null) {
            
            // A threshold of 0.0..1.0 maps to slider 0..1000 and the cast truncates, e.g. 0.4567
            // becomes 456. If that differs from the slider's value, the slider fires stateChanged,
            // which stores 0.456 and refreshes again; the second setValue(456) changes nothing, so
            // no further event fires and the chain stops.
            t_threshold.setValue((int)(ClassLoadera.g.db.audiohardwarecouples[selected].calibration.threshold * 1000.0));
            
            if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_amplitude != null) {
                int imin = 0;
                int imax = 0;
                // imax ends as the last index whose amplitude is below the threshold; imin
                // advances only while samples from index 1 onward stay below it. For example,
                // amplitudes 0.9, 0.1, 0.2, 0.8, 0.1 with threshold 0.5 give imin 2 and imax 4.
                for (int i = 0;i < ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_amplitude.length;i++) {
                    
                    if ((imin == (i-1)) && (ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_amplitude[i] < ClassLoadera.g.db.audiohardwarecouples[selected].calibration.threshold))
                        imin = i;
                    
                    if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_amplitude[i] < ClassLoadera.g.db.audiohardwarecouples[selected].calibration.threshold)
                        imax = i;
                }
            }
            
            
        }
        
        
        // The graph is redrawn on every refresh, so after a slider move the threshold line follows
        // the new value.
        refresh_graph();
    }
    

    private Dimension dimension;
    private Image imageBuffer;
    /**
     * Panel size at the last Graphics fetch, compared with the current size on each redraw.
     */
    private Dimension imageBufferSize;
    /**
     * Graphics of the t_Curve panel itself rather than an off-screen image, so strokes go straight
     * to the screen and vanish when Swing repaints the panel.
     */
    private Graphics imageBufferGraphics;
    
    public void refresh_graph() {
        // Draws only when a calibration exists and it holds a frequency array.
        if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration != null) {
            if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_frequencies != null) {
                
                dimension=t_Curve.getSize() ;
                // getSize returns a new Dimension, so this leaves the panel alone. With one row
                // less, the lowest amplitude lands on row panelHeight-1, the last visible row,
                // instead of one row below the panel.
                dimension.height -= 1;
                // Fetches the panel Graphics again and applies the frame's font whenever the panel
                // size has changed.
                if ((imageBuffer==null) || (dimension.width!=imageBufferSize.width) || (dimension.height!=imageBufferSize.height)) {
                    imageBufferSize = dimension;
                    imageBufferGraphics=t_Curve.getGraphics();
                    imageBufferGraphics.setFont(getFont());
                }
                imageBufferGraphics.setColor(Color.WHITE);
                // The whole area is cleared to white first, so the previous curve and threshold
                // line do not remain.
                imageBufferGraphics.fillRect(0,0,dimension.width, dimension.height);
                
                // X holds frequencies and Y amplitudes; the loops index Y with X's indices, so
                // both arrays need the same length.
                double X[] = ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_frequencies ;
                double Y[] = ClassLoadera.g.db.audiohardwarecouples[selected].calibration.response_curve_amplitude ;
                
                
                
                // evaluation des mini et maxis
                double xmax = X[0];
                double ymax = Y[0];
                double xmin = X[0];
                double ymin = Y[0];
                
                int i;
                for (i=0; i<X.length;i++) {
                    
                    if (X[i] > xmax) xmax = X[i];
                    if (Y[i] > ymax) ymax = Y[i];
                    if (X[i] < xmin) xmin = X[i];
                    if (Y[i] < ymin) ymin = Y[i];
                    
                }
                
                
                int x_ecran,y_ecran,x_ecran_prec,y_ecran_prec;
                double fx,fy;
                
                // MIN_VALUE marks "no previous point", so the first point is only remembered and
                // each later point is joined to the one before it.
                x_ecran_prec = Integer.MIN_VALUE;
                y_ecran_prec = Integer.MIN_VALUE;
                // Pixels per unit on each axis, e.g. a width of 400 over 20..20000 Hz gives 400 /
                // 19980, about 0.02. Points are placed from xmin and ymin, at the panel's edges.
                fx = dimension.width / (xmax-xmin);
                // For example, a height of 200 with ymin 0 and ymax 1 gives fy = 200, so Y = 0.25
                // plots at row 200 - 50 = 150; higher amplitudes go up the panel.
                fy = dimension.height / (ymax-ymin);
                imageBufferGraphics.setColor(Color.black);
                
                // Chooses the branch by sample count, e.g. 1024 points on a 400-pixel panel take
                // the averaged branch, while 300 points take the direct branch.
                if (dimension.width < X.length) {
                    
                    // more points than pixels: draw the averaged curve, one value per pixel column
                    double means[] = Util.means(Y,dimension.width+1);
                    
                    // Runs width+1 times (columns 0..width), so means must supply width+1 values.
                    // Here the screen x is the column index and X is not used for placement.
                    for (i = 0; i<=dimension.width; i++) {
                        
                        x_ecran = i;
                        y_ecran = (int)(dimension.height - Math.round(fy*(means[i]-ymin)));
                        
                        if (x_ecran_prec != Integer.MIN_VALUE && y_ecran_prec != Integer.MIN_VALUE)
                            imageBufferGraphics.drawLine(x_ecran_prec,y_ecran_prec,x_ecran,y_ecran);
                        
                        x_ecran_prec = x_ecran;
                        y_ecran_prec = y_ecran;
                    }
                    
                    
                } else {
                
                    for (i = 0; i<X.length; i++) {
                        // xmin maps to column 0 and xmax to column width, with the same fx for
                        // every point.
                        x_ecran = (int)Math.round(fx*(X[i]-xmin));
                        y_ecran = (int)(dimension.height - Math.round(fy*(Y[i]-ymin)));

                        if (x_ecran_prec != Integer.MIN_VALUE && y_ecran_prec != Integer.MIN_VALUE)
                            imageBufferGraphics.drawLine(x_ecran_prec,y_ecran_prec,x_ecran,y_ecran);

                        x_ecran_prec = x_ecran;
                        y_ecran_prec = y_ecran;
                    }
                    
                }
                
                 // threshold line
                 y_ecran = (int)(dimension.height - Math.round(fy*(ClassLoadera.g.db.audiohardwarecouples[selected].calibration.threshold-ymin)));
                 // The line spans the full width at the threshold's height on the curve's scale,
                 // so a threshold outside ymin..ymax lands off the panel.
                 imageBufferGraphics.drawLine(0,y_ecran,dimension.width,y_ecran);
                
            }
        }
    }
    
    
    /**
     * Swing painting covers the panel, so the curve is drawn again after every normal paint.
     */
    public void paintComponents(Graphics g) {
        super.paintComponents(g);
        refresh_graph();
    }
    
    public void update(Graphics g) {
        super.update(g);
        refresh_graph();
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        refresh_graph();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        t_microphone = new javax.swing.JLabel();
        t_loudspeaker = new javax.swing.JLabel();
        t_Curve = new javax.swing.JPanel();
        t_threshold = new javax.swing.JSlider();
        jButton1 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        t_results = new javax.swing.JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        t_microphone.setText("jLabel1");

        t_loudspeaker.setText("jLabel2");

        GroupLayout t_CurveLayout = new GroupLayout(t_Curve);
        t_Curve.setLayout(t_CurveLayout);
        t_CurveLayout.setHorizontalGroup(
            t_CurveLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        t_CurveLayout.setVerticalGroup(
            t_CurveLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // The slider runs 0..1000 in thousandths of the threshold, matching the factor used in
        // refresh and t_thresholdStateChanged.
        t_threshold.setMaximum(1000);
        t_threshold.setOrientation(javax.swing.JSlider.VERTICAL);
        t_threshold.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                t_thresholdStateChanged(evt);
            }
        });

        jButton1.setText("Calibrate");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton3.setText("Send results");

        jButton4.setText("Close");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        t_results.setText("jLabel1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(t_microphone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(t_loudspeaker, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(t_Curve, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(t_threshold, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addGap(231, 231, 231)
                        .addComponent(jButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 231, Short.MAX_VALUE)
                        .addComponent(jButton4))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(t_results)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(t_microphone)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(t_loudspeaker)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(t_results)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(t_threshold, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                    .addComponent(t_Curve, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents
    
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton4ActionPerformed
    {//GEN-HEADEREND:event_jButton4ActionPerformed
        // Closes only this frame; any threshold or calibration already written to the database
        // entry stays.
        dispose();
    }//GEN-LAST:event_jButton4ActionPerformed
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        
        // The previous calibration is dropped before measuring. measurement must run before
        // calc_results, and refresh afterwards shows the new threshold and curve.
        ClassLoadera.g.db.audiohardwarecouples[selected].calibration = new org.garlefen.analysis.AudioHardwareCoupleCalibration();
        
        ClassLoadera.g.db.audiohardwarecouples[selected].calibration.measurement();
        
        ClassLoadera.g.db.audiohardwarecouples[selected].calibration.calc_results();
        
        refresh();
        
    }//GEN-LAST:event_jButton1ActionPerformed
    
    private void t_thresholdStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_t_thresholdStateChanged
    {//GEN-HEADEREND:event_t_thresholdStateChanged
        // Before any calibration exists, moving the slider stores nothing and does not redraw.
        if (ClassLoadera.g.db.audiohardwarecouples[selected].calibration == null) return;
        
        // For example, slider value 250 stores a threshold of 0.25.
        ClassLoadera.g.db.audiohardwarecouples[selected].calibration.threshold = 0.001 * t_threshold.getValue();
        
        refresh();
    }//GEN-LAST:event_t_thresholdStateChanged
    
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JPanel t_Curve;
    private javax.swing.JLabel t_loudspeaker;
    private javax.swing.JLabel t_microphone;
    private javax.swing.JLabel t_results;
    private javax.swing.JSlider t_threshold;
    // End of variables declaration//GEN-END:variables
    
}
