/*
 * Shows the results for chosen combinations of one measurement set, read from the shared
 * ClassLoadera.g.db store. The constructor stores the set index and the combination indices,
 * builds the widgets, then calls refresh. refresh fills two tables, one of combination settings
 * and one of measurement values, and then hands off to refresh3, which writes a text report of
 * each measured frequency with its note and cent offset. paint and update also run refresh3 on
 * every repaint, so the report is rebuilt and a fresh image buffer is drawn scaled over the panel
 * pa. One index picks both the combination and the measurement of a set, so those two arrays must
 * line up.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.Measurement;
import org.garlefen.lib.Dates;
import org.garlefen.lib.sound.Frequencies;

public class MeasurementSetResults2 extends javax.swing.JFrame {

	/**
	 * Index into ClassLoadera.g.db.measurementsets; every refresh step reads this set, so it must
	 * be in range.
	 */
	public int selected; //Measurement set
	/**
	 * Each entry indexes both the combinations and the measurements of the selected set; an empty
	 * array leaves both tables and the report empty.
	 */
	public int[] combindex; //Selected Combinations
	/**
	 * Replaced by refresh3 on every call with a new image at the panel's current size.
	 */
	public BufferedImage imageBuffer = null;
	public int mode=0; 	//Execution modes
	/*
	 *0 - Default
	 * */
	public MeasurementSetResults2(int selected, int[] combindex) {
		// The widgets must exist before refresh, which reads the table models, the text area and
		// the size of pa.
		initComponents();
		// The icon path is absolute, so it resolves inside a jar as well.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));		
		this.selected=selected;
		this.combindex=combindex;
		mode=0;
		refresh();
	}
	
	/**
	 * Each repaint of the frame rebuilds the whole report via refresh3 before copying the buffer
	 * into pa, so every repaint costs a full pass over the selected measurements.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		refresh3();
		Graphics dbg = pa.getGraphics();
        // The buffer was created at pa's size, so drawing it at pa's width and height copies it
        // one to one.
        dbg.drawImage(imageBuffer, 0, 0, pa.getWidth(), pa.getHeight(), null);
	}
	
    /**
     * Follows the same sequence as paint: rebuild through refresh3, then copy the buffer onto pa.
     */
    public void update(Graphics g) {
    	super.update(g);
    	refresh3();
    	Graphics dbg = pa.getGraphics();
        dbg.drawImage(imageBuffer, 0, 0, pa.getWidth(), pa.getHeight(), null);
    }
	
	public void refresh() {
		/*Starts refresh2.*/
		refresh2();
	}
	
	/**
	 * Rebuilds both tables from scratch, with one row per combindex entry in combindex order, then
	 * refreshes the report.
	 */
	public void refresh2(){
		int rcnt;

		//inst_list
		int i, j;
		DefaultTableModel model = (DefaultTableModel) inst_list.getModel();
		rcnt=model.getRowCount();
		// Removing row 0 rcnt times empties the model. With 3 rows, three removeRow(0) calls leave
		// 0, whereas removing by the loop counter would miss rows as the remaining ones shift up.
		for(i=0;i<rcnt;i++) model.removeRow(0);
		
		for(j=0;j<combindex.length;j++){
			// The same combination index i addresses combinations here and measurements in the
			// loop below, so matching rows of the two tables describe the same entry.
			i=combindex[j];
			String valves=ClassLoadera.g.db.measurementsets[selected].combinations[i].valves_combination;
			String slides=ClassLoadera.g.db.measurementsets[selected].combinations[i].slides_set_position;
			String ext1=Double.toString(ClassLoadera.g.db.measurementsets[selected].combinations[i].external_parameter1);
			String ext2=Double.toString(ClassLoadera.g.db.measurementsets[selected].combinations[i].external_parameter2);
			String ext3=Double.toString(ClassLoadera.g.db.measurementsets[selected].combinations[i].external_parameter3);
			String comment=ClassLoadera.g.db.measurementsets[selected].combinations[i].comment;
					
			// Replaces the raw slides string read above with the instrument's converted form of
			// it; only this converted value reaches the table.
			slides=ClassLoadera.g.db.measurementsets[selected].instrument.slides_pos_aff(ClassLoadera.g.db.measurementsets[selected].instrument.slides_pos(ClassLoadera.g.db.measurementsets[selected].combinations[i].slides_set_position));
			// The column order must match the six headers set in initComponents.
			model.addRow(new Object[]{valves,slides, ext1, ext2,ext3,comment});
		}
		
		//meas_list
		DefaultTableModel model2 = (DefaultTableModel) meas_list.getModel();
		rcnt=model2.getRowCount();
		for(i=0;i<rcnt;i++) model2.removeRow(0);
		// No null check is made on the measurement here, so every selected index must have a
		// measurement with its arrays filled.
		for(j=0;j<combindex.length;j++){
			i=combindex[j];
			String freqs=Measurement.toString(ClassLoadera.g.db.measurementsets[selected].measurements[i].frequencies);
			String magnitudes=Measurement.toString(ClassLoadera.g.db.measurementsets[selected].measurements[i].magnitudes);
			String q_factors=Measurement.toString(ClassLoadera.g.db.measurementsets[selected].measurements[i].q_factors);
			String room_temperature=Double.toString(ClassLoadera.g.db.measurementsets[selected].measurements[i].room_temperature);
			String date=Dates.toString(ClassLoadera.g.db.measurementsets[selected].measurements[i].creation_date);
			// Five values, matching the five headers of meas_list.
			model2.addRow(new Object[]{freqs, magnitudes, q_factors, room_temperature,date});
		}
		refresh3();
	}
	
	public void refresh3(){
		/* Clears the panel image and lists the measured frequencies */
        imageBuffer=null;
        Dimension imageBufferSize=null;
        Graphics imageBufferGraphics = null;
        
        Dimension dim = new Dimension(pa.getWidth(), pa.getHeight());
        // imageBuffer was just set to null, so the first test always holds and the size fields are
        // never read. A new buffer is therefore made on every call, and BufferedImage rejects a
        // zero width or height, so pa must already be laid out.
        if ((imageBuffer == null) || (dim.width != imageBufferSize.width) || (dim.height != imageBufferSize.height)) {
            imageBuffer = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_4BYTE_ABGR);
            imageBufferSize = dim;
            imageBufferGraphics = imageBuffer.getGraphics();
        }
        // Fills the whole buffer with the graphics context's current colour, giving pa a uniform
        // background.
        imageBufferGraphics.fillRect(0, 0, dim.width, dim.height);
		
		
		//Finds the longest one
		int maxlen=0;
		// Sets maxlen to the largest frequency count among the selected measurements, skipping
		// null measurements, null arrays and empty arrays. For example, counts of 4, 6 and one
		// empty array give 6. If none qualify, maxlen stays 0.
		for(int j=0; j<combindex.length;j++){
			int n=combindex[j];
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n]!=null)
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies!=null)
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies.length!=0)
				if(maxlen<ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies.length)
					maxlen=ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies.length;
		}
		//Creates a line for each one of them
		t_text.setText("");
		for(int j=0; j<combindex.length; j++){
			int n=combindex[j];
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n]!=null)
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies!=null)
			if(ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies.length!=0){
				// Every combination receives the same maxlen, not its own frequency count, along
				// with the search_pedal_resonance preference.
				double[] search_freq=ClassLoadera.g.db.measurementsets[selected].instrument.ETfrequencies(ClassLoadera.g.db.measurementsets[selected].combinations[n], maxlen,ClassLoadera.g.db.pref.search_pedal_resonance);
				t_text.setText(t_text.getText()+""+ClassLoadera.g.db.measurementsets[selected].combinations[n].toString()+"\n");
				// Both calls take the reference pref.a3 and the measured frequencies. The last
				// string argument chooses what comes back per frequency, cent offsets or note
				// positions. The length of the cents array drives the print loop below.
				double[] cents=Frequencies.ET_frequencies(ClassLoadera.g.db.pref.a3, ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies, 50, "cents");
				double[] pos=Frequencies.ET_frequencies(ClassLoadera.g.db.pref.a3, ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies, 50, "pos");
				// Each line holds the measured frequency, the note built from the first two
				// elements pos_to_note returns for the truncated position, and the cent value with
				// its sign flipped.
				for(int i=0;i<cents.length;i++)
					t_text.setText(t_text.getText()+""+ClassLoadera.g.db.measurementsets[selected].measurements[n].frequencies[i]+"\t"+Frequencies.pos_to_note((int)pos[i])[0]+""+Frequencies.pos_to_note((int)pos[i])[1]+"\t"+(-cents[i])+"\n");
				t_text.setText(t_text.getText()+"\n");
				/*Prints search frequencies*/
				if(search_freq.length==cents.length){
					t_text.setText(t_text.getText()+"\n");
					t_text.setText(t_text.getText()+"Search frequencies\n");
					for(int i=0; i<search_freq.length; i++)
						t_text.setText(t_text.getText()+""+search_freq[i]+"\n");
					t_text.setText(t_text.getText()+"\n");
					
				}
				
				
			}
		}
	}
    
	
	/**
	 * Builds the widgets and layout; pack at the end sizes the frame, so pa has a size before the
	 * constructor's refresh runs.
	 */
	private void initComponents() {
        
        jScrollPane2 = new javax.swing.JScrollPane();
        inst_list = new javax.swing.JTable();
        jButton2 = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        meas_list = new javax.swing.JTable();
        pa = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        t_text = new javax.swing.JTextArea();

        // Closing disposes only this window, the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Measurement Set - Results");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        inst_list.setFont(new java.awt.Font("Courier New", 0, 13));
        inst_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Valves", "Used Slides position (mm)", "Ext. param1", "Ext. param2", "Ext. param3", "Comment"
            }
        ) {
            // Only the Ext. param2 and Comment columns accept edits, and those edits live only in
            // the table model, which refresh2 clears on its next run.
            boolean[] canEdit = new boolean [] {
                false, false, false, true, false, true
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The flag array is indexed by column, so it must hold one flag for each header.
                return canEdit [columnIndex];
            }
        });
        inst_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(inst_list);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        meas_list.setFont(new java.awt.Font("Courier New", 0, 13));
        meas_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Freqs", "Magnitude", "Q factor", "Temperature", "Date"
            }
        ) {
            // No column of meas_list is editable.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        meas_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane4.setViewportView(meas_list);

        // The white background shows wherever the buffer does not cover pa.
        pa.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout paLayout = new javax.swing.GroupLayout(pa);
        pa.setLayout(paLayout);
        paLayout.setHorizontalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        paLayout.setVerticalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 76, Short.MAX_VALUE)
        );

        t_text.setColumns(20);
        t_text.setRows(5);
        jScrollPane1.setViewportView(t_text);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addComponent(pa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton2)))
                .addContainerGap())
        );
        // Stacks the instrument table, the measurement table and the text report, then pa after a
        // 28-pixel gap, with Cancel at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 171, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(28, 28, 28)
                .addComponent(pa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2))
        );

        pack();
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {

    }

    /**
     * Cancel closes the window by disposing it.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {

    	dispose();
    }

               
    // Variables declaration
    private javax.swing.JButton jButton2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTable inst_list;
    private javax.swing.JTable meas_list;
    /**
     * The panel whose size sets the image buffer that paint and update draw.
     */
    private javax.swing.JPanel pa;
    /**
     * Holds the frequency report that refresh3 writes.
     */
    private javax.swing.JTextArea t_text;
    
}
