/*
 * Shows a results window for a chosen set of combinations from one measurement set. Two tables
 * list each combination's valves, slide positions, external parameters and comment, and its
 * measured frequencies, magnitudes, Q factors, temperature and date. Two panels plot the
 * normalised magnitude curve and the phase curve, with a vertical marker at each measured
 * frequency. All data is read from g.db.measurementsets[selected], pairing combinations[i] with
 * measurements[i] for each i in combindex. The constructor builds the widgets and fills the tables
 * once, and every paint or update rebuilds both plots. The two plotting methods share the one
 * imageBuffer field, so each result must be drawn to its panel before the other method runs and
 * replaces it.
 */
package org.garlefen.analysis.Interface.old;

import static org.garlefen.ClassLoadera.g;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import org.garlefen.analysis.Instrument.Instrument;
import org.garlefen.analysis.Measurement;
import org.garlefen.lib.Dates;
import org.garlefen.lib.sound.Util;

/**
 * The window is closed either by its Cancel button or by the window's close control, and both
 * dispose it.
 */
public class MeasurementSetResults1 extends JFrame {

    /**
     * Index of the measurement set in g.db.measurementsets that every table row and every curve is
     * read from.
     */
    public int selected;
    /**
     * Indices into that set's combinations and measurements arrays, in display order. The same
     * index selects both, so combinations[i] and measurements[i] must describe the same run. A
     * duplicated index gives a duplicated row in each table and a curve drawn twice.
     */
    public int[] combindex;
    
    /**
     * Scratch image holding the latest plot. refresh3 and refresh4 each replace it, so it stays
     * valid only until the next of those calls.
     */
    public BufferedImage imageBuffer=null;
    
    /**
     * Creates the results window for the given measurement set and combinations.
     */
    public MeasurementSetResults1(int selected_set, int[] ind) {
        // initComponents must come first: it creates the tables and panels that refresh reads, and
        // its pack() gives pa a size before refresh3 builds an image from it. BufferedImage
        // rejects a zero or negative width or height with an IllegalArgumentException.
        initComponents();

        this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));

        
        // The fields are set before refresh because refresh2 loops over combindex and reads the
        // set at index selected.
        selected = selected_set;
        combindex = ind;
        refresh();
    }

    /**
     * super.paint comes first so the panels paint their white backgrounds before the plots are
     * drawn over them through getGraphics. In the other order the backgrounds would cover the
     * curves.
     */
    public void paint(Graphics g) {
        super.paint(g);
        
        // refresh3 fills imageBuffer with the magnitude plot sized for pa. It must be drawn here,
        // before refresh4 overwrites the shared field with the phase plot.
        refresh3();        
        // The image was built at pa's own size, so stretching it to pa's width and height draws it
        // pixel for pixel.
        pa.getGraphics().drawImage(imageBuffer, 0, 0, pa.getWidth(), pa.getHeight(), null);

        refresh4();
        pa1.getGraphics().drawImage(imageBuffer, 0, 0, pa1.getWidth(), pa1.getHeight(), null);
        
    }    
    
    /**
     * Repeats paint's steps in the same order, so an update also redraws both plots over the
     * panels.
     */
    public void update(Graphics g) {
        super.update(g);
        
        refresh3();        
        pa.getGraphics().drawImage(imageBuffer, 0, 0, pa.getWidth(), pa.getHeight(), null);
                
        refresh4();
        pa1.getGraphics().drawImage(imageBuffer, 0, 0, pa1.getWidth(), pa1.getHeight(), null);
        
    }
    
    /**
     * Entry point for reloading the window's contents; it only delegates to refresh2.
     */
    public void refresh() {

        refresh2();

    }
    
    /**
     * Rebuilds both tables from the database, with one row per entry of combindex, in the same
     * order in both tables. Row k of either table therefore describes combindex[k].
     */
    public void refresh2() {
        DefaultTableModel modele;        
        
        
        // Instruments list
        modele = (DefaultTableModel) inst_list.getModel();

        // The count is read once because each removeRow shrinks the model. Removing row 0 that
        // many times empties the model whatever its size.
        int rcnt = modele.getRowCount();
        for (int i = 0; i < rcnt; i++) {
            modele.removeRow(0);
        }

        
        // Each combindex value is used directly as an array index, so a value outside the set's
        // combinations array throws ArrayIndexOutOfBoundsException.
        for (int j=0;j<combindex.length;j++){
            
            int i=combindex[j];
            

                String v = g.db.measurementsets[selected].combinations[i].valves_combination;
                String pc = g.db.measurementsets[selected].combinations[i].slides_set_position;
                String e1 = Double.toString(g.db.measurementsets[selected].combinations[i].external_parameter1);
                String e2 = Double.toString(g.db.measurementsets[selected].combinations[i].external_parameter2);
                String e3 = Double.toString(g.db.measurementsets[selected].combinations[i].external_parameter3);
                String c = g.db.measurementsets[selected].combinations[i].comment;

                // convert slide position to aff
                Instrument inst = g.db.measurementsets[selected].instrument;
                // The column shows the text slides_pos_aff gives for the positions slides_pos
                // parses, not the raw slides_set_position string.
                double[] aff=inst.slides_pos(g.db.measurementsets[selected].combinations[i].slides_set_position);
                pc=g.db.measurementsets[selected].instrument.slides_pos_aff(aff);                

                // The values must follow the six column headers set in initComponents: valves,
                // slide position, three external parameters, then comment.
                modele.addRow(new Object[]{v, pc, e1, e2, e3, c});
        }
  
        
        
        // Measurements list
        
        modele = (DefaultTableModel) meas_list.getModel();

        // Clears the second table the same way as the first.
        rcnt = modele.getRowCount();
        for (int i = 0; i < rcnt; i++) {
            modele.removeRow(0);
        }

        
        for (int j=0;j<combindex.length;j++){
            
            int i=combindex[j];
            

                String freqs = Measurement.toString(g.db.measurementsets[selected].measurements[i].frequencies);
                String magnitudes = Measurement.toString(g.db.measurementsets[selected].measurements[i].magnitudes);
                String q_factors = Measurement.toString(g.db.measurementsets[selected].measurements[i].q_factors);
                String room_temperature = Double.toString(g.db.measurementsets[selected].measurements[i].room_temperature);
                String date = Dates.toString(g.db.measurementsets[selected].measurements[i].creation_date);

                // One row per combination, with the five values in header order: Freqs, Magnitude,
                // Q factor, Temperature, Date.
                modele.addRow(new Object[]{freqs, magnitudes, q_factors, room_temperature, date});
        }     
        
        
        
        
        // Leaves the magnitude plot in imageBuffer. paint and update are the methods that copy an
        // image onto pa.
        refresh3();
    }    

    
    /**
     * Draws one curve for each combination in combindex whose measurement has a sync and non-empty
     * visualisation_magnitudes, with vertical lines at that measurement's frequencies. Each curve
     * is stretched on its own index range and value range to fill pa, so curves from different
     * combinations do not share a y scale.
     */
    public void refresh3() {
        
        // Clearing the field first makes the test below always true through its first operand. A
        // new image of pa's current size is therefore made on every call, and bi1Size is never
        // read while null.
        imageBuffer=null;

        Dimension bi1Size = null;
        Graphics  biGraphics = null;
        
        // Because the size is read on every call, a resized panel gets an image of the matching
        // size on the next paint.
        Dimension availSize = new Dimension(pa.getWidth(), pa.getHeight());        
        
        if (imageBuffer == null ||
        availSize.width != bi1Size.width ||
        availSize.height != bi1Size.height) {
                            imageBuffer = new BufferedImage(availSize.width, availSize.height,
                            BufferedImage.TYPE_4BYTE_ABGR);
                            bi1Size = availSize;
                            biGraphics = imageBuffer.getGraphics();
        }

        // Covers the whole image before any curve is drawn, using the colour the new graphics
        // context starts with.
        biGraphics.fillRect(0, 0, availSize.width, availSize.height);
        
          
        // Curves are drawn in combindex order, so a later curve lies over earlier ones where they
        // cross.
        for (int j=0;j<combindex.length;j++){
            
            int i=combindex[j];        

            
        double[] X1;
        double[] Y1;
        double[] X2;
            
            
             // Combinations without sync data or with no magnitude samples are skipped and leave
             // no curve or markers. For the rest, frequencies must be non-null because it is
             // cloned below.
             if ((g.db.measurementsets[selected].measurements[i].sync!=null)&&(g.db.measurementsets[selected].measurements[i].visualisation_magnitudes!=null)&&(g.db.measurementsets[selected].measurements[i].visualisation_magnitudes.length>0)) {
         
                 
                
                    // Working on a clone means that whatever Util.normalise does to Y1 does not
                    // reach the stored magnitudes.
                    Y1 = g.db.measurementsets[selected].measurements[i].visualisation_magnitudes.clone();
                    // The clone only provides an array of the same length. It is filled with the
                    // indices 0..N-1 below, the x axis of the curve.
                    X1 = Y1.clone();
                    Util.normalise(Y1);        

                    for (int ij=0;ij<Y1.length;ij++) {
                        X1[ij]=1.0*ij;
                    } 
                    // The clone is rewritten into index coordinates below, which leaves the stored
                    // frequencies unchanged.
                    X2 = g.db.measurementsets[selected].measurements[i].frequencies.clone();

                    for (int ij=0;ij<X2.length;ij++) {
                        // Maps a frequency onto the same index scale as X1: (f - f0) * N / (f1 -
                        // f0). For example, f0=100, f1=300, N=400 and f=200 give 200, so the
                        // marker lines up with the curve.
                        X2[ij]=(X2[ij]-g.db.measurementsets[selected].measurements[i].sync.f0)*g.db.measurementsets[selected].measurements[i].visualisation_magnitudes.length/(g.db.measurementsets[selected].measurements[i].sync.f1-g.db.measurementsets[selected].measurements[i].sync.f0);
                    }   

                    
                
                                // Draw it!

                                double xVMin = X1[0];
                                // X1 runs from 0 to N-1, so xVMin is 0 and xVMax is N-1.
                                double xVMax = X1[0];
                                double yVMin = Y1[0];
                                double yVMax = Y1[0];
                                // One pass finds the value range of both arrays. The y range sets
                                // the vertical scale below.
                                for (int i1 = 0; i1 < X1.length; i1++) {
                                        // Calculer les min / max
                                        // de x
                                        if (X1[i1] > xVMax) {
                                                xVMax = X1[i1];
                                        }
                                        // de y
                                        if (Y1[i1] > yVMax) {
                                                yVMax = Y1[i1];
                                        }
                                        // de x
                                        if (X1[i1] < xVMin) {
                                                xVMin = X1[i1];
                                        }
                                        // de y
                                        if (Y1[i1] < yVMin) {
                                                yVMin = Y1[i1];
                                        }
                                }
                                // MIN_VALUE marks that no previous point exists yet, so the first
                                // point starts the polyline without drawing a line. Both values
                                // are reset for each combination, so one curve is never joined to
                                // another.
                                int xEcranPrec = Integer.MIN_VALUE;
                                int yEcranPrec = Integer.MIN_VALUE;
                                // Gives pixels per index step. With width 600 and 301 samples the
                                // index range is 300, so fX is 2 and index 150 lands on pixel 300.
                                double fX = availSize.width / (xVMax - xVMin);
                                // Gives pixels per unit of value. A value range of 2 on a panel
                                // 240 pixels high gives fY of 120.
                                double fY = availSize.height / (yVMax - yVMin);
                                // Black is only a starting value: for any valid array index i, one
                                // of the six checks below replaces it.
                                biGraphics.setColor(Color.black);
                                
                                
                                
                                 // The colour comes from the combination index i, not from its
                                 // position j in combindex, so a combination keeps its colour
                                 // whatever else is selected. Indices six apart share a colour;
                                 // for example 1 and 7 are both blue.
                                 if (i % 6== 0) {
                                    biGraphics.setColor(Color.GREEN);
                                } 
                                if (i % 6== 1) {
                                    biGraphics.setColor(Color.BLUE);
                                } 
                                if (i % 6== 2) {
                                    biGraphics.setColor(Color.RED);
                                } 
                                if (i % 6== 3) {
                                    biGraphics.setColor(Color.MAGENTA);
                                }
                                if (i % 6== 4) {
                                    biGraphics.setColor(Color.CYAN);
                                }  
                                if (i % 6== 5) {
                                    biGraphics.setColor(Color.ORANGE);
                                }                                   
                                
                                
                                // When there are more samples than pixel columns, the curve is
                                // drawn per pixel column instead of per sample, giving one line
                                // segment for each column.
                                if (availSize.width<X1.length) {

                                for (int xEcran1 = 0; xEcran1 <= availSize.width; xEcran1++) {

                                                // More points than pixels: take the nearest
                                                // point for each pixel column
                                                int i1 = (int) Math.round(1.0 * xEcran1 / availSize.width * (X1.length - 1));
                                                // The sample chosen is round(xEcran1*(N-1)/width).
                                                // With width 400 and N 1000, column 200 picks
                                                // round(499.5)=500 and column 400 picks sample 999,
                                                // so the loop's inclusive upper bound still stays
                                                // inside Y1.
                                                double yV = Y1[i1];
                                                int xEcran = xEcran1;
                                                // Screen y grows downward, so the scaled value is
                                                // subtracted from the height. With fY 120 and yV
                                                // 0.5, the point lands on row 240 - 60 = 180 of a
                                                // 240-pixel panel.
                                                int yEcran = (int) (availSize.height - Math.round(fY * yV));

                                                if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) {
                                                        biGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
                                                }
                                                xEcranPrec = xEcran;
                                                yEcranPrec = yEcran;
                                        }
                                } else {
                                        // Otherwise each sample gets its own vertex at
                                        // round(fX*index), joined to the previous vertex.
                                        for (int i1 = 0; i1 < X1.length; i1++) {

                                                double xV = X1[i1];
                                                double yV = Y1[i1];
                                                int xEcran = (int) Math.round(fX * (xV));
                                                int yEcran = (int) (availSize.height - Math.round(fY * yV));

                                                if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) {
                                                        biGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
                                                }
                                                xEcranPrec = xEcran;
                                                yEcranPrec = yEcran;
                                        }
                                }              
                

                // Each measured frequency, already mapped to index scale, becomes a full-height
                // line in the curve's colour at round(fX*index). In the per-column branch, column
                // x shows index x*(N-1)/width, which is the inverse of fX, so the markers line up
                // with the curve in both branches. A frequency outside f0..f1 maps outside 0..N-1
                // and falls off the image.
                if (X2.length>0) {
                    for (int k=0;k<X2.length;k++) {
                        int xEcran = (int) Math.round(fX * X2[k]);
                        biGraphics.drawLine(xEcran,0,xEcran,availSize.height);
                    }
                }    
                    
             }
        
        X2=null;
        X1=null;
        Y1=null;
             
        }      
          
        
    }
    
    /**
     * Draws the same kind of plot as refresh3, but from visualisation_phases and on an image sized
     * for pa1. It also replaces imageBuffer, which is why paint draws refresh3's result before
     * calling this method.
     */
    public void refresh4() {
        
        // As in refresh3, clearing the field means a fresh image of pa1's current size is made on
        // every call.
        imageBuffer=null;

        Dimension bi1Size = null;
        Graphics  biGraphics = null;
        
        Dimension availSize = new Dimension(pa1.getWidth(), pa1.getHeight());        
        
        if (imageBuffer == null ||
        availSize.width != bi1Size.width ||
        availSize.height != bi1Size.height) {
                            imageBuffer = new BufferedImage(availSize.width, availSize.height,
                            BufferedImage.TYPE_4BYTE_ABGR);
                            bi1Size = availSize;
                            biGraphics = imageBuffer.getGraphics();
        }

        biGraphics.fillRect(0, 0, availSize.width, availSize.height);
        
        
        
        for (int j=0;j<combindex.length;j++){
            
            int i=combindex[j];         
        
        double[] X1;
        double[] Y1;
        double[] X2;
        
                 
            
             // Combinations without sync data or with no phase samples are skipped.
             if ((g.db.measurementsets[selected].measurements[i].sync!=null)&&(g.db.measurementsets[selected].measurements[i].visualisation_phases!=null)&&(g.db.measurementsets[selected].measurements[i].visualisation_phases.length>0)) {
         
              
                
                    // The clone keeps the stored phases out of reach of Util.normalise.
                    Y1 = g.db.measurementsets[selected].measurements[i].visualisation_phases.clone();
                    // This clone only provides an array of the right length; it is refilled with
                    // the indices 0..N-1 below.
                    X1 = Y1.clone();
                    Util.normalise(Y1);        

                    for (int ij=0;ij<Y1.length;ij++) {
                        X1[ij]=1.0*ij;
                    } 
                    X2 = g.db.measurementsets[selected].measurements[i].frequencies.clone();

                    for (int ij=0;ij<X2.length;ij++) {
                        // Frequencies are mapped with the phase array's length, so the markers
                        // match this curve's index scale even when it has a different number of
                        // samples from the magnitude curve.
                        X2[ij]=(X2[ij]-g.db.measurementsets[selected].measurements[i].sync.f0)*g.db.measurementsets[selected].measurements[i].visualisation_phases.length/(g.db.measurementsets[selected].measurements[i].sync.f1-g.db.measurementsets[selected].measurements[i].sync.f0);
                    }   

                    
                
                                // Draw it!

                                double xVMin = X1[0];
                                double xVMax = X1[0];
                                double yVMin = Y1[0];
                                double yVMax = Y1[0];
                                for (int i1 = 0; i1 < X1.length; i1++) {
                                        // Calculer les min / max
                                        // de x
                                        if (X1[i1] > xVMax) {
                                                xVMax = X1[i1];
                                        }
                                        // de y
                                        if (Y1[i1] > yVMax) {
                                                yVMax = Y1[i1];
                                        }
                                        // de x
                                        if (X1[i1] < xVMin) {
                                                xVMin = X1[i1];
                                        }
                                        // de y
                                        if (Y1[i1] < yVMin) {
                                                yVMin = Y1[i1];
                                        }
                                }
                                int xEcranPrec = Integer.MIN_VALUE;
                                int yEcranPrec = Integer.MIN_VALUE;
                                // Same scaling as in refresh3: pixels per index step and pixels
                                // per unit of value, taken from this curve's own ranges.
                                double fX = availSize.width / (xVMax - xVMin);
                                double fY = availSize.height / (yVMax - yVMin);
                                biGraphics.setColor(Color.black);
                                
                                
                                // Uses the same colour for each i as refresh3, so a combination's
                                // magnitude curve and phase curve share a colour.
                                if (i % 6== 0) {
                                    biGraphics.setColor(Color.GREEN);
                                } 
                                if (i % 6== 1) {
                                    biGraphics.setColor(Color.BLUE);
                                } 
                                if (i % 6== 2) {
                                    biGraphics.setColor(Color.RED);
                                } 
                                if (i % 6== 3) {
                                    biGraphics.setColor(Color.MAGENTA);
                                }
                                if (i % 6== 4) {
                                    biGraphics.setColor(Color.CYAN);
                                }  
                                if (i % 6== 5) {
                                    biGraphics.setColor(Color.ORANGE);
                                }                                
                                
                                
                                // When there are more samples than pixel columns, the nearest
                                // sample is picked for each pixel column, as in refresh3.
                                if (availSize.width<X1.length) {

                                for (int xEcran1 = 0; xEcran1 <= availSize.width; xEcran1++) {

                                                // More points than pixels: take the nearest
                                                // point for each pixel column
                                                int i1 = (int) Math.round(1.0 * xEcran1 / availSize.width * (X1.length - 1));
                                                // The index rounds xEcran1*(N-1)/width, so column
                                                // width maps to the last sample and stays inside Y1.
                                                double yV = Y1[i1];
                                                int xEcran = xEcran1;
                                                int yEcran = (int) (availSize.height - Math.round(fY * yV));

                                                if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) {
                                                        biGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
                                                }
                                                xEcranPrec = xEcran;
                                                yEcranPrec = yEcran;
                                        }
                                } else {
                                        for (int i1 = 0; i1 < X1.length; i1++) {

                                                double xV = X1[i1];
                                                double yV = Y1[i1];
                                                int xEcran = (int) Math.round(fX * (xV));
                                                int yEcran = (int) (availSize.height - Math.round(fY * yV));

                                                if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) {
                                                        biGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran, yEcran);
                                                }
                                                xEcranPrec = xEcran;
                                                yEcranPrec = yEcran;
                                        }
                                }              
                

                // Markers are placed exactly as in refresh3, scaled by this curve's fX.
                if (X2.length>0) {
                    for (int k=0;k<X2.length;k++) {
                        int xEcran = (int) Math.round(fX * X2[k]);
                        biGraphics.drawLine(xEcran,0,xEcran,availSize.height);
                    }
                }
               
             }
             
        X2=null;
        X1=null;
        Y1=null;
        
        }
        
    }      

    
       

    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        inst_list = new javax.swing.JTable();
        jButton2 = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        meas_list = new javax.swing.JTable();
        pa = new javax.swing.JPanel();
        pa1 = new javax.swing.JPanel();

        // Closing the window disposes only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Measurement Set - Results"); // NOI18N
        // The open event is routed to formWindowOpened, which has an empty body.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        inst_list.setFont(new java.awt.Font("Courier New", 0, 13)); // NOI18N
        inst_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Valves", "Used Slides position (mm)", "Ext. param1", "Ext. param2", "Ext. param3", "Comment"
            }
        ) {
            // Only Ext. param2 (column 3) and Comment (column 5) can be edited. Edits change only
            // the table model; this class never copies them back into the database.
            boolean[] canEdit = new boolean [] {
                false, false, false, true, false, true
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Column reordering is turned off, so the columns keep the order of their headers.
        inst_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(inst_list);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        meas_list.setFont(new java.awt.Font("Courier New", 0, 13)); // NOI18N
        meas_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Freqs", "Magnitude", "Q factor", "Temperature", "Date"
            }
        ) {
            // All five measurement columns are read-only.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        meas_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane4.setViewportView(meas_list);

        pa.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout paLayout = new javax.swing.GroupLayout(pa);
        pa.setLayout(paLayout);
        // pa asks for 684 by 242 pixels and can grow without limit. pa1, set up below, has no
        // preferred width and a height of 67 pixels.
        paLayout.setHorizontalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 684, Short.MAX_VALUE)
        );
        paLayout.setVerticalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 242, Short.MAX_VALUE)
        );

        pa1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout pa1Layout = new javax.swing.GroupLayout(pa1);
        pa1.setLayout(pa1Layout);
        pa1Layout.setHorizontalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        pa1Layout.setVerticalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 67, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pa, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton2))
                    .addComponent(pa1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically only pa stretches: the tables keep heights of 94 and 90 pixels and pa1 keeps
        // its preferred height. Any extra window height therefore goes to the magnitude plot.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pa1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addContainerGap())
        );

        // pack sizes the frame and panels from these preferences, which gives pa and pa1 the sizes
        // that the constructor's first refresh reads.
        pack();
    }

private void formWindowOpened(java.awt.event.WindowEvent evt) {
}

private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
    // The Cancel button disposes the window without writing anything to the database.
    this.dispose();
}



    // Variables declaration
    private javax.swing.JTable inst_list;
    private javax.swing.JButton jButton2;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTable meas_list;
    /**
     * Panel for the magnitude plot produced by refresh3.
     */
    private javax.swing.JPanel pa;
    /**
     * Panel for the phase plot produced by refresh4.
     */
    private javax.swing.JPanel pa1;
    // End of variables declaration
}
