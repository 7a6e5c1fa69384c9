/*
 * Runs repeated acoustic frequency-sweep measurements in a Swing window, keeps up to 40 of them in
 * a ring of slots, and shows them as overlaid magnitude and phase curves plus a table. The Take
 * measurement button starts a worker thread that picks a free slot in mes through keep_nb, records
 * one or more sweeps, averages their phase and envelope curves, finds resonance peaks, and fills
 * frequencies, magnitudes and q_factors last. The thread only sets to_refresh; a 300 ms Swing
 * timer turns that into a repaint, and every paint calls refresh, which rebuilds the table and
 * redraws both curve images. refresh3 and refresh4 both render into the shared imageBuffer field,
 * so each result is copied into its panel before the next render overwrites it. Table rows stand
 * one-to-one for slots, and the Measurements tab buttons act on the slots of the selected rows.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.Interface.FileFilterOBAM;
import org.garlefen.analysis.Interface.FileFilterPNG;
import org.garlefen.analysis.Interface.GPanel;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.Dates;
import org.garlefen.lib.sound.Frequencies;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;

/**
 * Frame that holds the measurement ring and its views; the measurement state sits in public fields
 * that the worker thread and the Swing handlers both read and write.
 */
@SuppressWarnings("serial")
public class MeasurementQuickResults extends JFrame {
	
	/**
	 * Scratch target of refresh3 and refresh4: each call replaces it with a new image at the
	 * current pa or pa1 size, and refresh or a save handler consumes it before the other method
	 * runs.
	 */
	public BufferedImage imageBuffer = null;//Used for paint
	/**
	 * Ring of nb_mes measurement slots; index j is also row j of meas_list. A slot counts as
	 * complete once its frequencies are non-null, which the worker thread assigns after the
	 * curves.
	 */
	public Measurement mes[];
	/**
	 * Per-slot flag, 1 meaning kept and 0 free. The worker skips kept slots when it looks for a
	 * slot to fill, refresh3 and refresh4 draw only kept slots, and the Keep column shows Yes for
	 * them.
	 */
	public int keep_nb[];
	/**
	 * Per-slot value shown in the Deplacement column; the handlers here only ever set it to 0.
	 */
	public double deplacement[];
	/**
	 * Slot the worker most recently filled or is filling. The next search starts one past it and
	 * wraps at nb_mes, and jButton4 uses it to spare the slot in use while a measurement runs.
	 */
	public int last_mes;
	/**
	 * Set by the worker thread and by the reset button, and cleared by the timer after it calls
	 * repaint, so several updates between two ticks produce one repaint.
	 */
	public boolean to_refresh = false;
	/**
	 * 300 ms Swing timer, created in the constructor, whose only job is to poll to_refresh.
	 */
	public Timer timer;
	/**
	 * Size of mes, keep_nb and deplacement, and the modulus used when imported files wrap around
	 * the ring.
	 */
	public final int nb_mes = 40;
	/**
	 * Mirrors the automatic checkbox. The worker loop re-reads it after each measurement, so
	 * unchecking it stops the loop once the measurement in progress ends.
	 */
	public boolean automatic = false;
	/**
	 * Mirrors the keep last checkbox. When a new slot is taken, the previous slot's keep flag is
	 * set from this value, so false drops the previous curve from the plots and frees its slot.
	 */
	public boolean keep_last = true;
	
	/**
	 * Sweep start in Hz. This default and those below are replaced from the Preferences fields
	 * each time a measurement starts.
	 */
	public double f0 = 100;
	public double f1 = 1200;
	/**
	 * Sweep duration in milliseconds. It is cast to int for the chirp length and divided by 1000
	 * again when peak positions are turned into frequencies.
	 */
	public double ms = 4000;
	public int nb_peak = 8;
	public int selected;
	
	/**
	 * Pixel sizes at which refresh3 (pa) and refresh4 (pa1) render. refresh_dim copies them from
	 * the panels, and the save handlers set 1900 by 768 for the file, then call refresh_dim to
	 * restore them.
	 */
	public int pa_width = 0;
    public int pa_height = 0;
    public int pa1_width = 0;
    public int pa1_height = 0;
	
	/**
	 * Panels that show the copied magnitude (gpa) and phase (gpa1) images; refresh assigns their
	 * imageBuffer fields.
	 */
	public GPanel gpa,gpa1;
	
	/**
	 * Rebuilds the table and both images before Swing paints the children, so every repaint,
	 * whether from the timer or from a resize, shows current data at the current panel sizes.
	 */
	public void paint( Graphics g ) {
		refresh();
		super.paint(g);
	}
	/**
	 * Routes update through paint, so the frame is not cleared first and the same refresh path
	 * runs.
	 */
	public void update( Graphics g ) {
		paint(g);
	}
	
	/**
	 * The arrays are sized before initComponents so that refresh, called at the end, can read
	 * every slot; all slots start free (keep_nb 0) with last_mes at 0.
	 */
	public MeasurementQuickResults() {
		mes = new Measurement[nb_mes];
		keep_nb = new int[nb_mes];
		deplacement = new double[nb_mes];
		last_mes = 0;
		
		//Initialisation GUI
        initComponents();
        
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        
        // initComponents gave pa a layout without children. A new GroupLayout replaces it so that
        // gpa stretches over the whole panel in both directions, with 171 pixels as its preferred
        // height.
        gpa = new GPanel();
		GroupLayout paLayout = new GroupLayout(pa);
		pa.setLayout(paLayout);
		paLayout.setHorizontalGroup(
		    paLayout.createParallelGroup(Alignment.LEADING).addComponent(gpa, 
		        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 
		        Short.MAX_VALUE)
		);
		paLayout.setVerticalGroup(
		    paLayout.createParallelGroup(Alignment.LEADING).addComponent(gpa, 
		        GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
		);
		gpa.setVisible(true);
		
		// Same arrangement for the phase panel pa1 and its GPanel.
		gpa1 = new GPanel();
		GroupLayout pa1Layout = new GroupLayout(pa1);
		pa1.setLayout(pa1Layout);
		pa1Layout.setHorizontalGroup(
		    pa1Layout.createParallelGroup(Alignment.LEADING).addComponent(gpa1, 
		        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 
		        Short.MAX_VALUE)
		);
		pa1Layout.setVerticalGroup(
		    pa1Layout.createParallelGroup(Alignment.LEADING).addComponent(gpa1, 
		        GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
		);
		t_info.setText(".");
		gpa1.setVisible(true);
		
		// taskPerformer is a field initialiser, so it already exists when the constructor body
		// runs and the timer receives a non-null listener.
		timer = new Timer(300, taskPerformer);
		timer.start();
		
		// First render, so the table lists all nb_mes empty slots from the start.
		refresh();
	}
	
	 ActionListener taskPerformer = new ActionListener() {
		 public void actionPerformed(ActionEvent evt) {
	    	// Checks the source so that only ticks of this frame's timer lead to a repaint.
	    	if (evt.getSource() == timer) {
	            // repaint only queues a paint, which then reaches refresh through paint.
	            if (to_refresh) {
	            	repaint();
	            	to_refresh = false;
	            }
	        }
		 }
	 };
	
	
	/**
	 * Order matters. The table is refilled first, which drops the selection, and then the
	 * selection is restored. The images are rendered next, and refresh_intonation runs last so
	 * that it reads the restored selection.
	 */
	public void refresh() {
		// Every repaint of the frame runs this, so the rows selected in the rebuilt list are kept.
		int[] meas_list_sel = meas_list.getSelectedRows();
		refresh_tab();
		for (int i = 0;i<meas_list_sel.length;i++) meas_list.getSelectionModel().addSelectionInterval(meas_list_sel[i], meas_list_sel[i]);
		
		refresh_dim();
        refresh3();
        // copyData(null) returns a new raster, so gpa gets its own image, which refresh4 cannot
        // overwrite when it replaces imageBuffer.
        ColorModel cm = imageBuffer.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        WritableRaster raster = imageBuffer.copyData(null);
        gpa.imageBuffer = new BufferedImage( cm, raster, isAlphaPremultiplied, null );
        
        // Sizes are read again before the phase render; refresh4 reads only pa1_width and
        // pa1_height.
        refresh_dim();
        refresh4();
        cm = imageBuffer.getColorModel();
        isAlphaPremultiplied = cm.isAlphaPremultiplied();
        raster = imageBuffer.copyData(null);
        gpa1.imageBuffer = new BufferedImage( cm, raster, isAlphaPremultiplied, null );
        
        refresh_intonation();
	}
	
	/**
	 * Clears meas_list and refills it with exactly one row per slot in slot order, so row index
	 * equals slot index, which the button handlers rely on.
	 */
	public void refresh_tab() {
		t_lastmeslab.setText("Last measurement : "+last_mes);
		
		DefaultTableModel model2 = (DefaultTableModel) meas_list.getModel();
		int rcnt2 = model2.getRowCount();
		// Always removes row 0, so the count captured before the loop empties the model even
		// though the rows shift up after each removal.
		for (int i = 0;i<rcnt2;i++) model2.removeRow(0);
		
		for (int j = 0;j<mes.length;j++) {
			if (mes[j] != null && mes[j].frequencies != null) {
				String num = ""+j;
				String freqs = Measurement.toString(mes[j].frequencies);
				String mags = Measurement.toString(mes[j].magnitudes);
				String qFactors = Measurement.toString(mes[j].q_factors);
				String depl = Double.toString(deplacement[j]);
				String keep = "No"; 
				if(keep_nb[j] == 1) keep = "Yes";
				String title = mes[j].comment;
				// Cells are filled in header order, so the title goes in the second column.
				model2.addRow(new Object[]{num, title, freqs, mags, qFactors, depl, keep});
			} else {
				// Empty slots, and the slot still being measured, get a row with blank data so
				// that the numbering stays aligned with the slots.
				String num = ""+j;
				String freqs = "";
				String mags = "";
				String qFactors = "";
				String depl = Double.toString(deplacement[j]);
				String keep = "No"; 
				if(keep_nb[j] == 1) keep = "Yes";
				String title = "";
				model2.addRow(new Object[]{num, title, freqs, mags, qFactors, depl, keep});
			}
		}
		
	}
	
	/**
	 * Copies the current on-screen sizes of both plot panels into the size fields that refresh3
	 * and refresh4 read.
	 */
	public void refresh_dim() {
        pa_width = pa.getWidth();
        pa_height = pa.getHeight();
        pa1_width = pa1.getWidth();
        pa1_height = pa1.getHeight();
	}
	/**
	 * Renders the magnitude curves of all kept, complete slots into imageBuffer at pa size.
	 * Drawing goes to an image twice as wide and tall, which is then scaled down with bilinear
	 * interpolation. Example: an 800 by 230 panel is drawn on 1600 by 460.
	 */
	public void refresh3() {
		imageBuffer = null;
        BufferedImage imageBuffer2 = null;
        Graphics2D imageBufferGraphics = null;
        int width = pa_width*2;
        int height = pa_height*2;
        imageBuffer = new BufferedImage( pa_width, pa_height, BufferedImage.TYPE_INT_ARGB_PRE );
        imageBuffer2 = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB_PRE );
        imageBufferGraphics = (Graphics2D) imageBuffer2.getGraphics( );
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        imageBufferGraphics.fillRect( 0, 0, width, height );
        
        // Counts only the curves actually drawn, so colours follow drawing order rather than slot
        // number.
        int n = 0;
        for (int j = 0;j<mes.length;j++) {
	        if (mes[j] != null) {
	        	if (mes[j].sync != null) {
			        if (mes[j].visualisation_magnitudes != null) {
				        if (mes[j].visualisation_magnitudes.length > 0) {
					        // Only kept slots with a sync, a non-empty magnitude curve and their
					        // frequencies are drawn. The slot that the measurement thread is still
					        // filling has no frequencies yet (they come last).
					        if (keep_nb[j] != 0 && mes[j].frequencies != null) {
						        // Cloned before normalising so that the stored curve keeps its own
						        // values.
						        double Y[] = mes[j].visualisation_magnitudes.clone();
						        Util.normalise(Y);
						        
						        // X is just the sample index 0..len-1, so the plot spans the
						        // curve's index range.
						        double X[] = new double[mes[j].visualisation_magnitudes.length];
						        for (int k = 0;k<X.length;k++) X[k] = k;
						        
						        // Marker positions: each peak frequency is mapped onto the same
						        // index axis through the sweep bounds stored in sync. Example:
						        // sync f0 100, f1 1200 and 1100 samples put 650 Hz at
						        // (650-100)*1100/1100 = 550.
						        double Z[] = mes[j].frequencies.clone();
						        for (int i =0;i<Z.length;i++) Z[i] = (Z[i] - mes[j].sync.f0) * mes[j].visualisation_magnitudes.length / (mes[j].sync.f1 - mes[j].sync.f0);
						        
						        int xEcran;
						        int yEcran;
						        double y;
						        double fX;
						        double fY;
						        // Ranges start at the first sample and the loop widens them; for X
						        // they end as 0 and len-1.
						        double xMin = X[0]; double xMax = X[0]; double yMin = Y[0]; double yMax = Y[0];
						        // MIN_VALUE marks that there is no previous point yet, so the
						        // first point only starts the polyline.
						        int xEcranPrec = Integer.MIN_VALUE, yEcranPrec = Integer.MIN_VALUE;
								
								for ( int i = 0; i < X.length; i++ ) {
								    if ( X[i] > xMax ) xMax = X[i];
								    if ( Y[i] > yMax ) yMax = Y[i];
								    if ( X[i] < xMin ) xMin = X[i];
								    if ( Y[i] < yMin ) yMin = Y[i];
								}
								
								// Scale factors in pixels per unit: fX maps index 0..len-1 across
								// the full width, and fY maps the normalised range across the
								// height.
								fX = width / (xMax - xMin);
					        	fY = height / (yMax - yMin);
					        	
					        	imageBufferGraphics.setColor(Color.black);
					        	// Six colours cycle with n. The black set above is replaced for
					        	// every n, since n is never negative and n%6 covers 0..5.
					        	if (n%6 == 0) imageBufferGraphics.setColor(Color.GREEN);
					        	if (n%6 == 1) imageBufferGraphics.setColor(Color.BLUE);
					        	if (n%6 == 2) imageBufferGraphics.setColor(Color.RED);
					        	if (n%6 == 3) imageBufferGraphics.setColor(Color.MAGENTA);
					        	if (n%6 == 4) imageBufferGraphics.setColor(Color.CYAN);
					        	if (n%6 == 5) imageBufferGraphics.setColor(Color.ORANGE);
					        	
					        	int i1;
					        	// With more samples than columns, one sample is picked per column
					        	// instead of drawing every sample. Example: width 1600 and 8000
					        	// samples make column 800 use index round(800/1600*7999) =
					        	// round(3999.5) = 4000.
					        	if (width < X.length) {
					        		for ( xEcran = 0; xEcran <= width; xEcran++ ) {
										i1 = (int) Math.round(1.0 *  xEcran/ width * (X.length - 1));
										y = Y[i1];
										// Screen y grows downward, so the scaled value is
										// subtracted from height to plot larger values higher up.
										yEcran = (int) (height - Math.round( fY * y ));
										if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) imageBufferGraphics.drawLine( xEcranPrec, yEcranPrec, xEcran, yEcran );
										xEcranPrec = xEcran;
										yEcranPrec = yEcran;
									}
					        	} else {
					        		// With no more samples than columns, each sample becomes a
					        		// vertex at its scaled x.
					        		for ( i1 = 0; i1 < X.length; i1++ ) {
			        					xEcran = (int) Math.round( fX * X[i1] );
										y = Y[i1];
										yEcran = (int) ( height - Math.round( fY * y ));
					        			if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) imageBufferGraphics.drawLine( xEcranPrec, yEcranPrec, xEcran, yEcran );
					        			xEcranPrec = xEcran;
					        			yEcranPrec = yEcran;
					        		}
						        }
					        	
					        	
					        	// Each peak frequency becomes a full-height vertical line in the
					        	// curve's colour, at the x its index position scales to.
					        	if (Z.length > 0) {
						        	for ( i1 = 0; i1 < Z.length; i1++ ) {
						        		xEcran = (int) Math.round( fX * Z[i1] );
						        		imageBufferGraphics.drawLine( xEcran,0, xEcran,height );
						        	}
					        	}
					        	
					        	X = null;
					        	Y = null;
					        	Z = null;
					        	n++;
					        }
				        }
			        }
		        }
	        }
        }
        
        // Scales the double-size canvas down into imageBuffer at panel size, then disposes of the
        // Graphics.
        Graphics2D g2 = imageBuffer.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(imageBuffer2, 0, 0, pa_width, pa_height, null);
		g2.dispose();
	}
	
	/**
	 * Same render as refresh3, reading visualisation_phases and the pa1 sizes, with the same peak
	 * markers and colour order. It also replaces imageBuffer, so a caller must copy or write the
	 * result before calling refresh3.
	 */
	public void refresh4() {
		imageBuffer = null;
        BufferedImage imageBuffer2 = null;
        Graphics2D imageBufferGraphics = null;
        int width = pa1_width*2;
        int height = pa1_height*2;
        imageBuffer = new BufferedImage( pa1_width, pa1_height, BufferedImage.TYPE_INT_ARGB_PRE );
        imageBuffer2 = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB_PRE );
        imageBufferGraphics = (Graphics2D) imageBuffer2.getGraphics( );
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        imageBufferGraphics.fillRect( 0, 0, width, height );
        
        int n = 0;
        for (int j = 0;j<mes.length;j++) {
	        if (mes[j] != null) {
	        	if (mes[j].sync != null) {
			        // Phase curves exist only for slots whose worker has passed the averaging
			        // step; as in refresh3, frequencies decides whether a slot is drawn.
			        if (mes[j].visualisation_phases != null) {
				        if (mes[j].visualisation_phases.length > 0) {
					        if (keep_nb[j] != 0 && mes[j].frequencies != null) {
						        double Y[] = mes[j].visualisation_phases.clone();
						        Util.normalise(Y);
						        
						        double X[] = new double[mes[j].visualisation_phases.length];
						        for (int k = 0;k<X.length;k++) X[k] = k;
						        
						        // Markers use the phase curve's own length for the mapping, so
						        // they line up with this curve's index axis.
						        double Z[] = mes[j].frequencies.clone();
						        for (int i =0;i<Z.length;i++) Z[i] = (Z[i] - mes[j].sync.f0) * mes[j].visualisation_phases.length / (mes[j].sync.f1 - mes[j].sync.f0);
						        
						        int xEcran;
						        int yEcran;
						        double y;
						        double fX;
						        double fY;
						        double xMin = X[0]; double xMax = X[0]; double yMin = Y[0]; double yMax = Y[0];
						        int xEcranPrec = Integer.MIN_VALUE, yEcranPrec = Integer.MIN_VALUE;
								
								for ( int i = 0; i < X.length; i++ ) {
								    if ( X[i] > xMax ) xMax = X[i];
								    if ( Y[i] > yMax ) yMax = Y[i];
								    if ( X[i] < xMin ) xMin = X[i];
								    if ( Y[i] < yMin ) yMin = Y[i];
								}
								
								fX = width / (xMax - xMin);
					        	fY = height / (yMax - yMin);
					        	
					        	imageBufferGraphics.setColor(Color.black);
					        	if (n%6 == 0) imageBufferGraphics.setColor(Color.GREEN);
					        	if (n%6 == 1) imageBufferGraphics.setColor(Color.BLUE);
					        	if (n%6 == 2) imageBufferGraphics.setColor(Color.RED);
					        	if (n%6 == 3) imageBufferGraphics.setColor(Color.MAGENTA);
					        	if (n%6 == 4) imageBufferGraphics.setColor(Color.CYAN);
					        	if (n%6 == 5) imageBufferGraphics.setColor(Color.ORANGE);
					        	
					        	int i1;
					        	// Same column sampling as in refresh3: one sample per column when
					        	// there are more samples than columns.
					        	if (width < X.length) {
					        		for ( xEcran = 0; xEcran <= width; xEcran++ ) {
										i1 = (int) Math.round(1.0 *  xEcran/ width * (X.length - 1));
										y = Y[i1];
										yEcran = (int) (height - Math.round( fY * y ));
										if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) imageBufferGraphics.drawLine( xEcranPrec, yEcranPrec, xEcran, yEcran );
										xEcranPrec = xEcran;
										yEcranPrec = yEcran;
									}
					        	} else {
					        		for(i1 =0;i1<X.length;i1++) {
			        					xEcran = (int) Math.round( fX * X[i1] );
										y = Y[i1];
										yEcran = (int) ( height - Math.round( fY * y ));
					        			if ((xEcranPrec != Integer.MIN_VALUE) && (yEcranPrec != Integer.MIN_VALUE)) imageBufferGraphics.drawLine( xEcranPrec, yEcranPrec, xEcran, yEcran );
					        			xEcranPrec = xEcran;
					        			yEcranPrec = yEcran;
					        		}
						        }
					        	
					        	
					        	if (Z.length > 0) {
						        	for ( i1 = 0; i1 < Z.length; i1++ ) {
						        		xEcran = (int) Math.round( fX * Z[i1] );
						        		imageBufferGraphics.drawLine( xEcran,0, xEcran,height );
						        	}
					        	}
					        	
					        	X = null;
					        	Y = null;
					        	Z = null;
					        	n++;
					        }
				        }
			        }
		        }
	        }
        }
        
        Graphics2D g2 = imageBuffer.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(imageBuffer2, 0, 0, pa1_width, pa1_height, null);
		g2.dispose();
	}
	
	/**
	 * Fills the intonation table with note, octave, cents and frequency for each peak of the
	 * single selected slot. With zero or several rows selected, the table keeps whatever it showed
	 * before.
	 */
	public void refresh_intonation()
	{
		
		// Row numbers are used directly as slot indices, which holds because refresh_tab writes
		// one row per slot in order.
		int[] n = meas_list.getSelectedRows();
		
		if (n.length == 1) {
			DefaultTableModel model2 = (DefaultTableModel) intonation_table.getModel();
			int rcnt2 = model2.getRowCount();
			for (int i = 0;i<rcnt2;i++) model2.removeRow(0);
		
			int j = n[0];
			if (mes[j]!=null && mes[j].frequencies!=null) {
				for (int k = 0;k<mes[j].frequencies.length;k++) {
					double freq = mes[j].frequencies[k];
					// Each peak is passed alone as a one-element array, with the preference a3 and
					// 50 as fixed arguments, so element 0 of each result belongs to this peak.
					double cents[] = Frequencies.ET_frequencies_cents(ClassLoadera.g.db.pref.a3, new double[]{freq}, 50);
					double pos[] = Frequencies.ET_frequencies_int(ClassLoadera.g.db.pref.a3, new double[]{freq}, 50);
		
					// pos_to_note is called with the position truncated to int; element 0 of its
					// result is shown as the note and element 1 as the octave.
					String note = ""+Frequencies.pos_to_note((int) pos[0])[0];
					String octave = ""+Frequencies.pos_to_note((int) pos[0])[1];
					String centsText = ""+cents[0];
					String frequency = Double.toString(freq);
					model2.addRow(new Object[]{note, octave, centsText, frequency});
				}
			}
		}

		for (int i = 0;i<n.length;i++) {
			int i1 = n[i];
		}
	}
	
	/**
	 * Builds the widgets and three tabs: Curve (two plot panels and the measurement buttons),
	 * Measurements (the intonation table, the slot table and the slot buttons) and Preferences
	 * (the sweep fields). Each action is forwarded to a private handler method below.
	 */
	private void initComponents() {

		jTabbedPane1 = new JTabbedPane();
		jPanel1 = new JPanel();
		pa1 = new JPanel();
		pa = new JPanel();
		t_takemeas = new JButton();
		t_automatic = new JCheckBox();
		t_keeplast = new JCheckBox();
		jButton3 = new JButton();
		jButton7 = new JButton();
		jButton8 = new JButton();
		jLabel5 = new JLabel();
		t_title = new JTextField();
		t_lastmeslab = new JLabel();
		t_info = new JLabel();
		jPanel2 = new JPanel();
		jButton4 = new JButton();
		jButton5 = new JButton();
		jButton6 = new JButton();
		jTextField1 = new JTextField();
		jButton9 = new JButton();
		jButton2 = new JButton();
		jButton10 = new JButton();
		jSplitPane1 = new JSplitPane();
		jPanel4 = new JPanel();
		jScrollPane1 = new JScrollPane();
		intonation_table = new JTable();
		jPanel5 = new JPanel();
		jScrollPane4 = new JScrollPane();
		meas_list = new JTable();
		jPanel3 = new JPanel();
		t_f1 = new JTextField();
		jLabel2 = new JLabel();
		jLabel1 = new JLabel();
		t_f0 = new JTextField();
		jLabel3 = new JLabel();
		t_s = new JTextField();
		t_nbpeak = new JTextField();
		jLabel4 = new JLabel();
		jLabel6 = new JLabel();
		t_nb_means = new JTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Measurement - Quick Results");
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		// These first layouts of pa and pa1 only set sizes; the constructor replaces both with
		// layouts that hold the GPanels.
		pa1.setBackground(new Color(255, 255, 255));
		GroupLayout pa1Layout = new GroupLayout(pa1);
		pa1.setLayout(pa1Layout);
		pa1Layout.setHorizontalGroup(
			pa1Layout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 0, Short.MAX_VALUE)
		);
		pa1Layout.setVerticalGroup(
			pa1Layout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 102, Short.MAX_VALUE)
		);

		pa.setBackground(new Color(255, 255, 255));
		GroupLayout paLayout = new GroupLayout(pa);
		pa.setLayout(paLayout);
		paLayout.setHorizontalGroup(
			paLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 793, Short.MAX_VALUE)
		);
		paLayout.setVerticalGroup(
			paLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 230, Short.MAX_VALUE)
		);

		t_takemeas.setText("Take measurement");
		t_takemeas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_takemeasActionPerformed(evt);
			}
		});

		t_automatic.setText("automatic");
		t_automatic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_automaticActionPerformed(evt);
			}
		});

		// Checked by default to match the initial true of keep_last.
		t_keeplast.setSelected(true);
		t_keeplast.setText("keep last measurement");
		t_keeplast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_keeplastActionPerformed(evt);
			}
		});

		jButton3.setText("Reset");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		jButton7.setText("Save image");
		jButton7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton7ActionPerformed(evt);
			}
		});

		jButton8.setText("Save phase image");
		jButton8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton8ActionPerformed(evt);
			}
		});

		jLabel5.setText("Short title");

		t_title.setText("config 1");

		t_lastmeslab.setText("Last measurement : 0");

		t_info.setForeground(new Color(255, 0, 0));
		t_info.setText("Infos !");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(t_takemeas)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(t_automatic)
						.addGap(8, 8, 8)
						.addComponent(t_keeplast)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton3)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButton8)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton7))
					.addComponent(pa, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(400, 400, 400)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
							.addComponent(t_lastmeslab)
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel5)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(t_title, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
						.addGap(0, 227, Short.MAX_VALUE))
					.addComponent(t_info, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(pa1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jLabel5)
					.addComponent(t_title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(t_lastmeslab)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(t_info)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(pa1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(pa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(t_takemeas)
					.addComponent(t_automatic)
					.addComponent(t_keeplast)
					.addComponent(jButton3)
					.addComponent(jButton7)
					.addComponent(jButton8))
				.addContainerGap())
		);

		jTabbedPane1.addTab("Curve", jPanel1);

		jButton4.setText("Reset");
		jButton4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});

		jButton5.setText("Import");
		jButton5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton5ActionPerformed(evt);
			}
		});

		jButton6.setText("Export");
		jButton6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton6ActionPerformed(evt);
			}
		});

		jTextField1.setText("0");

		jButton9.setText("Deplacement");

		jButton2.setText("Toggle keep");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jButton10.setText("Change title");
		jButton10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton10ActionPerformed(evt);
			}
		});

		// refresh_intonation rebuilds the rows from scratch, so an edit in the Octave column, the
		// only editable one, lasts only until the next refresh.
		intonation_table.setModel(new DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"Note", "Octave", "Cents", "Frequency"
			}
		) {
			boolean[] canEdit = new boolean [] {
				false, true, false, false
			};

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jScrollPane1.setViewportView(intonation_table);

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
		);
		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
		);

		jSplitPane1.setLeftComponent(jPanel4);

		meas_list.setFont(new Font("Courier New", Font.PLAIN, 13));
		// The column order here must match the order of the Object arrays that refresh_tab adds;
		// all cells are read-only.
		meas_list.setModel(new DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"Num", "Title", "Freqs", "Magnitude", "Q factor", "Deplacement", "Keep meas."
			}
		) {
			boolean[] canEdit = new boolean [] {
				false, false, false, false, false, false, false
			};

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		// Reordering is off, so view column positions stay the same as the model's.
		meas_list.getTableHeader().setReorderingAllowed(false);
		// Both a click and a key press refresh the intonation table; refresh also calls
		// refresh_intonation on each repaint.
		meas_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				meas_listMouseClicked(evt);
			}
		});
		meas_list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				meas_listKeyPressed(evt);
			}
		});
		jScrollPane4.setViewportView(meas_list);

		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(
			jPanel5Layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE)
		);
		jPanel5Layout.setVerticalGroup(
			jPanel5Layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
		);

		jSplitPane1.setRightComponent(jPanel5);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jSplitPane1)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addComponent(jButton4)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton5)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton6)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButton2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton10)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton9)))
				.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jSplitPane1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jButton4)
					.addComponent(jButton5)
					.addComponent(jButton6)
					.addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButton9)
					.addComponent(jButton2)
					.addComponent(jButton10))
				.addContainerGap())
		);

		jTabbedPane1.addTab("Measurements", jPanel2);

		t_f1.setText("1100.0");

		jLabel2.setText("End frequency (Hz)");

		jLabel1.setText("Start frequency (Hz)");

		t_f0.setText("50.0");
		t_f0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_f0ActionPerformed(evt);
			}
		});

		jLabel3.setText("Time (s)");

		t_s.setText("5");
		t_s.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_sActionPerformed(evt);
			}
		});

		t_nbpeak.setText("9");
		t_nbpeak.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_nbpeakActionPerformed(evt);
			}
		});

		jLabel4.setText("Number of peaks");

		jLabel6.setText("Mean of x meas.");

		t_nb_means.setText("2");
		t_nb_means.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				t_nb_meansActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(t_f0, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel3)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(t_s, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(t_f1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel4)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(t_nbpeak, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel6)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(t_nb_means, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(285, Short.MAX_VALUE))
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(t_f0, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel3)
					.addComponent(t_s, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel6)
					.addComponent(t_nb_means, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jLabel2)
					.addComponent(t_f1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(t_nbpeak, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel4))
				.addContainerGap(408, Short.MAX_VALUE))
		);

		jTabbedPane1.addTab("Preferences", jPanel3);

		// The tabbed pane fills the whole content pane.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jTabbedPane1)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addComponent(jTabbedPane1)
		);

		// pack sizes the frame from the preferred sizes set above.
		pack();
	}
	
	private void formWindowOpened(WindowEvent evt) {                                  
    }
	
	 /**
	  * Reads the Preferences fields, disables the buttons and starts one worker thread. The thread
	  * records, analyses and stores measurements into free slots. In automatic mode it keeps going
	  * until the checkbox is cleared, an error occurs or no free slot is left.
	  */
	 private void t_takemeasActionPerformed(ActionEvent evt) {                                           
		 // The fields are read before the buttons are disabled, so one that is not a number
		 // leaves them enabled.
		 f0 = Double.parseDouble(t_f0.getText());
		 f1 = Double.parseDouble(t_f1.getText());
		 // t_s is in seconds and ms holds milliseconds, so "5" gives 5000.
		 ms = Double.parseDouble(t_s.getText())*1000;
		 nb_peak = Integer.parseInt(t_nbpeak.getText());
		 // nb_means and comment are final locals captured by the thread. f0, f1 and ms are fields
		 // that it reads, and only this handler writes them, which cannot happen while the button
		 // is disabled.
		 final int nb_means = Integer.parseInt(t_nb_means.getText());
		 
		 final String comment = t_title.getText();
		 t_info.setText(" LOADING ! PLEASE DON'T MOVE");
		 // Take measurement and Reset stay disabled until the thread ends, so no second thread
		 // and no reset of the slots it fills can start meanwhile.
		 t_takemeas.setEnabled(false);
		 jButton3.setEnabled(false);
		 
		 // Worker thread. Everything below runs off the Swing event thread, including its label
		 // and button updates.
		 Thread t = new Thread() {
			 public void run() {
				 
				 boolean runed = false;
				 // A count below 1 would leave mes_means empty, so the thread only restores the
				 // buttons and ends.
				 if (nb_means < 1) {
					 t_info.setText(".");
					 jButton3.setEnabled(true);
					 t_takemeas.setEnabled(true);
					 return;
				 }
				 // runed guarantees one pass; further passes happen only while automatic is true.
				 while (automatic || !runed) {
					 
					 Measurement[] mes_means = new Measurement[nb_means];
					 
					 runed = true;
					 
					 //cherche la prochaine position libre du tableau
					 int last = last_mes;
					 // Advances from the previous slot with wraparound, so 39 becomes 0 with 40
					 // slots. Starting from a fresh ring with last_mes at 0, the first measurement
					 // lands in slot 1.
					 last_mes++;
					 if (last_mes == keep_nb.length) last_mes = 0;
					 // Makes nb_mes steps, skipping kept slots. Afterwards last_mes is the first
					 // free slot found, or, when every slot is kept, a kept one.
					 for (int i = 0;i<keep_nb.length;i++) {
						 if (keep_nb[last_mes] == 0) {
							 //rien 
						 } else if (keep_nb[last_mes] == 1) {
							 //keep running
							 last_mes++;
							 if (last_mes == keep_nb.length) last_mes = 0;
						 }
					 }
					 //on prend first_free
					 if (keep_nb[last_mes] != 1) {
						 // The new slot is reserved at once so that a later search skips it. The
						 // previous slot keeps or loses its curve according to keep_last.
						 keep_nb[last_mes] = 1;
						 if (keep_last) keep_nb[last] = 1;
						 else keep_nb[last] = 0;
						 
						 // The slot index is fixed here; the code below writes only to
						 // mes[act_mes].
						 int act_mes = last_mes;
						 
						 
						 // Replaces whatever was in the slot. The comment comes from the title
						 // field as read at click time, and room_temperature is fixed at 20.
						 mes[act_mes] = new Measurement();
						 mes[act_mes].date_begin = Dates.now();
						 mes[act_mes].comment = comment;
						 mes[act_mes].room_temperature = 20;
						 String Chirp_type = "linear";//linear log freq
						 
						 //Creation d'un son sync
						 
						 mes[act_mes].sync = new RecordSynchronisationCalibrated(
								 null, 
								 SoundGenerator.create_Chirp(
								 f0, 
								 f1, 
								 (int) ms, 
								 Chirp_type, 
								 false, 
								 ClassLoadera.g.db.pref.line_out_audio_samplerate), 
								 f0, 
								 f1);
						 
						 
						 
						 
						 // Saturation search settings are set on the sync object before
						 // meth1_search_saturation runs; saturation_simplified_means takes the
						 // preferred number of resonances.
						 mes[act_mes].sync.saturation_search_type = "smooth line";
						 mes[act_mes].sync.saturation_threshold = 0.95;
						 mes[act_mes].sync.saturation_threshold_min = 0.6;
						 mes[act_mes].sync.saturation_step = 0.8;
						 mes[act_mes].sync.saturation_simplified_means = ClassLoadera.g.db.pref.nb_resonances;
						 
						 // On failure the thread re-enables the buttons and ends, also in
						 // automatic mode. The slot stays reserved and keeps its Measurement
						 // without frequencies, so it is not plotted.
						 if (!mes[act_mes].sync.meth1_search_saturation()) {
							 ClassLoadera.g.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
							 t_info.setText(" Error !");
							 jButton3.setEnabled(true);
							 t_takemeas.setEnabled(true);
							 return;
						 }
						 // mes_means[0] copies the state left by meth1_search_saturation, and each
						 // further copy calls meth1_record, giving nb_means copies to average;
						 // nb_means 2 means one extra meth1_record call.
						 mes_means[0] = mes[act_mes].clone();
						 for (int k = 1;k<mes_means.length;k++) {

							 mes_means[k] = mes[act_mes].clone();
							 mes_means[k].sync.meth1_record();
							 
						 }
							 
						
						 
						 t_info.setText(" LOADING !");
						 
						
						 
						 // For each copy, builds a per-sample phase curve by comparing the played
						 // and synchronised buffers one period at a time. Periods are delimited by
						 // falling zero crossings of the played signal.
						 for (int l = 0;l<mes_means.length;l++) {
								 
							 
							 
							 double[] phase_buff = new double[mes_means[l].sync.buffer_to_play.length];
							 int phase_cnt = 0;
							 
							 // The first pass only counts crossings from non-negative to negative,
							 // so that phase_btplay can be sized; the second pass stores their
							 // sample indices.
							 for (int j = 1;j<mes_means[l].sync.buffer_to_play.length;j++) {
								 if (mes_means[l].sync.buffer_to_play[j - 1] >= 0 && mes_means[l].sync.buffer_to_play[j] < 0 ) {
									 phase_cnt++;
								 }
							 }
							 
							 
							 
							 double[] phase_btplay = new double[phase_cnt];
							 phase_cnt = 0;
							 for (int j = 1;j<mes_means[l].sync.buffer_to_play.length;j++) {
								 if (mes_means[l].sync.buffer_to_play[j - 1] >= 0 && mes_means[l].sync.buffer_to_play[j] < 0 ) {
									 phase_btplay[phase_cnt] = j;
									 phase_cnt++;
								 }
							 }
							 
							 //todo calc period threshold if needed
							 
							 ClassLoadera.g.db.debugCSV("MeasurementSetTake buffer_to_play", mes_means[l].sync.buffer_to_play);
							 ClassLoadera.g.db.debugCSV("MeasurementSetTake phase_btplay", phase_btplay);
							 
							 //matching buffer curves and phases
							 double[] phase_bsync = new double[phase_cnt];
							 // For each crossing from index 1 to length-3, len is the period
							 // ending there and pos is its position. Entries 0 and the last two of
							 // phase_bsync are not set by this loop and stay at 0.
							 for (int j = 1;j<phase_btplay.length - 2 ;j++) {
								 double len = phase_btplay[j] - phase_btplay[j-1];
								 double pos = phase_btplay[j];
								 
								 // 2*len candidate offsets, from pos-len to pos+len-1 in the
								 // synchronised buffer, are each compared with one period of the
								 // played buffer at pos.
								 double[] phase_cor = new double[(int) len * 2];
								 for (int k = 0; k<len*2;k++) {
									 phase_cor[k] = Util.differences(mes_means[l].sync.buffer_to_play,mes_means[l].sync.buffer_synchronised, (int) pos, (int) (pos - len + k) ,(int) len);
								 }
								 
								 
								 Util.normalise(phase_cor);
								 
								 // The values in lst_maxs are used as positions within phase_cor,
								 // and the one nearest len, that is, nearest zero shift, is taken.
								 double[] lst_maxs = Util.moyenne_maxima(phase_cor, 0.5);
								 
								 phase_bsync[j] = -10; 
								 
								 double min_m = Math.abs(lst_maxs[0]-len);
								 // Converts the shift to radians of one period. Example: len 100
								 // with a maximum at 125 gives 2π*25/100 = π/2, and one at 75
								 // gives -π/2.
								 phase_bsync[j] = 2*Math.PI*(lst_maxs[0]-len)/len;
								 
								 for (int n=1;n<lst_maxs.length;n++) {
									 if (min_m > Math.abs(lst_maxs[n]-len)) {
										 min_m = Math.abs(lst_maxs[n]-len);
										 phase_bsync[j] = 2*Math.PI*(lst_maxs[n]-len)/len;
									 }
								 }
								 if (phase_bsync[j] == -10) {
									 ClassLoadera.g.db.debugIMG("MeasurementSetTake phase_cor", phase_cor,lst_maxs);
									 ClassLoadera.g.db.debug("error ?");
								 }
									 
							 }
							 
							 ClassLoadera.g.db.debugIMG("MeasurementSetTake phase_bsync", phase_bsync);
							 ClassLoadera.g.db.debugCSV("MeasurementSetTake phase_bsync", phase_bsync);
							 
							 //determine un changement de phase en radiant entre 0 et 2*PI
							 //pour faire concorder les phases entre 0 et 2PI
							 int better_angle = 0;
							 double better_mean = Double.MAX_VALUE;
							 // Tries 180 offsets k*π/90, 2 degrees apart over a full turn, and
							 // keeps the one with the smallest mean absolute phase after the
							 // modulo. Java's % keeps the sign of the dividend, so negative sums
							 // stay negative, and abs is needed.
							 for (int k=0;k<180;k++) {
								 double mean = 0;
								 for (int j = 0;j<phase_bsync.length;j++) {
									 mean += Math.abs((phase_bsync[j] + k*Math.PI/90)%(2*Math.PI));
								 }
								 mean /= phase_bsync.length;
								 if (mean<better_mean) {
									 better_angle = k;
									 better_mean = mean;
								 }
							 }
							 // Applies the chosen offset; for example, better_angle 45 adds π/2
							 // before the modulo.
							 for (int j = 0;j<phase_bsync.length;j++) {
								 phase_bsync[j]  = (phase_bsync[j] + better_angle*Math.PI/90)%(2*Math.PI);
							 }
							 
							 //keep phases
							 //remplissage du tableau de phase
							 double[] phase_resync = new double[mes_means[l].sync.buffer_to_play.length];
							 
							 //position courrante
							 int phase_btplay_cnt = 0;
							 // Linear interpolation between crossings. Samples between crossing
							 // c-1 and crossing c blend phase_bsync[c] and phase_bsync[c+1], and
							 // samples before crossing 0 blend entries 0 and 1. Example: with
							 // crossings at 100 and 200, sample 150 takes the average of entries 1
							 // and 2.
							 int pos_d = 0;
							 int pos_f = (int) phase_btplay[phase_btplay_cnt];
							 int pos_l = pos_f-pos_d;
							 
							 for (int k = 0;k<phase_resync.length;k++) {
								 // coeff runs from 0 at pos_d to 1 at pos_f.
								 double coeff = 1.0*(k-pos_d)/pos_l;
								 phase_resync[k] = coeff*phase_bsync[phase_btplay_cnt+1] + (1 - coeff)*phase_bsync[phase_btplay_cnt];
								 if (k==pos_f) {
									 phase_btplay_cnt++;
									 pos_d = pos_f;
									 // Stops at the next-to-last crossing, so the remaining
									 // samples of phase_resync keep their initial 0.
									 if (phase_btplay_cnt >= phase_btplay.length - 1) break;
									 pos_f = (int) phase_btplay[phase_btplay_cnt];
									 pos_l = pos_f-pos_d;
								 }
							 }
							 
							 ClassLoadera.g.db.debugIMG("MeasurementSetTake phase_resync", phase_resync);
							 mes_means[l].visualisation_phases = phase_resync;
						 }
						 
						 // Element-wise mean over all copies, using the length of the first copy.
						 mes[act_mes].visualisation_phases = new double[mes_means[0].visualisation_phases.length];
						 for (int k = 0;k<mes_means[0].visualisation_phases.length;k++) {
							 double mean = 0;
							 for (int l = 0;l<mes_means.length;l++) {
								 mean += mes_means[l].visualisation_phases[k];
							 }
							 mes[act_mes].visualisation_phases[k] = mean / mes_means.length;
						 }
						 
						 
						 // Envelopes are computed per copy and then averaged the same way into the
						 // slot's own sync.
						 for (int l = 0;l<mes_means.length;l++) {
							 mes_means[l].sync.calc_pp_envelope();
						 }
						 
												 
						 mes[act_mes].sync.buffer_pp_envelope = new double[mes_means[0].sync.buffer_pp_envelope.length];
						 for (int k = 0;k<mes_means[0].sync.buffer_pp_envelope.length;k++) {
							 double mean = 0;
							 for (int l = 0;l<mes_means.length;l++) {
								 mean += mes_means[l].sync.buffer_pp_envelope[k];
							 }
							 mes[act_mes].sync.buffer_pp_envelope[k] = mean / mes_means.length;
						 }
						 
						 //params
						 double envel[] = mes[act_mes].sync.buffer_pp_envelope.clone();
						 // A normalised copy is used for the peak search and the display;
						 // buffer_pp_envelope itself stays averaged and not normalised here.
						 Util.normalise(envel);
						 
						 ClassLoadera.g.db.debugIMG("MeasurementSetTake envel", mes[act_mes].sync.buffer_pp_envelope);
						 					 
						 
						 //search for the maximas in the cross correlation of the envelope and a triangular peak shape
						 
						 int multB = 40;
	
						 //reduction de brut force
						 double envelB[] = Util.means(envel, ClassLoadera.g.db.pref.nb_resonances * multB);
						 											 
						 double max_cor = 0;
						 int max_i = 0;
						 // Samples of envelB per resonance, by integer division; for example, 400
						 // points and 10 resonances give 40.
						 int ev_step = envelB.length / ClassLoadera.g.db.pref.nb_resonances;
						 double[] bb = new double[2*ev_step];
						 
						 //todo ameliorer la recherche avec la premiere correlation
						 //todo gerer les epaisseurs des pics
						 
						 double[] peak_shape;
						 // Forces an odd length so the triangle has a single centre sample:
						 // ev_step 40 gives 41 samples with midl 20.
						 if (ev_step % 2 == 0) {
							 peak_shape = new double[ev_step+1];
						 } else {
							 peak_shape = new double[ev_step];
						 }
						 
						 int midl = peak_shape.length / 2;
						 // Triangle that rises from 0 to 1 at midl and falls back to 0; with midl
						 // 20, idx 10 and idx 30 both give 0.5.
						 for (int idx = 0;idx<peak_shape.length;idx++) {
							 if (idx<=midl)	peak_shape[idx] = (1.0*idx)/(1.0*midl);
							 else peak_shape[idx] = 1 - (1.0*(idx-midl))/(1.0*midl);
						 }
						 
						 ClassLoadera.g.db.debugIMG("MeasurementSetTake peak_shape", peak_shape, new double[]{midl});
						 
						 //cross correlation
						 double[] cor_envelB = new double[envelB.length];
						 // Correlation with the template starting at each idx. Starts too close to
						 // the end to fit the template, and the last element, stay at 0.
						 for (int idx = 0;idx<envelB.length -1;idx++) {
							 if (idx > envelB.length - peak_shape.length) cor_envelB[idx] = 0;
							 else cor_envelB[idx] = Util.Correlation(envelB, peak_shape, idx, 0, peak_shape.length-1);
						 }
						 
						 
						 double[] maxs = Util.moyenne_maxima(cor_envelB,0.5);
						 
						 ClassLoadera.g.db.debugIMG("MeasurementSetTake cor_envelB", cor_envelB,maxs);
						 
						 //to mach the original buffer
						 double[] maxs_i = new double[maxs.length];
						 // The maxima mark the start of the template, so midl is added to get its
						 // centre, and the result is scaled from the envelB length to the envel
						 // length. Example: envel 200000 samples, envelB 400, a maximum at 100 and
						 // midl 20 give (100+20)*200000/400 = 60000.
						 for (int idx = 0;idx<maxs_i.length;idx++)
							 maxs_i[idx] = 1.0 * (maxs[idx] + midl) * envel.length / cor_envelB.length;
						 
						 // The last 1 % of the normalised envelope is flattened to the minimum of
						 // the rest, for example the last 2000 of 200000 samples.
						 int dist = envel.length / 100;
						 double envel_min = envel[0];
						 for (int idx = 0;idx<envel.length - dist;idx++) if (envel_min > envel[idx]) envel_min = envel[idx];
						 for (int idx = envel.length - dist;idx < envel.length;idx++) {
						 	envel[idx]= envel_min;
						 }
						 // This clamped envelope is the magnitude curve that refresh3 draws. Its
						 // length is passed just below to SmoothingCubicSpline as the target for
						 // the averaged phases.
						 mes[act_mes].visualisation_magnitudes = envel.clone();
							mes[act_mes].visualisation_f0 = f0;
							mes[act_mes].visualisation_f1 = f1;
						 
						 
						 
						 //keep phases
						 mes[act_mes].visualisation_phases = Util.SmoothingCubicSpline(
								 mes[act_mes].visualisation_phases ,  1, 
								 mes[act_mes].visualisation_magnitudes.length);
						 
						 //Fin params a transferer
						 ClassLoadera.g.db.debugIMG("MeasurementSetTake envela_max", envel, maxs_i);
						 
						//fix
						 mes[act_mes].sync.meth1_saturation_fix_enveloppe();
						 // meth1_saturation_fix_enveloppe runs after the magnitude curve was
						 // copied, and the magnitudes below read buffer_pp_envelope after this
						 // call.
						 ClassLoadera.g.db.debugIMG("MeasurementSetTake result1", mes[act_mes].sync.buffer_pp_envelope, maxs_i);
						 
						 
						 // One Q value per maximum, found by matching a reshaped triangle to the
						 // envelope window under each peak.
						 mes[act_mes].q_factors = new double[maxs.length];
						 //Q factors
						 for (int idx = 0;idx<maxs.length;idx++) {
							 // The window envelB[peakIndex .. peakIndex+length-1] has the peak
							 // near its centre at midl. peakIndex must be at most envelB.length -
							 // peak_shape.length for the copy to stay in bounds.
							 int peakIndex = (int) Math.round(maxs[idx]);
							 double[] envBB = new double[peak_shape.length];
							 for (int j = 0; j < envBB.length; j++) {
								 envBB[j] = envelB[j+peakIndex];
							 }
							 Util.normalise(envBB);
							 ClassLoadera.g.db.debugIMG("MeasurementSetTake envBB[i]", envBB, new double[]{midl});
							 
							 //borne de recherche des coeffs
							 double cmin = Integer.MAX_VALUE;
							 double comin = 0;
							 
							 //bornes des coeffs
							 double ccmin = 0.25;//pref
							 double ccmax = 16;//pref
							 
							 double coeff_step_min = 1e-10;//precision des coeffs -> pref
							 double coeff_start = 0;
							 double coeff_end = 1;
							 double coeff_step = 0.1;
							 
							 // Coarse-to-fine search for the template sharpness. It steps by 0.1
							 // over [0,1], then searches one step either side of the best,
							 // dividing the step by 10 each round until it falls below 1e-10,
							 // about ten rounds. cmin starts huge so the first candidate is always
							 // taken.
							 while(coeff_step > coeff_step_min) {
								 for (double coeff= coeff_start;coeff <= coeff_end;coeff += coeff_step) {
									 // coeff in [0,1] maps to a scale coco from 0.25 to 16, and
									 // the fourth power gives finer steps at low scales. Example:
									 // coeff 0.5 gives 0.0625*15.75+0.25 ≈ 1.23.
									 double coco = Math.pow(coeff,4)*(ccmax - ccmin) + ccmin;
									 double[] peak_shape2 = peak_shape.clone();
									 // s*coco - coco + 1 keeps the apex at 1 and multiplies the
									 // slopes by coco, clipped at 0. coco 4 zeroes every point
									 // below 0.75, while coco below 1 raises the flanks: coco 0.25
									 // lifts s 0 to 0.75.
									 for (int j = 0;j<peak_shape2.length;j++) peak_shape2[j] = Math.max(0, peak_shape2[j]*coco - coco + 1);
									 // A lower c counts as a better match, and the coeff with the
									 // lowest c so far is kept.
									 double c = Util.differences(envBB,peak_shape2, 0, 0, peak_shape2.length - 1);
									 if (c < cmin) {
										 cmin = c;
										 comin = coeff;
									 }
									 peak_shape2 = null;
								 }
								 // The next round scans one old step either side of the best
								 // coeff, at a tenth of the step; for example, a best of 0.3 leads
								 // to 0.2..0.4 in steps of 0.01.
								 coeff_start = comin - coeff_step;
								 coeff_end = comin + coeff_step;
								 coeff_step /= 10;
							 }
							 
							 // Stored as 1 - coeff, so a best template with steeper slopes gives a
							 // smaller stored value; for example, a best of 0.3 stores 0.7.
							 comin = 1-comin;
							 ClassLoadera.g.db.debug("q_factor["+idx+"]	"+comin+"	"+cmin);
							 mes[act_mes].q_factors[idx] = comin;
							 envBB = null;
						 }
						 
						 //mag & freq
						 mes[act_mes].frequencies = new double[maxs_i.length];
						 mes[act_mes].magnitudes = new double[maxs_i.length];
						 for (int idx = 0;idx<maxs_i.length;idx++) {
							 // Each peak's sample index is divided by the output sample rate to
							 // give seconds into the sweep. Chirp_frequencie turns that time into
							 // a frequency using the same f0, f1, duration and chirp type as the
							 // recording.
							 mes[act_mes].frequencies[idx] = SoundGenerator.Chirp_frequencie( 1.0* maxs_i[idx] / ClassLoadera.g.db.pref.line_out_audio_samplerate , f0, f1, ms/1000, Chirp_type, false);
							 
							 //on cherche le point max autour
							 mes[act_mes].magnitudes[idx] = 0;
							 // The magnitude is the largest buffer_pp_envelope value within 5
							 // samples either side of the rounded peak index, starting from 0;
							 // this window must lie inside the buffer.
							 for (int j = (int) Math.round(maxs_i[idx])-5;j<=Math.round(maxs_i[idx])+5;j++) if (mes[act_mes].sync.buffer_pp_envelope[j]>mes[act_mes].magnitudes[idx]) mes[act_mes].magnitudes[idx] = mes[act_mes].sync.buffer_pp_envelope[j];
							 
							 //DBa test
							 ClassLoadera.g.db.debug(idx+" "+maxs_i[idx]+" "+SoundGenerator.Chirp_frequencie( 1.0* maxs_i[idx] / ClassLoadera.g.db.pref.line_out_audio_samplerate , f0, f1, ms/1000, Chirp_type, false)+" "+mes[act_mes].magnitudes[idx]);
						 }
						 
						 
						 double[] saturation;
						 if (mes[act_mes].sync.saturation_smooth_changes!=null) {
							 saturation = mes[act_mes].sync.saturation_smooth_changes.clone();
						 } else {
							 saturation = new double[mes[act_mes].sync.buffer_synchronised.length];
							 for (int j = 0;j<saturation.length;j++) saturation[j] = 1;
						 }
						 
						 // The calculation state is erased, and so are the raw buffers unless the
						 // measurements_save_sync_buffer preference is set. This runs after every
						 // value above has been read from them.
						 mes[act_mes].sync.meth1_erase_calc_steps();
						 if (!ClassLoadera.g.db.pref.measurements_save_sync_buffer) mes[act_mes].sync.meth1_erase_buffers();
						 
						 
						 
						 envel = null;
						 envelB = null;
						 saturation = null;
						 cor_envelB = null;
						 bb = null;
						 maxs = null;
						 maxs_i = null;
						 
						 
						 //liberation d'espace memoire
						 System.gc();
					     System.runFinalization();
					     // Signals the timer. The slot now has frequencies, so the next refresh
					     // draws it.
					     to_refresh = true;
					     t_info.setText(".");
					} else break;
					 
				 }
				 // Also reached by the break of a full ring, which records nothing.
				 t_info.setText(".");
				 // The buttons come back after the loop ends, whether after a single pass, after
				 // automatic was cleared or because the ring was full.
				 jButton3.setEnabled(true);
				 t_takemeas.setEnabled(true);
			 }
		 };
		 // start returns at once, so the handler finishes while the thread works.
		 t.start();
	       
	}
	                                          
	
	 /**
	  * Reset replaces the ring and the flags with new empty arrays and restarts the search from
	  * slot 0; deplacement is kept. The button is disabled while the worker runs, so this cannot
	  * swap the arrays while the worker is using them.
	  */
	 private void jButton3ActionPerformed(ActionEvent evt) {                                         
		 mes = new Measurement[nb_mes];
		 keep_nb = new int[nb_mes];
		 last_mes = 0;
		 to_refresh = true;
	  }  
	 
	 /**
	  * The worker loop reads this at its next check, so the box can be toggled during a run.
	  */
	 private void t_automaticActionPerformed(ActionEvent evt) {                                         
		 automatic = t_automatic.isSelected();
	  } 
	 
	 private void t_keeplastActionPerformed(ActionEvent evt) {                                         
		 keep_last = t_keeplast.isSelected();
	  }     
	 
	

	private void t_nb_meansActionPerformed(ActionEvent evt) {                                           
	}                                          

	
	private void t_f0ActionPerformed(ActionEvent evt) {                                     
	}                                    

	private void t_sActionPerformed(ActionEvent evt) {                                    
	}                                   


	private void t_nbpeakActionPerformed(ActionEvent evt) {                                      
	}                                     

	

	/**
	 * Saves the magnitude plot as a PNG at 1900 by 768. It renders at that size and writes
	 * imageBuffer, then reads the panel sizes back and renders again. gpa keeps its previous copy
	 * until the next refresh.
	 */
	private void jButton7ActionPerformed(ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new FileFilterPNG());
        fileChooser.setAcceptAllFileFilterUsed(false);
     
        int returnVal = fileChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            // Appends .png when the chosen path does not already end with it, so "plot" becomes
            // "plot.png".
            if (!fileChooser.getSelectedFile().getAbsolutePath().substring(fileChooser.getSelectedFile().getAbsolutePath().length() - 4).contentEquals(".png")) {
            	filename = fileChooser.getSelectedFile().getAbsolutePath() + ".png";
            	file = new File(filename);
            }
            @SuppressWarnings("unused")
            BufferedImage im = new BufferedImage(pa.getWidth(),pa.getHeight(),BufferedImage.TYPE_INT_ARGB);
            pa_width = 1900;
            pa_height = 768;
            refresh3();
            try {
                // Write errors are only printed; the sizes are restored either way.
                ImageIO.write(imageBuffer, "png", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refresh_dim();
            refresh3();
        }
        
	}                                          

	/**
	 * Same as the magnitude save, but renders the phase plot through refresh4 at 1900 by 768.
	 */
	private void jButton8ActionPerformed(ActionEvent evt) {                                         
		JFileChooser fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new FileFilterPNG());
        fileChooser.setAcceptAllFileFilterUsed(false);
     
        int returnVal = fileChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            if (!fileChooser.getSelectedFile().getAbsolutePath().substring(fileChooser.getSelectedFile().getAbsolutePath().length() - 4).contentEquals(".png")) {
            	filename = fileChooser.getSelectedFile().getAbsolutePath() + ".png";
            	file = new File(filename);
            }
            @SuppressWarnings("unused")
			BufferedImage im = new BufferedImage(pa.getWidth(),pa.getHeight(),BufferedImage.TYPE_INT_ARGB);
            pa1_width = 1900;
            pa1_height = 768;
            refresh4();
            try {
                ImageIO.write(imageBuffer, "png", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refresh_dim();
            refresh4();
        }
	} 
	
	/**
	 * Clears each selected slot: it gets a new Measurement, keep 0 and deplacement 0. With keep 0
	 * the slot drops from the plots and becomes available to the next measurement.
	 */
	private void jButton4ActionPerformed(ActionEvent evt) {
		int[] n = meas_list.getSelectedRows();
		for (int i = 0;i<n.length;i++) {
			int j = n[i];
			// The slot that a running measurement thread fills (last_mes) is left to it.
			if (j == last_mes && !t_takemeas.isEnabled()) continue;
			mes[j] = new Measurement();
			keep_nb[j] = 0;
			deplacement[j] = 0;
		}
		refresh();
    } 
	
	/**
	 * Opens a multi-select dialog for each selected row. A single file is loaded into that slot,
	 * and several files go into consecutive slots from it, wrapping at nb_mes. Example: three
	 * files from slot 38 fill slots 38, 39 and 0, each marked kept.
	 */
	private void jButton5ActionPerformed(ActionEvent evt) {
		int[] n = meas_list.getSelectedRows();
		for (int i = 0;i<n.length;i++) {
			int j = n[i];
			JFileChooser fileChooser = new JFileChooser();
	        fileChooser.addChoosableFileFilter(new FileFilterOBAM());
	        fileChooser.setMultiSelectionEnabled(true);
	        fileChooser.setAcceptAllFileFilterUsed(false);
	        int returnVal = fileChooser.showOpenDialog(this);
	        if (returnVal == JFileChooser.APPROVE_OPTION) {
	        	if (fileChooser.getSelectedFiles().length == 1) {
	        		mes[j] = Measurement.load(fileChooser.getSelectedFile().getAbsolutePath());
	        	} else {
	        		for (int k = 0;k<fileChooser.getSelectedFiles().length;k++) {
	        			mes[(j + k) % nb_mes] = Measurement.load(fileChooser.getSelectedFiles()[k].getAbsolutePath());
	        			keep_nb[(j + k) % nb_mes] = 1;
	        		}
	        	}
	        }
	    	// The selected slot is marked kept whether or not a file was chosen.
	    	keep_nb[j] = 1;
		}
		refresh();
	} 

	
	/**
	 * Exports each selected complete slot, meaning one with a creation date and frequencies, to an
	 * .obam file, suggesting the title as the file name.
	 */
	private void jButton6ActionPerformed(ActionEvent evt) {
		int[] n = meas_list.getSelectedRows();
		for (int i = 0;i<n.length;i++) {
			int j = n[i];
			if (mes[j] != null && mes[j].creation_date != null && mes[j].frequencies != null) {
				JFileChooser fileChooser = new JFileChooser();
		        fileChooser.addChoosableFileFilter(new FileFilterOBAM());
		        fileChooser.setAcceptAllFileFilterUsed(false);
		        fileChooser.setSelectedFile(new File(mes[j].comment+".obam"));
		        int returnVal = fileChooser.showSaveDialog(this);
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		        	String filename = fileChooser.getSelectedFile().getAbsolutePath();
		        	// ".obam" is five characters long, hence length - 5.
		        	if (!fileChooser.getSelectedFile().getAbsolutePath().substring(fileChooser.getSelectedFile().getAbsolutePath().length() - 5).contentEquals(".obam")) {
		            	filename = fileChooser.getSelectedFile().getAbsolutePath() + ".obam";
		            }
		        	File f = new File(filename);
		        	if (f.exists() && !f.isDirectory()) {
		        		int overwrite = JOptionPane.showConfirmDialog(null,"Overwrite existing file ?", "Overwrite",  JOptionPane.YES_NO_OPTION);
		        		// Declining the overwrite returns from the whole handler, so the remaining
		        		// rows are not exported and refresh is skipped.
		        		if (overwrite != JOptionPane.YES_OPTION) return;
		        	}
		        	mes[j].save(filename,false);
		        }
			}
		}
		refresh();
	} 

	
	/**
	 * Flips keep for each selected slot. A slot set to 0 leaves the plots and may be reused by the
	 * next measurement. A slot set to 1 is drawn if it is complete and is protected from reuse.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		int[] n = meas_list.getSelectedRows();
		for (int i = 0;i<n.length;i++) {
			int j = n[i];
			if (keep_nb[j] == 0)
				keep_nb[j] = 1;
			else
				keep_nb[j] = 0;
		}
		refresh();
	} 

	/**
	 * Copies the title field text into the comment of each selected slot. Slots without a creation
	 * date or frequencies, including one still being measured, are left alone.
	 */
	private void jButton10ActionPerformed(ActionEvent evt) 
	{ 
		int[] n = meas_list.getSelectedRows();
		for (int i = 0;i<n.length;i++) {
			int j = n[i];
			if (mes[j] != null && mes[j].creation_date != null && mes[j].frequencies != null) {
				mes[j].comment = t_title.getText();
			}
		}
		refresh();
	}
	
	private void meas_listKeyPressed(KeyEvent evt) {
		refresh_intonation();
	}


	private void meas_listMouseClicked(MouseEvent evt) {
		refresh_intonation();
	} 

	
	 // Variables declaration - do not modify
	
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JButton jButton4;
	private javax.swing.JButton jButton5;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton7;
	private javax.swing.JButton jButton8;
	private javax.swing.JButton jButton9;
	private javax.swing.JButton jButton10;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JTextField jTextField1;
	/**
	 * Its model rows map one-to-one to slots, so selected row numbers are used directly as indices
	 * into mes and keep_nb.
	 */
	private javax.swing.JTable meas_list;
	/**
	 * Plot host panels; through refresh_dim, their sizes set the render sizes of refresh3 and
	 * refresh4.
	 */
	private javax.swing.JPanel pa, pa1;
	private javax.swing.JCheckBox t_automatic;
	private javax.swing.JCheckBox t_keeplast;
	private javax.swing.JTextField t_f0;
	private javax.swing.JTextField t_nb_means;
	private javax.swing.JTextField t_f1;
	private javax.swing.JTable intonation_table;
	private javax.swing.JTextField t_nbpeak;
	private javax.swing.JTextField t_s;
	/**
	 * Status label written both from the Swing thread and from the worker thread.
	 */
	private javax.swing.JLabel t_info;
	private javax.swing.JButton t_takemeas;
	private javax.swing.JTextField t_title;
	private javax.swing.JLabel t_lastmeslab;
	// End of variables declaration                   
   
}
