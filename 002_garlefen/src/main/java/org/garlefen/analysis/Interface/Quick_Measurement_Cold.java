/*
 * Runs swept-sine resonance measurements and shows the results live in a three-tab Swing panel. A
 * click on Take measurement reads the settings and starts a worker thread. The worker picks a slot
 * in a ring of forty Measurement slots and records one or more takes. It then averages their phase
 * and peak envelopes and derives peak frequencies, magnitudes and Q factors for that slot. The
 * worker only sets to_refresh; a 300 ms Swing timer turns that flag into a repaint, and each paint
 * calls refresh to rebuild the slot table and redraw both graphs through the shared imageBuffer
 * field.
 */
package org.garlefen.analysis.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.OverlayLayout;
import org.garlefen.Globala;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;

/**
 * Panel permetant de lancer une mesure rapide et affichant le resultat en live.
 * @see Measurement
 */
public class Quick_Measurement_Cold extends javax.swing.JPanel {

    /** Selection courante */
    public int selected;
    /** Informations sur les mesures actuellement enregistré */
    public Measurement mes[];
    /** Simpliste : les mesures a conserver */
    public int keep_nb[];
    /** Simpliste : les deplacement de chaque mesures */
    public double deplacement[];
    /** position où ajouter (simpliste) */
    public int last_mes=0;
    /** Pour signaler une mise a jours de l'affichage a repeindre */
    public boolean to_refresh=false;

    /**
     * Swing timer built in the constructor with a 300 ms period. taskPerformer compares each
     * event's source with this field, so the field must hold the timer before it starts.
     */
    public Timer timer;

    /** Nombre de mesures maximales stockées */
    public final int nb_mes=40;
    /** Choix prise de mesure / automatique */
    public boolean automatic=false;
    /** Garder la derniere mesure ? */
    public boolean keep_last = true;

	
    /** Parametres de mesures */
    public double f0=100.0D, f1=1200.0D, ms=4000.0D;
    /** Nombre de resonance pris en compte */
    public int nb_peak=8;

    /** Lorge du panneau graphique 1 */
    public int pa_width=0;
    /** Haut du panneau graphique 1 */
    public int pa_height=0;

    /** Lorge du panneau graphique 2 */
    public int pa1_width=0;
    /** Haut du panneau graphique 2 */
    public int pa1_height=0;

     /** Graphique 1*/
    public GPanel gpa;
    /** Graphique 2*/
    public GPanel gpa1;

    /** Image utilisé en background */
    public String back_str="images/backgrounds/sitemap_3.png";
    /** Image utilisé de filtrage du background */
    public String filt_str="images/backgrounds/black.png";
    /** Image en sous sol */
    public BufferedImage imageBuffer=null;

    /** Creates new form Quick_Measurement_Cold */
    public Quick_Measurement_Cold() {
    	// The three arrays form a ring of nb_mes (40) slots that share one index. mes holds the
    	// measurement and deplacement is shown in the table. keep_nb is 0 or 1 and decides both
    	// whether the slot is drawn and whether the worker skips it. The same index is the row
    	// number in meas_list, because refresh_tab writes one row per slot in order.
    	mes =new Measurement[nb_mes];
    	keep_nb=new int[nb_mes];
    	deplacement=new double[nb_mes];
    	last_mes=0;
        // initComponents must run first, since it creates pa, pa1, meas_list and the other widgets
        // that the rest of the constructor and refresh use.
        initComponents();

        // This layout replaces the one initComponents gave pa, so the GPanel gpa fills pa with a
        // preferred height of 171. refresh later hands gpa a copy of the magnitude image.
        gpa=new GPanel();
        javax.swing.GroupLayout paLayout = new javax.swing.GroupLayout(pa);
        pa.setLayout(paLayout);
        paLayout.setHorizontalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(gpa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        paLayout.setVerticalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(gpa, javax.swing.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
        );
        gpa.setVisible(true);

        // Same arrangement for pa1 and gpa1, which receives the phase image.
        gpa1=new GPanel();
        javax.swing.GroupLayout pa1Layout = new javax.swing.GroupLayout(pa1);
        pa1.setLayout(pa1Layout);
        pa1Layout.setHorizontalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(gpa1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pa1Layout.setVerticalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(gpa1, javax.swing.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
        );

        t_info.setText(".");
        gpa1.setVisible(true);

        // The timer fires every 300 ms on the Swing event thread. taskPerformer repaints only when
        // to_refresh is set, so the measurement worker never paints itself.
        timer = new Timer(300, taskPerformer);
        timer.start();

        // At this point the panels may still have zero size. refresh_dim clamps each side to 1, so
        // the first drawings are 1 by 1 images until the panel is laid out and painted again.
        refresh();

        // graphique de demonstration dans l'onglet Preferences
        XYSeries series = new XYSeries("asdf");
        // Demo data for the Preferences tab: series holds 100 random values in [0, 1) and series2
        // the line y = x for x from 0 to 99.
        XYSeries series2 = new XYSeries("2");
        for (int i=0; i<100; i++)
            series.add(i, Math.random());
        for (int i=0; i<100; i++)
            series2.add(i, i);
        XYSeriesCollection dataset = new XYSeriesCollection(series);
        dataset.addSeries(series2);
        // The three nulls leave the chart without a title or axis labels. HORIZONTAL orientation
        // puts the domain axis vertical, and the three trues turn on the legend, tooltips and
        // URLs.
        JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, dataset, PlotOrientation.HORIZONTAL, true, true, true);
        ChartPanel chartpanel = new ChartPanel(chart);
        chartpanel.setDomainZoomable(true);
        chartpanel.setMouseWheelEnabled(true);
        // Replacing Graph1's GroupLayout with a BorderLayout lets the chart panel take the whole
        // area of Graph1.
        Graph1.setLayout(new BorderLayout());
        Graph1.add(chartpanel, BorderLayout.CENTER);
    }

    /**
     * Timer listener that clears to_refresh right after calling repaint, so several worker updates
     * between two ticks lead to a single repaint.
     */
    ActionListener taskPerformer = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource()==timer)
            if (to_refresh){
                repaint();
                to_refresh=false;
            }
        }
    };

    /**
     * Rescales the background images, when needed, before Swing paints this panel's own area.
     */
    @Override
    public void paintComponent(Graphics g) {
        repaint_img();
        super.paintComponent(g);
    }
    
    /**
     * Keeps the background and filter labels at a size computed from the background image and the
     * current size of back. getResource resolves back_str and filt_str relative to this class's
     * package, which is the folder named by the absolute paths in initComponents.
     */
    public void repaint_img(){
    	ImageIcon ii = new ImageIcon(getClass().getResource(this.back_str));
    	Image im = Image_Util.iconToImage(ii);
    	Dimension dim1 = new Dimension(ii.getIconWidth(), ii.getIconHeight());
    	Dimension dim2 = new Dimension(this.back.getWidth(), this.back.getHeight());
    	Dimension dim3 = Image_Util.getOuterDimension(dim1, dim2);
    	
    	// The rescale and the reload of the filter image run only when the current background icon
    	// differs from dim3 in width or height. Paints at an unchanged size reuse the icons
    	// already set.
    	if (this.background.getIcon().getIconWidth()!=dim3.width || this.background.getIcon().getIconHeight()!=dim3.height){
    		
    		// resize to cover all the size! 
    		im= Image_Util.resizeToBig(im, dim3.width, dim3.height);
    	    this.background.setIcon(new ImageIcon(im));

    	    // The filter is scaled to the same dim3, so it covers the background exactly within
    	    // the OverlayLayout of cont.
    	    ii = new ImageIcon(getClass().getResource(this.filt_str));
        	im = Image_Util.iconToImage(ii);
        	
        	im= Image_Util.resizeToBig(im, dim3.width, dim3.height);
    	    this.filter.setIcon(new ImageIcon(im));
    	    im = null;
    	}

    	ii = null;
    	System.gc();

    }
    
    
    
    /**
     * Each paint first rebuilds the table and both graph images through refresh. Any repaint of
     * the panel, including those from the timer, therefore shows the latest slot contents.
     */
    @Override
    public void paint(Graphics g) {
        refresh();
        super.paint(g);
    }

    /**
     * Forwards to paint, so an update also goes through refresh instead of clearing the area
     * first.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /** Fonction redessinant tout : panneaux+tableaux.
     * @see refresh_dim
     * @see refresh3
     * @see refresh4
     * @see refresh_tab
     */
    public void refresh(){
		
        // Order matters. refresh3 and refresh4 both write their result into the shared imageBuffer
        // field, so each result is copied into its GPanel before the next drawing replaces it.
        // Every repaint of the panel runs this, so the rows selected in the rebuilt list are kept.
        int meas_list_sel[] = meas_list.getSelectedRows();
        refresh_tab();
        for (int i=0; i<meas_list_sel.length; i++)
            meas_list.getSelectionModel().addSelectionInterval(meas_list_sel[i], meas_list_sel[i]);

		// Reads the current pa and pa1 sizes, so refresh3 draws at the on-screen size even after a
		// save button has drawn at a fixed export size.
		refresh_dim();

		refresh3();

		ColorModel cm;
        boolean isAlphaPremultiplied;
        WritableRaster raster;
        // The pixels are copied into a new BufferedImage with the same colour model and alpha
        // mode. gpa therefore keeps its own image once imageBuffer is cleared and reused by
        // refresh4.
        cm = imageBuffer.getColorModel();
        isAlphaPremultiplied = cm.isAlphaPremultiplied();
        raster = imageBuffer.copyData(null);

        gpa.imageBuffer = new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    	imageBuffer = null;
		
		refresh_dim();
		
		refresh4();
		
		cm = imageBuffer.getColorModel();
        isAlphaPremultiplied = cm.isAlphaPremultiplied();
        raster = imageBuffer.copyData(null);
		gpa1.imageBuffer = new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    	imageBuffer = null;

		// Rebuilds the intonation table from the selection restored above. It changes nothing
		// unless exactly one row is selected.
		refresh_intonation();
		
		System.gc();
	}

    /** Dessine le tableau des mesures */
	public void refresh_tab(){
		// last_mes is the slot most recently chosen by the worker, so the label shows the index of
		// the newest or in-progress measurement.
		t_lastmeslab.setText("Last measurement : "+last_mes);
        DefaultTableModel model2 = (DefaultTableModel) meas_list.getModel();
		// The row count is read once and row 0 is removed that many times, which empties the model
		// whatever its size.
		int rcnt2 = model2.getRowCount();
		for (int i=0; i<rcnt2; i++)
			model2.removeRow(0);

		// Every slot gets a row, filled or not, so the table always has mes.length rows and row j
		// stands for slot j. The button handlers rely on this when they use selected row numbers
		// as slot indices.
		for (int j=0; j<mes.length; j++){
			if (mes[j]!= null && mes[j].frequencies!= null){
				String num = ""+j;
				String freqs = Measurement.toString(mes[j].frequencies);
				String mags = Measurement.toString(mes[j].magnitudes);
				String qFactors = Measurement.toString(mes[j].q_factors);
				String depl = Double.toString(deplacement[j]);
				// keep_nb holds 0 or 1, and any value other than 1 shows as No.
				String keep = (keep_nb[j]==1) ? "Yes": "No"; 
				String title = mes[j].comment;
				model2.addRow(new Object[] { num, title, freqs,  mags, qFactors, depl, keep});
			}
			else{
				// Empty slots, and slots without frequencies such as one the worker is still
				// filling, show only their number, deplacement and keep flag.
				String num = ""+j;
				String freqs = "";
				String mags = "";
				String qFactors = "";
				String depl = Double.toString(deplacement[j]);
				String keep = (keep_nb[j]==1) ? "Yes": "No";
				String title = "";
				model2.addRow(new Object[] { num, title, freqs,  mags, qFactors, depl, keep });
			}
		}
	}

    /** Calcul des tailles de pa et pa1*/
    public void refresh_dim(){
        // Math.max keeps each size at least 1, so a hidden or not yet laid out panel still gives a
        // valid BufferedImage size; the BufferedImage constructor rejects a width or height of 0.
        pa_width=Math.max(1, this.pa.getWidth());
        pa_height=Math.max(1, this.pa.getHeight());

        pa1_width=Math.max(1, this.pa1.getWidth());
        pa1_height=Math.max(1, this.pa1.getHeight());
	}

    /** Dessin du graphique des mesures */
    public void refresh3(){
        this.imageBuffer = null;

        BufferedImage imageBuffer2 = null;
        Graphics2D imageBufferGraphics = null;

        // Curves are drawn at twice the panel size and scaled down at the end with bilinear
        // interpolation, which smooths the lines. A 400 by 200 panel gives an 800 by 400 drawing.
        int width=pa_width*2;
        int height=pa_height*2;
        
        // The result is left in the shared imageBuffer field. refresh copies it into gpa, and the
        // save button writes it to a file.
        imageBuffer = new BufferedImage(pa_width, pa_height, BufferedImage.TYPE_INT_ARGB_PRE);

        // dans un plan d'abord gros
        imageBuffer2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        imageBufferGraphics = (Graphics2D) imageBuffer2.getGraphics();

        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Fills the whole large image with the graphics object's initial colour before any curve
        // is drawn.
        imageBufferGraphics.fillRect( 0, 0, width , height);

        // n counts the curves actually drawn, not the slots, so colours follow the order of kept
        // measurements.
        int n = 0;
        for (int j=0; j<mes.length; j++){
            // Only slots marked kept that carry sync data, a non-empty magnitude curve and their
            // frequencies are drawn. Empty and released slots add no curve, nor does the slot that
            // the worker is still filling (its frequencies come last).
            if (!(mes[j]== null || mes[j].sync==null || mes[j].visualisation_magnitudes==null || mes[j].visualisation_magnitudes.length<=0 || mes[j].frequencies==null || keep_nb[j]==0)){
            	/** Enveloppe en magnitude du signal */
            	double Y[] = mes[j].visualisation_magnitudes.clone();
            	// The curve is normalised on a copy, so the stored visualisation_magnitudes stay
            	// unchanged for later paints.
            	org.garlefen.lib.sound.Util.normalise(Y);
            	double X[] = new double[mes[j].visualisation_magnitudes.length];
            	
            	for (int k=0; k<X.length; k++)
                    X[k] = k;
            	/** Frequences presentes dans la mesure (traits verticaux) */
                double Z[] = mes[j].frequencies.clone();
                
                // Maps each resonance frequency in Hz to an index on the curve, taking the curve
                // to span sync.f0 to sync.f1 over its length N. With f0 = 50, f1 = 1100 and N =
                // 2100, a peak at 575 Hz gives (575 - 50) * 2100 / 1050 = 1050, the middle of the
                // curve.
                for (int i=0; i<Z.length; i++)
                    Z[i] = (Z[i]-mes[j].sync.f0)*(mes[j].visualisation_magnitudes.length)/(mes[j].sync.f1-mes[j].sync.f0) ;

                double xMin = X[0];
                double xMax = X[0];
                double yMin = Y[0];
                double yMax = Y[0];

                // X holds 0 to N-1, so xMin is 0 and xMax is N-1; only the Y bounds depend on the
                // data.
                for (int i=0; i<X.length; i++){
                     if (X[i] > xMax) {
                         xMax = X[i];
                      }
                      if (Y[i] > yMax) {
                         yMax = Y[i];
                       }
                       if (X[i] < xMin) {
                           xMin = X[i];
                       }
                       if (Y[i] < yMin) {
                           yMin = Y[i];
                      }
                }

                int xEcranPrec = Integer.MIN_VALUE;
                int yEcranPrec = Integer.MIN_VALUE;

                // Scale factors from data to pixels of the large image. With width 1600 and N =
                // 2100, fX = 1600 / 2099, about 0.76 pixel per sample.
                double fX = (width) / (xMax - xMin );
                double fY = (height) / (yMax - yMin );
                imageBufferGraphics.setColor(Color.black);
                
                // Six colours cycle with the count of drawn curves, so the seventh kept
                // measurement is green again. The black set just before is always replaced, since
                // n % 6 is one of 0 to 5.
                if (n%6==0) imageBufferGraphics.setColor( Color.GREEN );
                if (n%6==1) imageBufferGraphics.setColor( Color.BLUE );
                if (n%6==2) imageBufferGraphics.setColor( Color.RED );
                if (n%6==3) imageBufferGraphics.setColor( Color.MAGENTA );
                if (n%6==4) imageBufferGraphics.setColor( Color.CYAN );
                if (n%6==5) imageBufferGraphics.setColor( Color.ORANGE );
                
                // When the curve has more samples than the image has pixel columns, one sample is
                // picked per column instead of drawing every sample.
                if (width<X.length){
                for (int xEcran=0; xEcran<=(width); xEcran++){
                        // Picks the nearest sample for this column. With width 1600 and N =
                        // 200000, xEcran = 800 gives round(800 / 1600 * 199999) = 100000. The loop
                        // includes xEcran = width, which picks the last sample.
                        int i = (int) Math.round(1D*xEcran / (width) * (X.length-1));
                        double y = Y[i];
                        
                        // Screen y grows downward, so the scaled value is subtracted from height.
                        // y is not offset by yMin, so a value of 0 sits on the bottom edge.
                        int yEcran = (int) (height-Math.round( fY * (y)));
                        
                        // Both previous coordinates start at Integer.MIN_VALUE, so the first point
                        // only sets the start and no line is drawn to it.
                        if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE)
                            imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran,yEcran);
                        
                        xEcranPrec = xEcran;
                        yEcranPrec = yEcran;
                }
                }else{
                	for (int i=0; i<X.length; i++){

                		// Every sample is drawn here at x = fX * k, so sample N-1 lands on the
                		// right edge, x = width.
                		int xEcran = (int) Math.round( fX * X[i] );
                    
                		double y = Y[i];
                    
                		int yEcran = (int) (height-Math.round( fY * (y)));
                    
                		if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE)
                			imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran,yEcran);
                    
                		xEcranPrec = xEcran;
                		yEcranPrec = yEcran;
                	}
                }

                // affichage des frequeces !
                if (Z.length>0)
                {
                         {
                             // Draws one full-height vertical line per resonance, in the curve's
                             // colour, using the same fX as the curve so the lines sit on the
                             // curve's peaks.
                             for (int fi=0; fi<Z.length; fi++){
                                 int xEcran = (int) Math.round( fX * Z[fi] );
                                 imageBufferGraphics.drawLine(xEcran,0,xEcran,height);
                             }
                         }
                 }

                X=null;
                Y=null;
                Z=null;
                n++;
            }
        }
        
        
        // Draws the large image into the panel-sized imageBuffer, scaling from width by height
        // down to pa_width by pa_height with the bilinear hint set on g2.
        Graphics2D g2 = imageBuffer.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(imageBuffer2, 0,0 ,pa_width ,pa_height, null);

        g2.dispose();
        imageBuffer2=null;
    }

      /** Dessin du graphique des phases des mesures */
    public void refresh4(){
        // Same drawing as refresh3, but it uses visualisation_phases and is sized by pa1_width and
        // pa1_height.
        this.imageBuffer = null;
    	
        BufferedImage imageBuffer2 = null;
        Graphics2D imageBufferGraphics = null;
        int width=pa1_width*2;
        int height=pa1_height*2;
        imageBuffer = new BufferedImage(pa1_width, pa1_height, BufferedImage.TYPE_INT_ARGB_PRE);

        // dans un plan d'abord gros
        imageBuffer2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		imageBufferGraphics = (Graphics2D) imageBuffer2.getGraphics();

        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        imageBufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        imageBufferGraphics.fillRect( 0, 0, width , height);

		int n = 0;
		for (int j=0; j<mes.length; j++){
			// Mirrors the slot filter in refresh3, with visualisation_phases in place of the
			// magnitude curve.
			if (!(mes[j]== null || mes[j].sync==null || mes[j].visualisation_phases==null || mes[j].visualisation_phases.length<=0 || mes[j].frequencies==null || keep_nb[j]==0)){
				/** Enveloppe en phase du signal */
				double Y[] = mes[j].visualisation_phases.clone();
				org.garlefen.lib.sound.Util.normalise(Y);
				double X[] = new double[mes[j].visualisation_phases.length];
				for (int k=0; k<X.length; k++)
					X[k] = k;
				/** Frequences presentes dans la mesure (traits verticaux) */
				double Z[] = mes[j].frequencies.clone();
				// Frequencies map to indices of the phase curve as (f - sync.f0) * N / (sync.f1 -
				// sync.f0), where N is the phase curve's length.
				for (int i=0; i<Z.length; i++)
					Z[i] = (Z[i]-mes[j].sync.f0)*(mes[j].visualisation_phases.length)/(mes[j].sync.f1-mes[j].sync.f0) ;

				// Normalisation de sortie de X/Y
				double xMin = X[0];
				double xMax = X[0];
				double yMin = Y[0];
				double yMax = Y[0];

				for (int i=0; i<X.length; i++){
					if (X[i] > xMax) 
						xMax = X[i];
					if (Y[i] > yMax)
						yMax = Y[i];
					if (X[i] < xMin)
						xMin = X[i];
					if (Y[i] < yMin)
						yMin = Y[i];
				}

				int xEcranPrec = Integer.MIN_VALUE;
				int yEcranPrec = Integer.MIN_VALUE;

				double fX = (width) / (xMax - xMin );
				double fY = (height) / (yMax - yMin );
				imageBufferGraphics.setColor(Color.black);

				if (n%6==0) imageBufferGraphics.setColor( Color.GREEN );
				if (n%6==1) imageBufferGraphics.setColor( Color.BLUE );
				if (n%6==2) imageBufferGraphics.setColor( Color.RED );
				if (n%6==3) imageBufferGraphics.setColor( Color.MAGENTA );
				if (n%6==4) imageBufferGraphics.setColor( Color.CYAN );
				if (n%6==5) imageBufferGraphics.setColor( Color.ORANGE );
                
				// Same choice as in refresh3: one sample per pixel column when samples outnumber
				// columns, otherwise every sample.
				if (width<X.length){
					for (int xEcran=0; xEcran<=(width); xEcran++){
						int i = (int) Math.round(1D*xEcran / (width) * (X.length-1));
						double y = Y[i];
						int yEcran = (int) (height-Math.round( fY * (y)));
						if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE)
							imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran,yEcran);
						xEcranPrec = xEcran;
						yEcranPrec = yEcran;
					}
				}
				else{
					for (int i=0; i<X.length; i++){
						int xEcran = (int) Math.round( fX * X[i] );
						double y = Y[i];
						int yEcran = (int) (height-Math.round( fY * (y)));
						if (xEcranPrec != Integer.MIN_VALUE && yEcranPrec != Integer.MIN_VALUE)
							imageBufferGraphics.drawLine(xEcranPrec, yEcranPrec, xEcran,yEcran);
						xEcranPrec = xEcran;
						yEcranPrec = yEcran;
					}
				}
				// affichage des frequeces !

				if (Z.length>0)
				{
					{
						for (int fi=0; fi<Z.length; fi++){
							int xEcran = (int) Math.round( fX * Z[fi] );
							imageBufferGraphics.drawLine(xEcran,0,xEcran,height);
						}
					}
				}

				X=null;
				Y=null;
				Z=null;
				n++;
			}
		}

        // The result replaces imageBuffer. refresh copies it into gpa1, and the phase save button
        // writes it.
        Graphics2D g2 = imageBuffer.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(imageBuffer2, 0,0 ,pa1_width ,pa1_height, null);

        g2.dispose();
		imageBuffer2=null;
	}

    /**
     * Fills the intonation table with the note, octave, cents and frequency of each resonance in
     * the single selected slot, using Globala.db.pref.a3 as the reference pitch.
     */
    public void refresh_intonation(){
    	int n[] = meas_list.getSelectedRows();
    	// With zero or several rows selected, the table is left as it was, not cleared.
    	if (n.length==1){
			DefaultTableModel model2 = (DefaultTableModel) intonation_table.getModel();
			int rcnt2 = model2.getRowCount();
			for (int i=0; i<rcnt2; i++)
				model2.removeRow(0);

            int j= n[0];
			// The selected row number is used directly as the slot index. An empty slot clears the
			// table and adds no rows.
			if (!(mes[j]== null || mes[j].frequencies==null)){
				for (int k=0;k<mes[j].frequencies.length ; k++){
					double freq = mes[j].frequencies[k];
					// Each frequency is passed alone in a one-element array, so cents[0] and
					// pos[0] belong to this frequency. Both calls receive the same 50D.
					double[] cents = org.garlefen.lib.sound.Frequencies.ET_frequencies_cents(Globala.db.pref.a3, new double[] {freq}, 50D);
					double[] pos = org.garlefen.lib.sound.Frequencies.ET_frequencies_int(Globala.db.pref.a3, new double[] {freq}, 50D);
					// pos_to_note returns a pair read as note then octave; the position is
					// truncated to int before the lookup.
					String note = ""+org.garlefen.lib.sound.Frequencies.pos_to_note((int)(pos[0]))[0];
					String octave = ""+org.garlefen.lib.sound.Frequencies.pos_to_note(((int)(pos[0])))[1];
					String centsText = ""+cents[0];
					String frequency= ""+Double.toString(freq);
					model2.addRow(new Object[] { note, octave, centsText,frequency});
				}
			}
    	}
	for (int i=0;i<n.length;i++){
	int j = n[i];

	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the widget tree. back stacks content (the three tabs) over cont (the background
        // labels), and the panel holds back stretched to its full size.
        back = new javax.swing.JPanel();
        content = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        pa1 = new javax.swing.JPanel();
        pa = new javax.swing.JPanel();
        t_takemeas = new javax.swing.JButton();
        t_automatic = new javax.swing.JCheckBox();
        t_keeplast = new javax.swing.JCheckBox();
        jButton3 = new javax.swing.JButton();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        t_title = new javax.swing.JTextField();
        t_lastmeslab = new javax.swing.JLabel();
        t_info = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jTextField1 = new javax.swing.JTextField();
        jButton9 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton10 = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        intonation_table = new javax.swing.JTable();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        meas_list = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        t_f1 = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        t_f0 = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        t_s = new javax.swing.JTextField();
        t_nbpeak = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        t_nb_means = new javax.swing.JTextField();
        Graph1 = new javax.swing.JPanel();
        cont = new javax.swing.JPanel();
        filter = new javax.swing.JLabel();
        background = new javax.swing.JLabel();

        setBackground(new java.awt.Color(102, 102, 102));

        back.setBackground(new java.awt.Color(255, 255, 255));
        back.setAlignmentY(0.0F);
        back.setMinimumSize(new java.awt.Dimension(0, 0));
        back.setOpaque(false);
        // Under OverlayLayout the children share one area, and Swing paints the first-added child
        // on top. content, added before cont, therefore sits over the background labels.
        back.setLayout(new OverlayLayout());

        content.setOpaque(false);

        pa1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout pa1Layout = new javax.swing.GroupLayout(pa1);
        pa1.setLayout(pa1Layout);
        pa1Layout.setHorizontalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        pa1Layout.setVerticalGroup(
            pa1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 102, Short.MAX_VALUE)
        );

        pa.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout paLayout = new javax.swing.GroupLayout(pa);
        pa.setLayout(paLayout);
        paLayout.setHorizontalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // pa starts 548 high and can grow, while pa1 above it starts at 102. The constructor later
        // replaces both layouts with ones holding gpa and gpa1.
        paLayout.setVerticalGroup(
            paLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 548, Short.MAX_VALUE)
        );

        t_takemeas.setText("Take measurement");
        t_takemeas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_takemeasActionPerformed(evt);
            }
        });

        t_automatic.setText("automatic");
        t_automatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_automaticActionPerformed(evt);
            }
        });

        // Selected by default, matching keep_last = true, so each new measurement leaves the
        // previous one drawn.
        t_keeplast.setSelected(true);
        t_keeplast.setText("keep last measurement");
        t_keeplast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_keeplastActionPerformed(evt);
            }
        });

        jButton3.setText("Reset");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton7.setText("Save image");
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        jButton8.setText("Save phase image");
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jLabel5.setText("Short title");

        t_title.setText("config 1");

        t_lastmeslab.setText("Last measurement : 0");

        t_info.setForeground(new java.awt.Color(255, 0, 0));
        t_info.setText("Infos !");

        // Lays out the Curve tab from top to bottom: title field and last-measurement label, the
        // t_info status line, the phase graph pa1 at its preferred height, the magnitude graph pa
        // taking the remaining height, and the button row.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(t_takemeas)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(t_automatic)
                        .addGap(8, 8, 8)
                        .addComponent(t_keeplast)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton7))
                    .addComponent(pa, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(400, 400, 400)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(t_lastmeslab)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel5)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(t_title, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(t_info, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pa1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(t_title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(t_lastmeslab)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(t_info)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pa1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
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
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("Import");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setText("Export");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        jTextField1.setText("0");

        jButton9.setText("Deplacement");

        jButton2.setText("Toggle keep");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton10.setText("Change title");
        jButton10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });

        // Only the Octave column of the intonation table is editable. refresh_intonation rebuilds
        // the rows, so edits are lost at the next rebuild.
        intonation_table.setModel(new javax.swing.table.DefaultTableModel(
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

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 730, Short.MAX_VALUE)
        );

        jSplitPane1.setLeftComponent(jPanel4);

        // Courier New is fixed width, so numbers of equal length line up across rows.
        meas_list.setFont(new java.awt.Font("Courier New", 0, 13)); // NOI18N
        meas_list.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Num", "Title", "Freqs","Magnitude","Q factor", "Deplacement", "Keep meas."
            }
        ) {
            // No cell of the measurement table is editable; changes go through the buttons below
            // it.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Columns cannot be dragged into another order, so column positions stay as declared.
        meas_list.getTableHeader().setReorderingAllowed(false);
        // A click or key press in the list refreshes the intonation table for the new selection.
        meas_list.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                meas_listMouseClicked(evt);
            }
        });
        meas_list.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                meas_listKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(meas_list);

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 730, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(jPanel5);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSplitPane1)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jButton4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton10)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton9)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton4)
                    .addComponent(jButton5)
                    .addComponent(jButton6)
                    .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton9)
                    .addComponent(jButton2)
                    .addComponent(jButton10))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Measurements", jPanel2);

        // These defaults (50 to 1100 Hz, 5 s, 9 peaks, mean of 2) take effect on each Take
        // measurement click, when the handler reads f0, f1, ms and nb_peak from the fields.
        t_f1.setText("1100.0");

        jLabel2.setText("End frequency (Hz)");

        jLabel1.setText("Start frequency (Hz)");

        t_f0.setText("50.0");
        t_f0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_f0ActionPerformed(evt);
            }
        });

        jLabel3.setText("Time (s)");

        t_s.setText("5");
        t_s.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_sActionPerformed(evt);
            }
        });

        t_nbpeak.setText("9");
        t_nbpeak.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_nbpeakActionPerformed(evt);
            }
        });

        jLabel4.setText("Number of peaks");

        jLabel6.setText("Mean of x meas.");

        t_nb_means.setText("2");
        t_nb_means.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                t_nb_meansActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout Graph1Layout = new javax.swing.GroupLayout(Graph1);
        Graph1.setLayout(Graph1Layout);
        Graph1Layout.setHorizontalGroup(
            Graph1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        Graph1Layout.setVerticalGroup(
            Graph1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(t_f0, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(t_s, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(t_f1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(t_nbpeak, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(t_nb_means, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(257, Short.MAX_VALUE))
                    .addComponent(Graph1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(t_f0, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(t_s, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(t_nb_means, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(t_f1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(t_nbpeak, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addGap(78, 78, 78)
                .addComponent(Graph1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(548, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Preferences", jPanel3);

        javax.swing.GroupLayout contentLayout = new javax.swing.GroupLayout(content);
        content.setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
            contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.Alignment.LEADING)
        );
        contentLayout.setVerticalGroup(
            contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );

        // content is added to back before cont, so the tabs paint above the background.
        back.add(content);

        cont.setMinimumSize(new java.awt.Dimension(0, 0));
        cont.setOpaque(false);
        cont.setPreferredSize(new java.awt.Dimension(200, 200));
        cont.setLayout(new OverlayLayout());

        filter.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filter.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/backgrounds/black.png"))); // NOI18N
        filter.setMinimumSize(new java.awt.Dimension(0, 0));
        // filter is added to cont before background, so under OverlayLayout it is painted over the
        // background image.
        cont.add(filter);

        background.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/backgrounds/black.png"))); // NOI18N
        background.setMinimumSize(new java.awt.Dimension(0, 0));
        cont.add(background);

        back.add(cont);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(back, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(back, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Starts one measurement on a new thread, or a series while automatic is set, so the event
     * thread stays free. The worker re-enables the two disabled buttons when it returns.
     */
    private void t_takemeasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_takemeasActionPerformed

    // Settings are read once, on the click. Every automatic cycle reuses them; nb_means and
    // comment are captured as finals. The time field is in seconds, so "5" gives ms = 5000.
    // They are read before the buttons are disabled, so a field that is not a number leaves them
    // enabled.
    f0=Double.parseDouble(t_f0.getText());
    f1=Double.parseDouble(t_f1.getText());
    ms=Double.parseDouble(t_s.getText())*(1000.0D);

    nb_peak=Integer.parseInt(t_nbpeak.getText());
    // nb_means is the number of takes averaged into one result. A value of 2 means the take from
    // the saturation search plus one more recording.
    final int nb_means=Integer.parseInt(t_nb_means.getText());
    final String comment = t_title.getText();
    t_info.setText(" LOADING ! PLEASE DON'T MOVE");
    // Take measurement and Reset stay disabled until the worker ends, so no second worker and no
    // reset of the slots it fills can start meanwhile.
    t_takemeas.setEnabled(false);
    jButton3.setEnabled(false);
    Thread t=new Thread() {
        public void run() {
            boolean runed = false;
            // A count below 1 ends the worker at once without recording anything.
            if (nb_means<1) {
            	t_info.setText(".");
            	jButton3.setEnabled(true);
            	t_takemeas.setEnabled(true);
            	return;
            }
            // Runs at least once. automatic is checked again after each measurement, so clearing
            // the checkbox ends a series after the measurement in progress.
            while (automatic || !runed){
                Measurement mes_means[] = new Measurement[nb_means];
                runed = true;
                
				// Chooses the slot. last keeps the previous measurement's slot, and last_mes moves
				// one step on, wrapping from 39 to 0, then past any kept slots. From last_mes = 3
				// with slot 4 kept and slot 5 free, the new slot is 5. On the first run last_mes
				// is 0, so the first result goes to slot 1.
				int last = last_mes;
				last_mes++;
				if (last_mes == keep_nb.length)
					last_mes=0;
				
				// on saute les emplacements des mesures conservees
				for (int i = 0; i < keep_nb.length && keep_nb[last_mes]!=0; i++)
				if (keep_nb[last_mes]==1){
					last_mes++;
					if (last_mes == keep_nb.length)
						last_mes=0;
				}
				// After the search, a kept slot here means all 40 slots are kept, since the loop
				// has visited each one. The worker then leaves the loop without measuring.
				if (keep_nb[last_mes]==1)
					break;
				
				// Marks the new slot kept at once so it is drawn when done. The previous slot
				// stays kept only when keep_last is set; otherwise it is cleared, hidden from the
				// graphs and free to be overwritten.
				keep_nb[last_mes] = 1;
				if (keep_last)
					keep_nb[last]=1;
				else
					keep_nb[last]=0;
				
                // act_mes fixes this cycle's slot, so later steps write to it even if last_mes
                // changes.
                int act_mes = last_mes;
                mes[act_mes]  = new Measurement();
                mes[act_mes].date_begin = org.garlefen.lib.Dates.now();
                mes[act_mes].comment = comment;
                mes[act_mes].room_temperature=20D;
                String Chirp_type = "linear";
                // The sweep runs from f0 to f1 over ms milliseconds, truncated to int, at the
                // line-out sample rate from the preferences.
                double[] chirp = org.garlefen.lib.sound.SoundGenerator.create_Chirp(f0, f1, (int)ms, Chirp_type, false, Globala.db.pref.line_out_audio_samplerate);
                // sync carries the play and record steps for this slot. The saturation settings
                // below must be set before meth1_search_saturation runs.
                mes[act_mes].sync = new RecordSynchronisationCalibrated(null, chirp, f0, f1);
                chirp = null;
				mes[act_mes].sync.saturation_search_type="smooth line";
				mes[act_mes].sync.saturation_threshold=0.95;
				mes[act_mes].sync.saturation_threshold_min=0.6;
				mes[act_mes].sync.saturation_step=0.8;
				mes[act_mes].sync.saturation_simplified_means=Globala.db.pref.nb_resonances;
               
				
				// When the saturation search fails, the worker shows an error, re-enables the
				// buttons and ends. The slot stays marked kept and holds the Measurement created
				// in this cycle.
				if (!mes[act_mes].sync.meth1_search_saturation()){
					Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
					t_info.setText(" Error !");
					jButton3.setEnabled(true);
					t_takemeas.setEnabled(true);
					return;
				}
				
				// mes_means[0] is the clone taken right after the saturation search. Each further
				// clone calls meth1_record for one more take.
				mes_means[0] =  mes[act_mes].clone();
				for (int k=1; k<mes_means.length; k++){
					mes_means[k] =  mes[act_mes].clone();
					mes_means[k].sync.meth1_record();
				}
									
				t_info.setText(" LOADING !");
				
				// For each take, measures the phase between the played buffer and the synchronised
				// recording once per period of the played signal, then spreads it back over every
				// sample.
				for (int l=0; l<mes_means.length; l++){
					double[] phase_buff = new double[mes_means[l].sync.buffer_to_play.length];
					int phase_cnt = 0;
					// The first pass counts falling zero crossings, where a sample >= 0 is
					// followed by one < 0; the second pass stores their indices. For samples 0.5,
					// -0.2, 0.3, -0.1, the crossings are at 1 and 3.
					for (int j=1; j<mes_means[l].sync.buffer_to_play.length; j ++)
						if (mes_means[l].sync.buffer_to_play[j-1]>=0 && mes_means[l].sync.buffer_to_play[j]<0)
							phase_cnt++;
					double[] phase_btplay = new double[phase_cnt];
					
					phase_cnt = 0;
					for (int j=1; j<mes_means[l].sync.buffer_to_play.length; j ++)
						if (mes_means[l].sync.buffer_to_play[j-1]>=0 && mes_means[l].sync.buffer_to_play[j]<0){
							phase_btplay[phase_cnt] = j;
							phase_cnt ++;
						}

					Globala.db.debugCSV("MeasurementSetTake buffer_to_play", mes_means[l].sync.buffer_to_play);
					Globala.db.debugCSV("MeasurementSetTake phase_btplay", phase_btplay);
					
					// Holds one phase per crossing. Index 0 and the last two entries are not
					// computed by the loop below and stay 0.
					double[] phase_bsync = new double[phase_cnt ];
					// j starts at 1 because each period is measured from the crossing before it.
					for (int j=1; j<phase_btplay.length-2; j ++){
						// -2n L'avant dernier peut avoir disparu

						double len = phase_btplay[j] - phase_btplay[j-1];
						double pos = phase_btplay[j];
						// len is the period in samples between two crossings. phase_cor holds 2 *
						// len comparisons, with k moving the fourth argument of differences from
						// pos - len to pos + len - 1, one period either side of pos.
						double phase_cor[] = new double[(int)len*2];
						for (int k=0; k< (len*2D); k++){
							phase_cor[k] = org.garlefen.lib.sound.Util.differences(mes_means[l].sync.buffer_to_play, mes_means[l].sync.buffer_synchronised,  (int)pos, (int) (pos-len+k), (int)len);
						}
						
						// After normalising, moyenne_maxima with 0.5 gives the positions used as
						// candidate shifts in phase_cor.
						org.garlefen.lib.sound.Util.normalise(phase_cor);
						double[] lst_maxs = org.garlefen.lib.sound.Util.moyenne_maxima(phase_cor, 0.5) ;

						phase_bsync[j] = -10;

						// The candidate nearest to len, the zero shift, wins, and its distance
						// from len is converted to radians. With len = 100, a maximum at 110 gives
						// 2 * pi * 10 / 100, about 0.63, and one at 90 gives about -0.63.
						double min_m = Math.abs(lst_maxs[0]-len);
						phase_bsync[j] = (2*Math.PI*(lst_maxs[0]-len)/len);
						for (int n=1; n<lst_maxs.length; n++){
							if (min_m > Math.abs(lst_maxs[n]-len)){
								min_m=Math.abs(lst_maxs[n]-len);
								phase_bsync[j] = (2*Math.PI*(lst_maxs[n]-len)/len);
							}
						}
						
						// A result of exactly -10 dumps phase_cor and its maxima to the debug
						// output.
						if (phase_bsync[j]==-10){
							Globala.db.debugIMG("MeasurementSetTake phase_cor", phase_cor, lst_maxs);
							Globala.db.debug("error ?");
						}
					}
					Globala.db.debugIMG("MeasurementSetTake phase_bsync", phase_bsync) ;
					Globala.db.debugCSV("MeasurementSetTake phase_bsync", phase_bsync) ;
					// Finds a common offset. k runs from 0 to 179 and adds k * pi / 90, steps of 2
					// degrees over a full turn; the k with the smallest mean of |(phase + offset)
					// % 2pi| is kept. If every phase is -0.5, k = 14 adds 0.489 for a mean of
					// 0.011, beating k = 15 at 0.024. Java's % keeps the sign of the dividend,
					// hence the abs.
					int better_angle=0;
					double better_mean= Double.MAX_VALUE;
					for (int k=0; k<90*2; k++){
						double mean=0;
						for (int j=0; j<phase_bsync.length; j ++)
								mean+= Math.abs((phase_bsync[j]+k*Math.PI/90)%(Math.PI*2));
						mean /=phase_bsync.length;
						if (mean<  better_mean){
							better_angle = k;
							better_mean = mean;
						}
					}
					// Applies the chosen offset to every phase with the same remainder, so each
					// result has a magnitude below 2pi.
					for (int j=0; j<phase_bsync.length; j ++){
						phase_bsync[j] = ((phase_bsync[j]+better_angle*Math.PI/90)%(Math.PI*2));
					}
					
					// reprojection !
					double phase_resync[] = new double[mes_means[l].sync.buffer_to_play.length];
					// Linearly interpolates between the phases of successive crossings, giving one
					// value per sample of buffer_to_play. Samples before the first crossing blend
					// from phase_bsync[0].
					int phase_btplay_cnt = 0;
					int pos_d = 0;
					int pos_f = (int)phase_btplay[phase_btplay_cnt];
					int pos_l = pos_f - pos_d;

					// Trace with crossings at 100, 200 and 300: samples 0 to 100 go from
					// phase_bsync[0] to phase_bsync[1], and k = 50 gives their mean. Samples 100
					// to 200 go from [1] to [2]. At k = 200 the count reaches length - 1 and the
					// loop stops, so later samples stay 0.
					for (int k=0; k<phase_resync.length; k++){
						double coeff = 1D*(k-pos_d)/pos_l;
						phase_resync[k] = coeff*phase_bsync[phase_btplay_cnt+1]+(1D-coeff)*phase_bsync[phase_btplay_cnt];
						if (k == pos_f){
							phase_btplay_cnt++;
							pos_d = pos_f;
							if (phase_btplay_cnt >=phase_btplay.length-1)
								break;
							pos_f = (int)phase_btplay[phase_btplay_cnt];
							pos_l = pos_f - pos_d;
						}
					}

					Globala.db.debugIMG("MeasurementSetTake phase_resync", phase_resync);
					
					// Each take keeps its own phase curve until the curves are averaged below.
					mes_means[l].visualisation_phases = phase_resync;
				}

				// moyenne des phases des mesures
                mes[act_mes].visualisation_phases = new double[mes_means[0].visualisation_phases.length];
                // Averages the takes sample by sample over the length of the first take's curve,
                // so every take must have at least that many samples.
                for (int k=0; k<mes_means[0].visualisation_phases.length; k++){
                	double mean = 0D;
                	for (int l=0; l<mes_means.length; l++){
                		mean+=mes_means[l].visualisation_phases[k];
                	}
                	
                	mes[act_mes].visualisation_phases[k]=mean/mes_means.length;
                }
                
                // calc enveloppe et remplir mes[act_mes].sync.buffer_pp_envelope
                
                for (int l=0; l<mes_means.length; l++){
                    // Each take computes its own peak envelope. Their sample-by-sample mean, sized
                    // by take 0, becomes the slot's buffer_pp_envelope.
                    mes_means[l].sync.calc_pp_envelope();
                }
                
                mes[act_mes].sync.buffer_pp_envelope = new double[mes_means[0].sync.buffer_pp_envelope.length];
                for (int k=0; k<mes_means[0].sync.buffer_pp_envelope.length; k++){
                	double mean = 0D;
                	for (int l=0; l<mes_means.length; l++){
                		mean+=mes_means[l].sync.buffer_pp_envelope[k];
                	}
                	
                	mes[act_mes].sync.buffer_pp_envelope[k]=mean/mes_means.length;
                }

                /** Enveloppe en magnitude du signal */
                double[] envel = mes[act_mes].sync.buffer_pp_envelope.clone();
                // Analyses a normalised copy. The slot's buffer_pp_envelope keeps its raw values,
                // which are read later for the magnitudes.
                org.garlefen.lib.sound.Util.normalise(envel);
                
                Globala.db.debugIMG("MeasurementSetTake envel", mes[act_mes].sync.buffer_pp_envelope);
                
                int multB = 40;
                
            	// envelB is the envelope passed through Util.means with a count of nb_resonances *
            	// multB. The peak search and the Q factors work on envelB.
            	double[] envelB = org.garlefen.lib.sound.Util.means(envel, Globala.db.pref.nb_resonances*multB);
            	
            	double max_cor=0;
            	int max_i=0;
            	
            	// ev_step is the share of envelB per expected resonance and sets the width of the
            	// model peak. With 400 values in envelB and nb_resonances = 10, ev_step is 40.
            	int ev_step = envelB.length/Globala.db.pref.nb_resonances;
            	double bb[]= new double[ev_step*2];
           	
            	// forme triangulaire d'un pic
            	double[] peak_shape;
           	 // The triangle always has odd length, so it has a single centre sample: ev_step 40
           	 // gives 41, and ev_step 41 stays 41.
           	 if (ev_step%2==0)
           		 peak_shape = new double[ev_step+1];
             else
            	 peak_shape = new double[ev_step];

           	 // The triangle rises from 0 to 1 at midl and falls back to 0. For length 5, midl = 2
           	 // and the values are 0, 0.5, 1, 0.5, 0.
           	 int midl = peak_shape.length/2;
           	 for (int i=0; i<peak_shape.length; i++){
           		 if (i<=midl)
           		 peak_shape[i] = i/(1D*midl);
           		 else
           		 peak_shape[i] = 1D-1D*(i-midl)/(1D*midl);
           	 }
                Globala.db.debugIMG("MeasurementSetTake peak_shape",peak_shape, new double[]{midl});

           	 // cor_envelB[i] scores how well the triangle matches envelB from index i. Starts
           	 // where the triangle would run past the end are set to 0, and the last element is
           	 // never written, so it stays 0.
           	 double[] cor_envelB = new double[envelB.length];

            	for (int i=0; i< envelB.length-1; i++){
            		if (i>(envelB.length-peak_shape.length)){
            			cor_envelB[i]= 0;
            		}
            		else
            			cor_envelB[i]= org.garlefen.lib.sound.Util.Correlation(envelB, peak_shape, i, 0, peak_shape.length-1);
            	}
            	
            	// maxs holds the start indices in envelB of the best-matching windows; each peak's
            	// centre lies midl further on.
            	double[] maxs = org.garlefen.lib.sound.Util.moyenne_maxima(cor_envelB, 0.5);
                Globala.db.debugIMG("MeasurementSetTake cor_envelB", cor_envelB, maxs);

            	double maxs_i[]=new double[maxs.length];

            	// Moves each window start to the peak centre, then rescales from envelB to envel
            	// indices. maxs = 100, midl = 20, an envel of 200000 and a cor_envelB of 400 give
            	// (100 + 20) * 200000 / 400 = 60000.
            	for (int i=0; i<maxs_i.length; i++){
            		maxs_i[i] = 1D*(maxs[i]+midl)*envel.length/(cor_envelB.length);
            	}

                /** Mise au minimum de la fin de l'enveloppe */
				int dist = envel.length/100;
				
				// Sets the last 1% of the envelope to the minimum of everything before it. With
				// 200000 samples, dist is 2000, and samples 198000 to 199999 take the minimum of
				// the first 198000.
				double envel_min = envel[0];
				for (int i=0; i<envel.length-dist; i++){
					if (envel_min > envel[i])
						envel_min= envel[i];
				}
				for (int i=envel.length-dist; i<envel.length; i++){
					envel[i] = envel_min;
				}

                // The displayed curve is copied before meth1_saturation_fix_enveloppe runs. The
                // magnitudes below are read from buffer_pp_envelope after that call.
                mes[act_mes].visualisation_magnitudes = envel.clone();
                mes[act_mes].visualisation_f0 = f0;
                mes[act_mes].visualisation_f1 = f1;
                // The averaged phases go through SmoothingCubicSpline with the magnitude curve's
                // length, and the result replaces visualisation_phases.
                mes[act_mes].visualisation_phases = org.garlefen.lib.sound.Util.SmoothingCubicSpline(mes[act_mes].visualisation_phases, 1D, mes[act_mes].visualisation_magnitudes.length);

                Globala.db.debugIMG("MeasurementSetTake envela_max", envel, maxs_i);
                
                mes[act_mes].sync.meth1_saturation_fix_enveloppe();

                Globala.db.debugIMG("MeasurementSetTake result1", mes[act_mes].sync.buffer_pp_envelope, maxs_i);

				/** Calcul des factors qualites */
				mes[act_mes].q_factors = new double[maxs.length];
                // Computes one Q factor per found peak from the envelB window that starts at the
                // peak's rounded position and is as long as the triangle.
                for (int i=0; i<maxs.length; i++){
					int fi = (int) Math.round(maxs[i]);

					double[] envBB = new double[peak_shape.length];

                    // envBB reads envelB from fi to fi + peak_shape.length - 1, which requires
                    // that window to lie inside envelB.
                    for (int j=0; j<envBB.length; j++)
	                	envBB[j] = envelB[j+fi];

	                org.garlefen.lib.sound.Util.normalise(envBB);
	                Globala.db.debugIMG("MeasurementSetTake envBB[i]", envBB, new double[]{midl});

	                // recherche par raffinement successif du coefficient de forme le plus proche
	                double cmin = Integer.MAX_VALUE;
	                // cmin starts huge, so the first candidate of the first pass always becomes
	                // the current best.
	                double comin = 0D;
	                
	                // coco, the steepness tried for a coefficient, runs from ccmin = 0.25 at coeff
	                // 0 to ccmax = 16 at coeff 1, following coeff to the fourth power. coeff 0.5
	                // gives 0.0625 * 15.75 + 0.25, about 1.23.
	                double ccmin = 1D/4D;
	                double ccmax = 16D;
	                
	                double coeff_step_min = 0.0000000001D;
	                double coeff_start=0D;
	                double coeff_end=1D;
	                // Refines in passes. The first pass tries coeff 0, 0.1, up to 1; each later
	                // pass searches the best value plus or minus the previous step with a step ten
	                // times finer, until the step reaches 1e-10. A best of 0.3 leads to 0.2 to 0.4
	                // in steps of 0.01.
	                for (double coeff_step = 0.1D; coeff_step > coeff_step_min; coeff_step/= 10D){
	                	for (double coeff = coeff_start; coeff<=coeff_end; coeff+=coeff_step){
	                		double coco = (Math.pow(coeff,4D)*(ccmax-ccmin)+ccmin)  ;
	                		
	                	    double[] peak_shape2 = peak_shape.clone();
			
	                	    for (int j=0; j<peak_shape2.length; j++){
	                	    	// Equals max(0, 1 - coco * (1 - p)). The apex stays 1 and the
	                	    	// sides get steeper as coco grows: a side value p = 0.5 becomes
	                	    	// 0.875 with coco 0.25 and 0 with coco 16.
	                	    	peak_shape2[j] = Math.max(0, peak_shape2[j]* coco - coco+1D);
	                	    }
	                
	                	    // The candidate with the smallest differences score against envBB is
	                	    // kept as comin.
	                	    double c = org.garlefen.lib.sound.Util.differences(envBB, peak_shape2, 0, 0 , peak_shape2.length-1);
				
	                	    if (c<cmin){
	                	    	cmin = c;
	                	    	comin = coeff;
	                	    }
	                	    peak_shape2=null;
	                	}
	                	coeff_start = comin - coeff_step;
	                	coeff_end = comin + coeff_step;
	                }
	                // The stored Q factor is 1 minus the best coefficient, so a best coeff of 0.2
	                // is saved as 0.8.
	                comin = 1D-comin;
	                Globala.db.debug("q_factor["+i+"]\t"+comin+"\t"+cmin);
	                mes[act_mes].q_factors[i]=comin;
	                envBB = null;
                }

                // frequencies is assigned only after the Q factors. refresh3, refresh4 and
                // refresh_tab all test it, so a slot shows its results only once this array
                // exists.
                mes[act_mes].frequencies = new double[maxs_i.length];
                mes[act_mes].magnitudes = new double[maxs_i.length];
                for (int i=0; i<maxs_i.length; i ++){
                    // Converts the peak's sample index to seconds by dividing by the output sample
                    // rate, then Chirp_frequencie gives the sweep frequency at that time. At 48000
                    // Hz, index 60000 is 1.25 s into the sweep.
                    mes[act_mes].frequencies[i] = org.garlefen.lib.sound.SoundGenerator.Chirp_frequencie(1D*maxs_i[i]/Globala.db.pref.line_out_audio_samplerate, f0, f1, ms/1000D, Chirp_type, false);

                    // The magnitude is the largest buffer_pp_envelope value among the 11 samples
                    // from round(maxs_i) - 5 to + 5. Because the search starts from 0, a window of
                    // only negative values gives 0.
                    mes[act_mes].magnitudes[i] = 0D;
                    for (int j = ((int)Math.round( maxs_i[i]))-5; j<=Math.round( maxs_i[i])+5L; j++)
                        if (mes[act_mes].sync.buffer_pp_envelope[j]>mes[act_mes].magnitudes[i]){
                        	mes[act_mes].magnitudes[i]=mes[act_mes].sync.buffer_pp_envelope[j];
                        }

                    Globala.db.debug(i+" "+maxs_i[i]+" "+org.garlefen.lib.sound.SoundGenerator.Chirp_frequencie(1D*maxs_i[i]/Globala.db.pref.line_out_audio_samplerate, f0, f1, ms/1000D, Chirp_type, false)+" "+mes[act_mes].magnitudes[i]);

                }
                
                double saturation[]= null;
                if (mes[act_mes].sync.saturation_smooth_changes!=null)
                		saturation = mes[act_mes].sync.saturation_smooth_changes.clone();
                else{
                	saturation = new double[mes[act_mes].sync.buffer_synchronised.length];
                	for (int i=0; i<saturation.length; i++)
                		saturation[i] = 1D;
                }

				// Erases the intermediate buffers of the calculation. The sync buffers themselves
				// are kept only when measurements_save_sync_buffer is set in the preferences.
				mes[act_mes].sync.meth1_erase_calc_steps();
               
			   if (!(Globala.db.pref.measurements_save_sync_buffer))
                               mes[act_mes].sync.meth1_erase_buffers();

				envel=null;
				envelB=null;
				cor_envelB=null;
				bb=null;
				maxs=null;
				maxs_i=null;
				
				System.gc();
				System.runFinalization();
                
			// Signals the timer, which repaints on its next tick once the slot is complete.
			to_refresh=true;
			t_info.setText(".");
            }
            // Also reached by the break of a full ring, which records nothing.
            t_info.setText(".");
            jButton3.setEnabled(true);
            t_takemeas.setEnabled(true);
        }
    };
    // The click handler returns right after starting the thread; results arrive through the shared
    // arrays and to_refresh.
    t.start();

}//GEN-LAST:event_t_takemeasActionPerformed

    private void t_automaticActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_automaticActionPerformed
        // The worker reads this at the end of each cycle, so ticking it during a single
        // measurement turns that run into a series.
        automatic=t_automatic.isSelected();

}//GEN-LAST:event_t_automaticActionPerformed

    private void t_keeplastActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_keeplastActionPerformed
        // Read when the worker picks the next slot, so it applies from the next measurement on.
        keep_last=t_keeplast.isSelected();

}//GEN-LAST:event_t_keeplastActionPerformed

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // Creates fresh empty slot and keep arrays and makes slot 0 the last position; deplacement
        // keeps its values. The button is disabled while a measurement runs.
        mes=new Measurement[nb_mes];
        keep_nb=new int[nb_mes];
        last_mes=0;
        to_refresh=true;

}//GEN-LAST:event_jButton3ActionPerformed

    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton7ActionPerformed
        // Saves the magnitude graph; the chooser offers only the PNG filter.
        JFileChooser fC = new JFileChooser();
            fC.addChoosableFileFilter(new FileFilterPNG());
            fC.setAcceptAllFileFilterUsed(false);
            if (fC.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file =fC.getSelectedFile();

                // Appends .png when the chosen path does not end in exactly .png, case included:
                // plot becomes plot.png, and plot.PNG becomes plot.PNG.png.
                if(!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).contentEquals(".png"))) {
                  file = new File(fC.getSelectedFile().getAbsolutePath() + ".png");
                }
                
                new BufferedImage(pa.getWidth(), pa.getHeight(), BufferedImage.TYPE_INT_ARGB);
                                
                // Redraws the graph at 1900 by 768 for the file, from a 3800 by 1536 drawing.
                this.pa_width=1900;
                this.pa_height=768;
                
                refresh3();
                
                try {
                    ImageIO.write(this.imageBuffer, "png", file );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Restores the on-screen size and redraws. A write error is only printed, and the
                // sizes are restored either way.
                refresh_dim();
                refresh3();
            }
    }//GEN-LAST:event_jButton7ActionPerformed

    /**
     * Same steps as the magnitude save, using refresh4 and pa1's sizes for the phase graph.
     */
    private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton8ActionPerformed
        JFileChooser fC = new JFileChooser();
            fC.addChoosableFileFilter(new FileFilterPNG());
            fC.setAcceptAllFileFilterUsed(false);
            if (fC.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file =fC.getSelectedFile();

                if(!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).contentEquals(".png"))) {
                  file = new File(fC.getSelectedFile().getAbsolutePath() + ".png");
                }

                new BufferedImage(pa.getWidth(), pa.getHeight(), BufferedImage.TYPE_INT_ARGB);
                this.pa1_width=1900;
                this.pa1_height=768;
               
                refresh4();

                try {
                    ImageIO.write(this.imageBuffer, "png", file );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                refresh_dim();
                refresh4();
            }
    }//GEN-LAST:event_jButton8ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
    	// Clears each selected slot to an empty Measurement, not kept, with deplacement 0. Row
    	// numbers are slot numbers.
    	int n[] = meas_list.getSelectedRows();
        for (int i=0;i<n.length;i++){
            int j = n[i];
            // The slot that a running worker fills (last_mes) is left to it.
            if (j==last_mes && !t_takemeas.isEnabled())
                continue;
            mes[j]=new Measurement();
            keep_nb[j]=0;
            deplacement[j]=0D;
        }
        refresh();
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        // Imports into the selected slots, opening one chooser per selected row.
        int n[] = meas_list.getSelectedRows();
        for (int i=0;i<n.length;i++){
            int j = n[i];

            JFileChooser fC = new JFileChooser();
                fC.addChoosableFileFilter(new FileFilterOBAM());
                fC.setMultiSelectionEnabled(true);
                fC.setAcceptAllFileFilterUsed(false);
                if (fC.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    // One file replaces slot j. Several files fill consecutive slots from j,
                    // wrapping past 39, and each is marked kept; three files chosen from row 38 go
                    // to slots 38, 39 and 0.
                    if (fC.getSelectedFiles().length==1)
                        mes[j]= Measurement.load(fC.getSelectedFile().getAbsolutePath());
                    else
                        for (int k=0; k<fC.getSelectedFiles().length; k++){
                            mes[(j+k)%nb_mes]=Measurement.load(fC.getSelectedFiles()[k].getAbsolutePath());
                            keep_nb[(j+k)%nb_mes]=1;
                        }
                }
                // Slot j is marked kept after the dialog closes, whatever its result.
                keep_nb[j]=1;
        }
        refresh();

    }//GEN-LAST:event_jButton5ActionPerformed

    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        int n[] = meas_list.getSelectedRows();
        for (int i=0;i<n.length;i++){
            int j = n[i];
            // Exports only slots with a creation date and frequencies; other slots are skipped
            // without a dialog.
            if (!(mes[j]== null || mes[j].creation_date==null || mes[j].frequencies==null)){
                    JFileChooser fC = new JFileChooser();
                    fC.addChoosableFileFilter(new FileFilterOBAM());
                    fC.setAcceptAllFileFilterUsed(false);

                    // Suggests a file name built from the slot title.
                    fC.setSelectedFile(new File(mes[j].comment+".obam"));
                    if (fC.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                        String filename = fC.getSelectedFile().getAbsolutePath();

                        // Appends .obam when the path does not end in exactly .obam.
                        if(!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 5).contentEquals(".obam"))) {
                          filename = fC.getSelectedFile().getAbsolutePath() + ".obam";
                        }

                        File f = new File (filename);
                        if (f.exists() && !f.isDirectory()){
                            int overwrite = JOptionPane.showConfirmDialog(null,"Overwrite existing file ?", "Overwrite", JOptionPane.YES_NO_OPTION);
                            // Any answer other than Yes (0) leaves the handler at once, so the
                            // remaining selected slots are not exported and the table is not
                            // refreshed.
                            if (overwrite != 0)
                                return;
                        }

                        mes[j].save(filename, false);
                    }
                }

        }
        refresh();
}//GEN-LAST:event_jButton6ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Flips keep for each selected slot. Kept slots are drawn and skipped by the worker when
        // it looks for a slot; unkept slots are hidden and can be overwritten.
        int n[] = meas_list.getSelectedRows();
        for (int i=0;i<n.length;i++){
            int j = n[i];
            if (keep_nb[j]==0)
                keep_nb[j]=1;
            else
                keep_nb[j]=0;
        }
        refresh();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton10ActionPerformed
        int n[] = meas_list.getSelectedRows();
        for (int i=0;i<n.length;i++){
            int j = n[i];
            // Sets the title from the Short title field on finished slots only; empty or
            // unfinished slots keep theirs.
            if (!(mes[j]== null || mes[j].creation_date==null || mes[j].frequencies==null))
                mes[j].comment=t_title.getText();
        }
        refresh();
    }//GEN-LAST:event_jButton10ActionPerformed

    private void meas_listMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_meas_listMouseClicked
        // Runs on each click, but changes the intonation table only when exactly one row is
        // selected.
        refresh_intonation();
    }//GEN-LAST:event_meas_listMouseClicked

    private void meas_listKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_meas_listKeyPressed
        refresh_intonation();
    }//GEN-LAST:event_meas_listKeyPressed

    private void t_f0ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_f0ActionPerformed
    }//GEN-LAST:event_t_f0ActionPerformed

    private void t_sActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_sActionPerformed
    }//GEN-LAST:event_t_sActionPerformed

    private void t_nbpeakActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_nbpeakActionPerformed
    }//GEN-LAST:event_t_nbpeakActionPerformed

    private void t_nb_meansActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_t_nb_meansActionPerformed
    }//GEN-LAST:event_t_nb_meansActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel Graph1;
    /**
     * Root container that stacks content over cont.
     */
    private javax.swing.JPanel back;
    private javax.swing.JLabel background;
    private javax.swing.JPanel cont;
    private javax.swing.JPanel content;
    private javax.swing.JLabel filter;
    private javax.swing.JTable intonation_table;
    private javax.swing.JButton jButton10;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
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
     * Holds one row per slot, row j for mes[j]; the handlers use its selected row numbers as slot
     * indices.
     */
    private javax.swing.JTable meas_list;
    /**
     * Holds gpa, which shows the magnitude curves from refresh3.
     */
    private javax.swing.JPanel pa;
    /**
     * Holds gpa1, which shows the phase curves from refresh4.
     */
    private javax.swing.JPanel pa1;
    private javax.swing.JCheckBox t_automatic;
    private javax.swing.JTextField t_f0;
    private javax.swing.JTextField t_f1;
    /**
     * Red status line where the worker writes its loading and error messages or a single dot.
     */
    private javax.swing.JLabel t_info;
    private javax.swing.JCheckBox t_keeplast;
    private javax.swing.JLabel t_lastmeslab;
    private javax.swing.JTextField t_nb_means;
    private javax.swing.JTextField t_nbpeak;
    private javax.swing.JTextField t_s;
    private javax.swing.JButton t_takemeas;
    private javax.swing.JTextField t_title;
    // End of variables declaration//GEN-END:variables

}
