/*
 * Keeps a session of up to 400 acoustic sweep measurements, records new ones on a worker thread,
 * and shows them as magnitude and phase charts plus tables of detected resonance peaks. The Swing
 * panels are transient, so init() rebuilds them after construction and after load(). Settings pass
 * between the text fields and the fields through load_settings() and save_settings(). A
 * measurement thread writes into mes and keep_nb and then sets to_refresh. A 300 ms Swing timer
 * sees that flag and redraws tables and charts on the event thread. A session is saved and loaded
 * as a whole object, gzipped or plain.
 */
package org.garlefen.analysis.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.util.FastMath;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.MeasurementHead;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.Frequencies;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;

/**
 * Serialized as one object by save(). Every Swing field is transient and is rebuilt by init().
 */
public class Quick_Measurement implements Serializable {
	/**
	 * Read back from a session file, and must match the value the file was written with, or
	 * deserialization fails.
	 */
	private static final long serialVersionUID = 0L;

	/*********************************************************************
	 * Global Variables
	 * @see org.garlefen.lib.Utils.generate_ID
	 *                    */
	public String ID = ""; /* Unique ID associated to this parameters set */
	public Date creation_date; /* Creation date, use Dates.now() */

	/*********************************************************************
	 * Variables specific to the measurement set
	 *                    */
	public int selected;

	/**
	 * Transient, so it is not written to session files and comes back null after load().
	 */
	public transient BufferedImage imageBuffer = null;
	/**
	 * Set by B_calibrate and B_importCAL, and written out by B_exportCAL. It may be the same
	 * object as one of the mes entries.
	 */
	public Measurement calibration = null;

	/**
	 * Holds one slot per row of the measurements table, so a slot index is also a table row index.
	 * Empty slots stay null until a take, a delete or an import fills them.
	 */
	public Measurement[] mes; /* All measurements */
	/**
	 * A value of 1 means the slot is drawn in both charts and is skipped when a new take looks for
	 * a slot. A value of 0 means hidden and free to be overwritten.
	 */
	public int[] keep_nb; /* Measurements to keep on display (or to hide) */
	public double[] deplacement; /* Display shift of each measurement */
	/**
	 * Index of the newest take. The next take starts looking one slot after it, wrapping from 399
	 * back to 0.
	 */
	public int last_mes; /* Position of last measurement done */
	/**
	 * Written by the measurement thread and read by the timer on the event thread, which is how a
	 * finished take reaches the screen.
	 */
	public boolean to_refresh = false; /* Need to update/refresh the screen ? (with timer) */
	public transient Timer timer; /* Timer to refresh the screen (for refresh in thread) */

	/**
	 * Sets the length of mes, keep_nb and deplacement. Import wraps slot indices modulo this
	 * value.
	 */
	public final int nb_mes = 400; // Maximum number of measurement
	public boolean automatic = false; // Automatic measurement without stop
	public boolean keep_last = true; // Keep last measurements in a automatic measurement
	/**
	 * f0, f1, ms, nb_peak and nb_means are mirrored in the text fields of QM_E. They are only
	 * current after save_settings() has parsed those fields.
	 */
	public double f0 = 10; /* low frequency */
	public double f1 = 1400; /* high frequency */
	public double ms = 6000; /* milliseconds */
	public int nb_peak = 8; /* numbers of points to find in vibration */
	public int nb_means = 1; /* numbers of measurement to means */
	public boolean measuring = false; /* one measurement is in work */
	/**
	 * Read by set_plot_color. B_change_background cycles it through 0 to 3.
	 */
	public int visualisation_background = 0; // 0=light grey, 1=grey, 2=black, 3=white

	public boolean x_log = false; // X frequency in log scale (abscissa)
	public boolean y_log = false; // Y magnitude in log scale

	/**
	 * Rebuilt by every call to init(). After deserialization they are null until init() runs.
	 */
	public transient Quick_Measurement_C_magnitude QM_C;
	public transient Quick_Measurement_E QM_E;
	public transient Quick_Measurement_N QM_N;
	public transient Quick_Measurement_W QM_W;
	public transient Quick_Measurement_Wizz0 QM_Wizz0;

	/**
	 * These are aliases to tables owned by QM_W and QM_E. refresh() keeps their row selections
	 * across a rebuild.
	 */
	public transient JTable measurements_table;
	public transient JTable intonation_table;
	public transient JTable details_table;

	/**
	 * These are aliases to containers inside QM_C. refresh_graph empties them and adds a new chart
	 * panel to each.
	 */
	public transient JPanel graph_magnitude;
	public transient JPanel graph_phase;

	/**********************************************************************
	 * constructor
	 *                    */
	public Quick_Measurement() {
		// The arrays must exist before init(), because the table renderer it installs reads
		// keep_nb. load_settings() must come after init(), because it writes into panels that
		// init() creates.
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		mes = new Measurement[nb_mes];
		keep_nb = new int[nb_mes];
		deplacement = new double[nb_mes];
		last_mes = 0;
		init();
		load_settings();
	}

	/**********************************************************************
	 * init display
	 *                    */
	public void init() {
		// Creating the panels again gives a deserialized session fresh Swing components in place
		// of its null transient fields.
		QM_C = new Quick_Measurement_C_magnitude();
		graph_magnitude = QM_C.magnitude;
		graph_phase = QM_C.phase;

		QM_E = new Quick_Measurement_E();

		QM_N = new Quick_Measurement_N();

		QM_W = new Quick_Measurement_W();
		measurements_table = QM_W.measurements_table;
		// Shades every unselected row whose slot is kept (keep_nb 1) and paints all other
		// unselected rows white. Selected rows keep the default selection colours.
		measurements_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (!isSelected) {
					c.setBackground(keep_nb[row] == 1 ? Color.decode("#EEEEEE") : Color.WHITE);
				}
				return c;
			}
		});

		intonation_table = QM_E.intonation_table;
		details_table = QM_E.details_table;

		// Each init() starts a new timer with its own listener, so a session restored by load()
		// refreshes too.
		timer = new Timer(300, taskPerformer());
		timer.start();

	}

	/**********************************************************************
	 * refresh display: a listener made by each init, so also for an object restored by load
	 *                    */
	ActionListener taskPerformer() { return new ActionListener() {
		// Runs on the event thread every 300 ms. It does nothing unless a measurement or another
		// caller has set to_refresh.
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == timer) {
				if (to_refresh) {
					refresh();
					// The flag is cleared only after the redraw, so one set of the flag gives
					// exactly one refresh.
					to_refresh = false;
				}
			}
		}
	}; }

	/**********************************************************************
	 * refresh display
	 *                    */
	public void refresh() {
		// Parses the text fields first, so a value that does not parse as a number throws here
		// before anything is redrawn.
		save_settings();
		// Selections are copied before refresh_tab removes every row, because removing the rows
		// clears them.
		int[] measurements_table_sel = measurements_table.getSelectedRows();
		int[] intonation_table_sel = intonation_table.getSelectedRows();
		int[] details_table_sel = details_table.getSelectedRows();
		refresh_tab();
		refresh_graph();
		// reselect previous selection...
		for (int i = 0; i < measurements_table_sel.length; i++) {
			measurements_table.getSelectionModel().addSelectionInterval(measurements_table_sel[i], measurements_table_sel[i]);
		}
		for (int i = 0; i < intonation_table_sel.length; i++) {
			intonation_table.getSelectionModel().addSelectionInterval(intonation_table_sel[i], intonation_table_sel[i]);
		}
		for (int i = 0; i < details_table_sel.length; i++) {
			details_table.getSelectionModel().addSelectionInterval(details_table_sel[i], details_table_sel[i]);
		}
	}

	/**********************************************************************
	 * refresh graph display
	 *                    */
	public void refresh_graph() {
		// Removes the old chart panels before the two new ones are added.
		graph_magnitude.removeAll();
		graph_phase.removeAll();
		System.gc();

		refresh_graph_phase();
		refresh_graph_magnitude();

		// Hiding and showing both containers makes Swing lay out and repaint the new chart panels.
		graph_magnitude.setVisible(false);
		graph_phase.setVisible(false);
		graph_magnitude.setVisible(true);
		graph_phase.setVisible(true);

	}

	/**********************************************************************
	 * set graph plot color
	 * @param plot
	 *             */
	private void set_plot_color(XYPlot plot) {
		// Sets the defaults used for background 3: a white plot with light grey grid lines. Values
		// 0, 1 and 2 then override all three colours.
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		if (visualisation_background == 0) {
			plot.setBackgroundPaint(Color.LIGHT_GRAY);
			plot.setDomainGridlinePaint(Color.GRAY);
			plot.setRangeGridlinePaint(Color.GRAY);
		}
		if (visualisation_background == 1) {
			plot.setBackgroundPaint(Color.GRAY);
			plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
			plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		}
		if (visualisation_background == 2) {
			plot.setBackgroundPaint(Color.BLACK);
			plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
			plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		}
	}

	/**********************************************************************
	 * refresh graph of magnitudes
	 *                    */
	public void refresh_graph_magnitude() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int j = 0; j < mes.length; j++) {
			// Draws only slots that are kept and have magnitude data. The legend name is the slot
			// index followed by the comment, for example "5 guitar A".
			if (keep_nb[j] == 1 && mes[j] != null && mes[j].visualisation_magnitudes != null) {
				XYSeries series = new XYSeries(j + " " + mes[j].comment);
				double[] magn;
				double[] freq;
				// Reduces a series to the visualisation_points preference, but only when that
				// preference is non-zero and smaller than the data. For example, 2000 points with
				// a preference of 500 are averaged down to 500, while 300 points are drawn as they
				// are.
				if (Globala.db.pref.visualisation_points != 0 && Globala.db.pref.visualisation_points < mes[j].visualisation_magnitudes.length) {
					magn = Util.means(mes[j].visualisation_magnitudes, Globala.db.pref.visualisation_points, false);
					freq = Util.means(mes[j].visualisation_magnitudes_freq, Globala.db.pref.visualisation_points, false);
				} else {
					magn = mes[j].visualisation_magnitudes;
					freq = mes[j].visualisation_magnitudes_freq;
				}
				for (int k = 0; k < magn.length; k++) {
					series.add(freq[k], magn[k]);
				}
				dataset.addSeries(series);
			}
		}

		ValueAxis domainAxis;
		// Log axes use base 10. Any zero or negative value on a log axis cannot be placed on it.
		if (x_log == true) {
			domainAxis = new LogAxis("Hz");
			((LogAxis) domainAxis).setBase(10);
		} else {
			domainAxis = new NumberAxis("Hz");
		}

		ValueAxis rangeAxis;
		if (y_log == true) {
			rangeAxis = new LogAxis("");
			((LogAxis) rangeAxis).setBase(10);
		} else {
			rangeAxis = new NumberAxis("");
		}
		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, new XYLineAndShapeRenderer(true, false));

		JFreeChart chart = new JFreeChart(null, null, plot, true);

		// The magnitude chart takes three quarters of QM_C's current height and the phase chart
		// takes the remaining quarter. If QM_C has not been laid out yet, both sizes are 0.
		int w = QM_C.getWidth();
		int h = QM_C.getHeight() * 3 / 4;

		set_plot_color(plot);

		// The chart is built with zooming, mouse-wheel zoom and the standard popup actions turned
		// on.
		ChartPanel chartpanel = new ChartPanel(chart, w, h, 0, 0, w, h, true, true, true, true, true, false);
		chartpanel.setDomainZoomable(true);
		chartpanel.setMouseWheelEnabled(true);
		graph_magnitude.setLayout(new BorderLayout());
		graph_magnitude.add(chartpanel, BorderLayout.CENTER);
	}

	/**********************************************************************
	 * refresh graph of phase
	 *                    */
	public void refresh_graph_phase() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int j = 0; j < mes.length; j++) {
			// A slot is only drawn if it is kept and has at least one phase value.
			if (keep_nb[j] == 1 && mes[j] != null && mes[j].visualisation_phases != null && mes[j].visualisation_phases.length > 0) {
				XYSeries series = new XYSeries(j + " " + mes[j].comment);
				double[] magn;
				double[] freq;
				if (Globala.db.pref.visualisation_points != 0 && Globala.db.pref.visualisation_points < mes[j].visualisation_phases.length) {
					magn = Util.means(mes[j].visualisation_phases, Globala.db.pref.visualisation_points, false);
					// Phases are reduced like magnitudes. The frequencies come from their own
					// array, or else from the magnitude frequencies when those have the same
					// length as the phases.
					if (mes[j].visualisation_phases_freq != null) {
						freq = Util.means(mes[j].visualisation_phases_freq, Globala.db.pref.visualisation_points, false);
					} else {
						if (mes[j].visualisation_magnitudes_freq != null && (mes[j].visualisation_magnitudes_freq.length == mes[j].visualisation_phases.length)) {
							freq = Util.means(mes[j].visualisation_magnitudes_freq, Globala.db.pref.visualisation_points, false);
						} else {
							// This branch is only reached when visualisation_phases_freq is null.
							// It restores the raw phases, and the null check below then skips the
							// slot.
							magn = mes[j].visualisation_phases;
							freq = mes[j].visualisation_phases_freq;
						}
					}
				} else {
					magn = mes[j].visualisation_phases;
					freq = mes[j].visualisation_phases_freq;
				}
				if (freq == null) {/* phases with no frequencies to pair with are not drawn */
					continue;
				}
				for (int k = 0; k < magn.length; k++) {
					series.add(freq[k], magn[k]);
				}
				dataset.addSeries(series);
			}
		}

		ValueAxis domainAxis;
		if (x_log == true) {
			domainAxis = new LogAxis("Hz");
			((LogAxis) domainAxis).setBase(10);
		} else {
			domainAxis = new NumberAxis("Hz");
		}

		ValueAxis rangeAxis;
		if (y_log == true) {
			rangeAxis = new LogAxis("");
			((LogAxis) rangeAxis).setBase(10);
		} else {
			rangeAxis = new NumberAxis("");
		}
		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, new XYLineAndShapeRenderer(true, false));

		JFreeChart chart = new JFreeChart(null, null, plot, true);

		int w = QM_C.getWidth();
		int h = QM_C.getHeight() * 1 / 4;

		set_plot_color(plot);

		ChartPanel chartpanel = new ChartPanel(chart, w, h, 0, 0, w, h, true, true, true, true, true, false);
		chartpanel.setDomainZoomable(true);
		chartpanel.setMouseWheelEnabled(true);
		graph_phase.setLayout(new BorderLayout());
		graph_phase.add(chartpanel, BorderLayout.CENTER);
	}

	/**********************************************************************
	 * refresh tables display
	 *                    */
	public void refresh_tab() {
		// Rebuilds the table of the session held in Globala.mainf.QM. This is the same object only
		// when this instance is the current session.
		QM_W.t_lastmeslab4.setText("Last measurement : " + last_mes);
		DefaultTableModel model2 = (DefaultTableModel) Globala.mainf.QM.measurements_table.getModel();
		int rcnt2 = model2.getRowCount();
		// Removing row 0 once for every row empties the model, however many rows it had.
		for (int i = 0; i < rcnt2; i++) {
			model2.removeRow(0);
		}
		// Always adds 400 rows, one per slot. A comment is shown only for slots that hold
		// magnitude data, and the others get an empty second column.
		for (int j = 0; j < mes.length; j++) {
			String t1, t2;
			if (mes[j] != null && mes[j].visualisation_magnitudes != null) {
				t1 = "" + j;
				t2 = mes[j].comment;
				model2.addRow(new Object[] { t1, t2 });
			} else {
				t1 = "" + j;
				t2 = "";
				model2.addRow(new Object[] { t1, t2 });
			}
		}
	}

	// Intonation table of the selected measurement
	public void refresh_intonation() {
		int[] n = Globala.mainf.QM.measurements_table.getSelectedRows();
		// Fills the table only when exactly one row is selected. With zero or several rows
		// selected, the previous content stays.
		if (n.length == 1) {
			DefaultTableModel model2 = (DefaultTableModel) Globala.mainf.QM.intonation_table.getModel();
			int rcnt2 = model2.getRowCount();
			for (int i = 0; i < rcnt2; i++) {
				model2.removeRow(0);
			}
			int j = n[0];
			if (mes[j] != null && mes[j].frequencies != null) {//frequencies is supposed non null
				for (int k = 0; k < mes[j].frequencies.length; k++) {
					double freq = mes[j].frequencies[k];
					// When the measurement's head has a calibration, each peak frequency is first
					// corrected through that head.
					if (Globala.mainf.QM.mes[j].mh != null && Globala.mainf.QM.mes[j].mh.imp_cal != null) {
						freq = Globala.mainf.QM.mes[j].mh.correct_frequency(freq);
					}
					// Converts each frequency to cents and to an equal-tempered position, both
					// relative to the a3 reference preference. pos_to_note then gives the note
					// name and octave from the truncated position.
					double[] cents = Frequencies.ET_frequencies_cents(Globala.db.pref.a3, new double[] { freq }, 50);
					double[] pos = Frequencies.ET_frequencies_int(Globala.db.pref.a3, new double[] { freq }, 50);
					String[] note = Frequencies.pos_to_note((int) pos[0]);
					String note_name = "" + note[0];
					String octave = "" + note[1];
					String cents_text = "" + cents[0];
					String freq_text = "" + Double.toString(freq);
					model2.addRow(new Object[] { note_name, octave, cents_text, freq_text });
				}
			}
		}
		for (int i = 0; i < n.length; i++) {
		}
		// The details table follows the same single selection.
		refresh_details();
	}

	public void refresh_details() {
		int[] n = measurements_table.getSelectedRows();
		if (n.length == 1) {
			DefaultTableModel model2 = (DefaultTableModel) details_table.getModel();
			int rcnt2 = model2.getRowCount();
			for (int i = 0; i < rcnt2; i++) {
				model2.removeRow(0);
			}
			int j = n[0];
			// Each row shows one peak's frequency, magnitude and q factor from the same index. The
			// magnitudes and q_factors arrays must be at least as long as frequencies.
			if (mes[j] != null && mes[j].frequencies != null) {//frequencies is supposed non null
				for (int k = 0; k < mes[j].frequencies.length; k++) {
					String freq_text = "" + mes[j].frequencies[k];
					String mag_text = "" + mes[j].magnitudes[k];
					String q_text = "" + mes[j].q_factors[k];
					model2.addRow(new Object[] { freq_text, mag_text, q_text });
				}
			}
		}
		for (int i = 0; i < n.length; i++) {
		}
	}

	/**********************************************************************
	 * reinput settings
	 *                    */
	public void load_settings() {
		// Pushes the fields into the controls. The duration is shown in seconds, so ms 6000
		// appears as "6.0".
		QM_C.t_x_log.setSelected(x_log);
		QM_C.t_y_log.setSelected(y_log);
		QM_E.t_f0.setText(Double.toString(f0));
		QM_E.t_f1.setText(Double.toString(f1));
		QM_E.t_s.setText(Double.toString(ms / 1000));
		QM_E.t_nb_peak.setText(Integer.toString(nb_peak));
		QM_E.t_nb_means.setText(Integer.toString(nb_means));
	}

	/**********************************************************************
	 * get settings
	 *                    */
	public void save_settings() {
		// Reads the fields back the other way, so "6.0" seconds becomes ms 6000. Any text that
		// does not parse throws NumberFormatException to the caller.
		f0 = Double.parseDouble(QM_E.t_f0.getText());
		f1 = Double.parseDouble(QM_E.t_f1.getText());
		ms = Double.parseDouble(QM_E.t_s.getText()) * 1000;
		nb_peak = Integer.parseInt(QM_E.t_nb_peak.getText());
		nb_means = Integer.parseInt(QM_E.t_nb_means.getText());
	}

	/**********************************************************************
	 * save in file
	 * @param filename
	 *                 */
	public void save(String filename) {
		try {
			// Writes the object held in Globala.mainf.QM, not necessarily this one, through a gzip
			// stream. Closing the object stream also closes the gzip and file streams beneath it.
			FileOutputStream fos = new FileOutputStream(filename);
			GZIPOutputStream gz = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gz);
			oos.writeObject(Globala.mainf.QM);
			oos.flush();
			oos.close();
			Globala.db.information("QuickMeasurement saved");
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Session not saved: " + ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**********************************************************************
	 * classes a session file holds: the measurements with their heads, calibrations and syncs,
	 * their dates, lists and regressions; any other class in the file is refused
	 *                    */
	static final ObjectInputFilter SESSION_CLASSES = ObjectInputFilter.Config.createFilter(
			"org.garlefen.analysis.**;org.apache.commons.math3.stat.regression.SimpleRegression;java.util.Date;java.util.ArrayList;java.lang.*;!*");

	/**********************************************************************
	 * load from file
	 * @param filename
	 * @return the session, or null (the user told why) when the file cannot be read
	 *         */
	public static Quick_Measurement load(String filename) {
		Quick_Measurement me;
		// A new session is built first, with its panels and timer, and is then replaced by the
		// object read from the file.
		me = new Quick_Measurement();
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;

		// A path that does not exist ends with null and the error dialog below.
		if ((new File(filename)).exists()) {
			try {
				try {
					/*open file*/
					FileInputStream fichier = new FileInputStream(filename);
					GZIPInputStream gz = new GZIPInputStream(fichier);
					ois = new ObjectInputStream(gz);
					// The filter is set before readObject, so every class in the stream is checked
					// against SESSION_CLASSES. Its patterns are tried in order, and the final !*
					// rejects any class that no earlier pattern matched.
					ois.setObjectInputFilter(SESSION_CLASSES);
					me = (Quick_Measurement) ois.readObject();
					ois.close();

					Globala.db.information("Quick_Measurement loaded");
				} catch (IOException e) {
					// A file that is not gzip makes GZIPInputStream throw an IOException. The same
					// file is then read again as a plain object stream under the same filter.
					Globala.db.warning("Test non-zip database ?");
					try {
						FileInputStream fichier = new FileInputStream(filename);
						ois = new ObjectInputStream(fichier);
						ois.setObjectInputFilter(SESSION_CLASSES);
						me = (Quick_Measurement) ois.readObject();
						ois.close();
						Globala.db.information("Quick_Measurement loaded");
					} catch (IOException e2) {
						Globala.db.error("Problem with database ?");
						me = null;
					} catch (java.lang.ClassNotFoundException | ClassCastException e2) {
						Globala.db.error("Problem with database 2 ?");
						me = null;
					}
				} catch (java.lang.ClassNotFoundException | ClassCastException e) {
					Globala.db.error("Problem with database 2 ?");
					me = null;
				}
			} finally {
			}
		} else {
			me = null;
		}
		if (me == null) {
			JOptionPane.showMessageDialog(null, "Session not opened: " + filename + " is missing or not a readable session file", "Open", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Deserialization leaves the transient panels, tables and timer null. init() rebuilds
		// them, and load_settings() shows the restored settings in them.
		me.init();
		me.load_settings();
		return me;
	}

	public static void reset_Quick_Measurement() {
		int overwrite = JOptionPane.showConfirmDialog(null, "Reset quick measurement and settings ?", "Reset", JOptionPane.YES_NO_OPTION);
		if (overwrite == JOptionPane.YES_OPTION) {
			// The current session is dropped before a new one is created, so
			// create_Quick_Measurement builds a fresh object with default settings.
			Globala.mainf.QM = null;
			System.gc();
			create_Quick_Measurement();
		}
	}

	public static void create_Quick_Measurement() {
		if (Globala.mainf.QM == null) {
			Globala.mainf.QM = new Quick_Measurement();
		}

		// With advanced_informations on, the full screen is shown. Otherwise only the simple
		// wizard panel is put in the centre, and the top bar is removed.
		if (Globala.db.pref.advanced_informations == true) {
			show_Quick_Measurement();
		} else {
			Globala.mainf.QM.QM_Wizz0 = new Quick_Measurement_Wizz0();
			Globala.mainf.change_center(Globala.mainf.QM.QM_Wizz0, MainFlat.SCREEN_SIMPLE);

			Globala.mainf.change_north_top(null);
		}
	}

	public static void show_Quick_Measurement() {
		if (Globala.mainf.QM == null) {
			Globala.mainf.QM = new Quick_Measurement();
		}

		// Settings entered in the wizard are copied back into the session and shown in the fields.
		// The wizard is then discarded so the next call does not copy them again.
		if (Globala.mainf.QM.QM_Wizz0 != null) {
			Globala.mainf.QM.f0 = Globala.mainf.QM.QM_Wizz0.f0;
			Globala.mainf.QM.f1 = Globala.mainf.QM.QM_Wizz0.f1;
			Globala.mainf.QM.ms = Globala.mainf.QM.QM_Wizz0.ms;
			Globala.mainf.QM.nb_peak = Globala.mainf.QM.QM_Wizz0.nb_peak;
			Globala.mainf.QM.nb_means = Globala.mainf.QM.QM_Wizz0.nb_means;
			Globala.mainf.QM.load_settings();
			Globala.mainf.QM.QM_Wizz0 = null;
			System.gc();
		}

		// The four QM panels go to the centre, left, top and right areas, and a new measurement
		// toolbar goes to the north area.
		Globala.mainf.change_center(Globala.mainf.QM.QM_C, MainFlat.SCREEN_LEFT_RIGHT_MENU);
		Globala.mainf.change_left(Globala.mainf.QM.QM_W);
		Globala.mainf.change_north_top(Globala.mainf.QM.QM_N);
		Globala.mainf.change_right(Globala.mainf.QM.QM_E);

		Globala.mainf.change_north(new Quick_Measurement_N0_Measurement());
	}

	/**********************************************************************
	 * ============================================================================================== ============================================================================================== *
	 * Start/Stop the Measurement
	 * 
	 */

	public double[][] measurement_analyse_magnitude_phase(Measurement mes, double accuracy) {
		// The caller uses the result by index: [0] frequencies, [1] magnitudes, [2] phases.
		return mes.sync.analyse(accuracy);
	}

	public double[][] measurement_analyse_frequencies(Measurement mes) {
		// envel is the measurement's own magnitude array, not a copy. The tail overwrite further
		// down therefore changes mes.visualisation_magnitudes too.
		double[] envel = mes.visualisation_magnitudes;
		Util.normalise(envel);
		// The envelope is averaged down to nb_peak*40 points. For example, nb_peak 8 gives 320
		// points.
		int multB = 40;
		double[] envelB = Util.means(envel, nb_peak * multB);
		Util.normalise(envelB);

		double cmin;
		double comin = 0;
		double max_cor = 0;
		int max_i = 0;
		// The triangle template is half the spacing of nb_peak evenly spaced peaks. With 320
		// points and 8 peaks, ev_step is 320/8/2 = 20, and because 20 is even the shape gets 21
		// points with midl 10.
		int ev_step = envelB.length / nb_peak / 2;
		double[] bb = new double[ev_step * 2];
		double[] peak_shape;
		if (ev_step % 2 == 0) {
			peak_shape = new double[ev_step + 1];
		} else {
			peak_shape = new double[ev_step];
		}
		int midl = peak_shape.length / 2;
		// Builds a triangle that rises from 0 to 1 at midl and falls back to 0. With midl 10,
		// index 5 gives 0.5 and index 15 gives 0.5.
		for (int i = 0; i < peak_shape.length; i++) {
			if (i <= midl) {
				peak_shape[i] = (1.0 * i) / (1.0 * midl);
			} else {
				peak_shape[i] = 1 - (1.0 * (i - midl)) / (1.0 * midl);
			}
		}
		Globala.db.debugIMG("MeasurementSetTake peak_shape", peak_shape, new double[] { midl });
		double[] cor_envelB = new double[envelB.length];
		// Slides the triangle along the reduced envelope. Offsets where it would run past the end,
		// and the last index, keep a correlation of 0.
		for (int i = 0; i < (envelB.length - 1); i++) {
			if (i > (envelB.length - peak_shape.length)) {
				cor_envelB[i] = 0;
			} else {
				cor_envelB[i] = Util.Correlation(envelB, peak_shape, i, 0, peak_shape.length - 1);
			}
		}
		// Finds the maxima of the correlation with a 0.5 setting. Each maximum is the left edge of
		// a matching triangle.
		double maxs[] = Util.moyenne_maxima(cor_envelB, 0.5);
		Globala.db.debugIMG("MeasurementSetTake cor_envelB", cor_envelB, maxs);

		double maxs_i[] = new double[maxs.length];

		for (int i = 0; i < maxs_i.length; i++) {
			// Adds midl to move from the triangle's left edge to its apex, then scales to
			// full-envelope indices. For example, edge 30 with 320 reduced and 32000 full points
			// gives (30+10)*100 = 4000.
			maxs_i[i] = 1.0 * (maxs[i] + midl) * envel.length / cor_envelB.length; //maxs_i as index in envel
		}
		for (int i = 0; i < maxs_i.length; i++) {
			int fi = (int) FastMath.round(maxs_i[i]);
			// The refine window spans one triangle in full-envelope samples, 21*100 = 2100 in that
			// example. It is centred on the coarse peak, so pos is 1050.
			double[] envB = new double[peak_shape.length * envel.length / cor_envelB.length];
			int pos = envB.length / 2;
			for (int j = 0; j < envB.length; j++) {
				// Samples outside the envelope stay 0. Index 0 is also excluded, because the test
				// is strictly greater than 0.
				if ((((j + fi) - pos) > 0) && (((j + fi) - pos) < envel.length)) {
					envB[j] = envel[(j + fi) - pos];
				}
			}
			Util.normalise(envB);
			// After normalising and smoothing over a quarter of the window, the highest sample in
			// the window is taken as the true apex.
			envB = Util.smooth_means(envB, envB.length / 4);
			double lmax = 0, lval = 0;
			for (int l = 0; l < (envB.length); l++) {
				if (envB[l] > lval) {
					lval = envB[l];
					lmax = l;
				}
			}
			Globala.db.debugIMG("MeasurementSetTake envB[" + i + "]", envB, new double[] { lmax });
			// Shifts the peak by the apex's distance from the window centre. The reduced-scale
			// edge index is then recomputed for the q factor search below.
			maxs_i[i] = lmax - pos + maxs_i[i];
			maxs[i] = ((maxs_i[i] * cor_envelB.length) / envel.length) - midl;
		}

		// dist is 1% of the envelope, for example 320 of 32000. Envelopes shorter than 100 points
		// give 0, and nothing is flattened.
		int dist = (envel.length / 100); //last 1% of the envelope
		double envel_min = envel[0];
		for (int i = 0; i < envel.length - dist; i++) {
			if (envel_min > envel[i]) {
				envel_min = envel[i];
			}
		}
		// The last dist samples are replaced by the minimum of the rest, which sets the end of the
		// sweep to its lowest level.
		for (int i = envel.length - dist; i < envel.length; i++) {
			envel[i] = envel_min;
		}

		double[][] res = new double[3][maxs.length]; // frequencies, magnitudes and q_factor
		for (int i = 0; i < maxs.length; i++) {
			// Negative edge indices are raised to 0. The copy stops at the end of the reduced
			// envelope and leaves the remaining entries 0.
			int fi = (int) FastMath.max(0, FastMath.round(maxs[i]));
			double[] envBB = new double[peak_shape.length];
			for (int j = 0; j < envBB.length && (j + fi) < envelB.length; j++) {
				envBB[j] = envelB[j + fi];
			}
			Util.normalise(envBB);
			Globala.db.debugIMG("MeasurementSetTake envBB[i]", envBB, new double[] { midl });

			/* Search q_factor/blur */
			cmin = Integer.MAX_VALUE;
			comin = 0;
			// Searches a coefficient in 0 to 1 that maps through coeff^4 to a sharpness coco
			// between 0.25 and 16. The search starts with steps of 0.1, and each round narrows to
			// plus or minus one step around the best value while the step shrinks tenfold, until
			// the step reaches 1e-10.
			double ccmin = 1.0 / 4, ccmax = 16;
			double coeff_step = 0.1;
			double coeff_step_min = 0.0000000001;
			double coeff_start = 0;
			double coeff_end = 1.0;
			while (coeff_step > coeff_step_min) {
				for (double coeff = coeff_start; coeff <= coeff_end; coeff += coeff_step) {
					double coco = FastMath.pow(coeff, 4) * (ccmax - ccmin) + ccmin;
					double[] peak_shape2 = peak_shape.clone();
					for (int j = 0; j < peak_shape2.length; j++) {
						// The apex (shape 1) always stays at 1. coco 16 keeps only shape values
						// above 15/16, which gives a narrow peak. coco 0.25 lifts the base to
						// 0.75, which gives a broad peak.
						peak_shape2[j] = FastMath.max(0, peak_shape2[j] * coco - coco + 1.0); /*branch by y=0 at pic*/
					}
					double c = Util.differences(envBB, peak_shape2, 0, 0, peak_shape2.length - 1);
					if (c < cmin) {
						cmin = c;
						comin = coeff;
					}
					peak_shape2 = null;
				}

				// The next round searches only between the neighbours of the best coefficient
				// found in this round.
				coeff_start = comin - coeff_step;
				coeff_end = comin + coeff_step;
				coeff_step /= 10;
			}
			Globala.db.debug("q_factor[" + i + "]\t" + comin + "\t" + cmin);
			// The stored q factor is the coefficient in 0 to 1, not coco.
			res[2][i] = comin;
			envBB = null;
		}

		for (int i = 0; i < maxs_i.length; i++) {
			// Converts the fractional peak index into a frequency by interpolating the frequency
			// axis. An index of 4000.5 lands between the frequencies at 4000 and 4001.
			double f = Util.linear_interpolate(mes.visualisation_magnitudes_freq, maxs_i[i], mes.visualisation_magnitudes_freq.length * 1000);
			res[0][i] = f;

			res[1][i] = 0;/*magnitude*/
			// The magnitude is the largest normalised value within 5 samples each side of the
			// rounded peak, 11 samples in all, starting from 0. A peak closer than 5 samples to
			// either end reads outside the array.
			for (int j = (int) FastMath.round(maxs_i[i]) - 5; j <= FastMath.round(maxs_i[i]) + 5; j++) {
				if (mes.visualisation_magnitudes[j] > res[1][i]) {
					res[1][i] = mes.visualisation_magnitudes[j];
				}
			}

			Globala.db.debug(i + " " + maxs_i[i] + " " + res[0][i] + " " + res[1][i] + " " + res[2][i]);
		}
		return res;
	}

	public void B_take_measurement() {
		// measuring blocks a second start only while recording. It is cleared before analysis, so
		// a new take can begin while the previous one is still being analysed.
		if (measuring == false) {
			measuring = true;
			Globala.mainf.statut_text(" LOADING ! PLEASE DON'T MOVE");
			Globala.mainf.logo_start();

			save_settings();
			// The title is read here, on the calling thread, and every take made by this thread
			// uses it.
			String comment = Globala.mainf.QM.QM_W.t_title.getText();
			// The thread is stored in Globala.mainf.task. B_stop_measurement nulls that field, and
			// the checks around recording abort when they see it.
			Globala.mainf.task = new Thread() {
				public void run() {
					synchronized (this) {
						boolean runed = false;
						// A non-positive nb_means ends the thread at once and resets the status,
						// logo and measuring flag.
						if (nb_means < 1) {
							Globala.mainf.statut_text(".");
							measuring = false;
							Globala.mainf.logo_stop();
							return;
						}
						// In automatic mode the loop keeps taking measurements. Otherwise it runs
						// once.
						while (automatic || (runed == false)) {
							Measurement[] mes_means = new Measurement[nb_means];
							runed = true;
							// last keeps the previous slot so its keep flag can be set after the
							// new slot is chosen.
							int last = last_mes;
							last_mes++;
							if (last_mes == keep_nb.length) {
								last_mes = 0;
							}
							// Moves past kept slots, at most 400 times, and stops at the first
							// slot whose flag is 0. For example, with last_mes 3, slot 4 kept and
							// slot 5 free, slot 5 is used.
							for (int i = 0; i < keep_nb.length; i++) {
								if (keep_nb[last_mes] != 0) {
									if (keep_nb[last_mes] == 1) {
										last_mes++;
										if (last_mes == keep_nb.length) {
											last_mes = 0;
										}
									}
								} else {
									i = keep_nb.length;
								}
							}
							// If the search ends on a kept slot, every slot is kept, so nothing is
							// recorded and the loop ends.
							if (keep_nb[last_mes] == 1) {/* all slots kept, nothing done */
								Globala.mainf.statut_text(".");
								measuring = false;
								Globala.mainf.logo_stop();
								break;
							}
							// The new slot is marked shown so later takes skip it. The previous
							// slot stays shown only when keep_last is set.
							keep_nb[last_mes] = 1;
							if (keep_last == true) {
								keep_nb[last] = 1;
							} else {
								keep_nb[last] = 0;
							}

							int act_mes = last_mes;
							{/* Do the measurement */
								mes[act_mes] = new Measurement();
								mes[act_mes].date_begin = Dates.now();
								mes[act_mes].comment = comment;
								// The take is tied to the global head at this moment. The room
								// temperature field must hold a number, or this line throws.
								mes[act_mes].mh = Globala.db.mhead;
								mes[act_mes].room_temperature = Double.parseDouble(Globala.mainf.QM.QM_E.t_temp.getText());
								String Chirp_type = "linear";
								// Builds a linear sweep from f0 to f1 lasting ms milliseconds at
								// the output sample rate. It is then handed to a calibrated
								// record-and-synchronise object.
								double[] chirp = SoundGenerator.create_Chirp(f0, f1, (int) ms, Chirp_type, false, Globala.db.pref.line_out_audio_samplerate);
								Globala.db.debugWAV("chirp", chirp);
								mes[act_mes].sync = new RecordSynchronisationCalibrated(null, chirp, f0, f1);
								chirp = null;

								// The saturation settings must be set before recording, because
								// the record call is made right after them.
								mes[act_mes].sync.saturation_search_type = "smooth line";
								mes[act_mes].sync.saturation_threshold = 0.95;
								mes[act_mes].sync.saturation_threshold_min = 0.6;
								mes[act_mes].sync.saturation_step = 0.8;
								mes[act_mes].sync.saturation_simplified_means = nb_peak;

								if (Globala.mainf.task == null) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								// A failed recording, or a stop requested before or after it, ends
								// the thread with " Error !" shown. The slot has already been
								// filled with the unrecorded measurement.
								if (mes[act_mes].sync.meth1_record() == false) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								if (Globala.mainf.task == null) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								// Copy 0 holds the recording just made. Each further copy records
								// again through its own sync, which gives nb_means recordings in
								// total.
								mes_means[0] = mes[act_mes].clone();
								for (int k = 1; k < mes_means.length; k++) {
									mes_means[k] = mes[act_mes].clone();
									mes_means[k].sync.meth1_record();
								}

							}
							Globala.mainf.statut_text(" LOADING !");
							measuring = false;
							for (int l = 0; l < mes_means.length; l++) {
								// Each recording is analysed at 0.1 accuracy. Phases share the
								// frequency array of the magnitudes.
								double[][] spe = measurement_analyse_magnitude_phase(mes_means[l], 0.1);
								mes_means[l].visualisation_magnitudes_freq = spe[0];
								mes_means[l].visualisation_magnitudes = spe[1];
								mes_means[l].visualisation_phases = spe[2];
								mes_means[l].visualisation_phases_freq = spe[0]; //phases in freq
							}
							{/* means */
								// Averages the recordings point by point. The length and frequency
								// axis come from the first copy, so the other copies must be at
								// least that long.
								mes[act_mes].visualisation_magnitudes = new double[mes_means[0].visualisation_magnitudes.length];
								mes[act_mes].visualisation_magnitudes_freq = mes_means[0].visualisation_magnitudes_freq;
								mes[act_mes].visualisation_f0 = f0; // the sweep export_visualCSV writes
								mes[act_mes].visualisation_f1 = f1;
								for (int k = 0; k < mes_means[0].visualisation_magnitudes.length; k++) {
									double mean = 0;
									for (int l = 0; l < mes_means.length; l++) {
										mean += mes_means[l].visualisation_magnitudes[k];
									}
									mes[act_mes].visualisation_magnitudes[k] = mean / mes_means.length;
								}
								/**
								 * weight magnitudes by the log2 distance to f0
								 * */
								double lf1 = FastMath.log(f1) / FastMath.log(2);
								// The factor is log2(f/f0) times db2mag(-6). It is 0 at f0, one
								// unit at 2*f0 and two units at 4*f0, and it is negative below f0.
								// For example, with f0 10, a point at 40 Hz is multiplied by twice
								// db2mag(-6).
								double lf0 = FastMath.log(f0) / FastMath.log(2);
								double att;
								for (int k = 0; k < (mes[act_mes].visualisation_magnitudes.length); k++) {
									double lf = (FastMath.log(mes[act_mes].visualisation_magnitudes_freq[k]) / FastMath.log(2));
									att = SoundGenerator.db2mag(-6) * (lf - lf0);
									mes[act_mes].visualisation_magnitudes[k] = mes[act_mes].visualisation_magnitudes[k] * att;
								}
								// After weighting, the magnitudes are normalised again before
								// peaks are searched.
								Util.normalise(mes[act_mes].visualisation_magnitudes);
							}

							{/* means */
								// Phases are averaged in the same way, with the frequency axis
								// taken from the first copy.
								mes[act_mes].visualisation_phases = new double[mes_means[0].visualisation_phases.length];
								mes[act_mes].visualisation_phases_freq = mes_means[0].visualisation_phases_freq;
								for (int k = 0; k < mes_means[0].visualisation_phases.length; k++) {
									double mean = 0;
									for (int l = 0; l < mes_means.length; l++) {
										mean += mes_means[l].visualisation_phases[k];
									}
									mes[act_mes].visualisation_phases[k] = mean / mes_means.length;
								}
							}

							/** Calculation of frequencies/magnitudes */
							double[][] res = measurement_analyse_frequencies(mes[act_mes]);
							// The peak search also flattens the last 1% of the averaged
							// magnitudes, which stay stored that way.
							mes[act_mes].frequencies = res[0];
							mes[act_mes].magnitudes = res[1];
							mes[act_mes].q_factors = res[2];

							/** Finish */
							mes[act_mes].sync.meth1_erase_calc_steps();
							// The raw sync buffers are kept only when the
							// measurements_save_sync_buffer preference is set. This affects what
							// later session saves contain.
							if (!Globala.db.pref.measurements_save_sync_buffer) {
								mes[act_mes].sync.meth1_erase_buffers();
							}

							System.gc();
							System.runFinalization();

							// The timer redraws within about 300 ms. The selected slot has been
							// filled in the meantime.
							to_refresh = true;
							Globala.mainf.statut_text(".");
							Globala.mainf.logo_stop();
						}
					}
				}
			};
			Globala.mainf.task.start();
		}
	}

	/**
	 * Follows the same slot rules as B_take_measurement. It finds the saturation level with
	 * meth3_search_saturation, derives phase from zero crossings, and takes peaks from the sync
	 * envelope instead of the analysed spectrum.
	 */
	public void B_take_measurement_old() {
		if (measuring == false) {
			measuring = true;
			Globala.mainf.statut_text(" LOADING ! PLEASE DON'T MOVE");
			Globala.mainf.logo_start();

			save_settings();
			String comment = Globala.mainf.QM.QM_W.t_title.getText();
			Globala.mainf.task = new Thread() {
				public void run() {
					synchronized (this) {
						boolean runed = false;
						if (nb_means < 1) {
							return;
						}
						while (automatic || (runed == false)) {
							Measurement[] mes_means = new Measurement[nb_means];
							runed = true;
							int last = last_mes;
							last_mes++;
							if (last_mes == keep_nb.length) {
								last_mes = 0;
							}
							for (int i = 0; i < keep_nb.length; i++) {
								if (keep_nb[last_mes] != 0) {
									if (keep_nb[last_mes] == 1) {
										last_mes++;
										if (last_mes == keep_nb.length) {
											last_mes = 0;
										}
									}
								} else {
									i = keep_nb.length;
								}
							}
							if (keep_nb[last_mes] == 1) {/* all slots kept, nothing done */
								break;
							}
							keep_nb[last_mes] = 1;
							if (keep_last == true) {
								keep_nb[last] = 1;
							} else {
								keep_nb[last] = 0;
							}
							int act_mes = last_mes;
							String Chirp_type = "linear";
							{/* Do the measurement */
								mes[act_mes] = new Measurement();
								mes[act_mes].date_begin = Dates.now();
								mes[act_mes].comment = comment;
								mes[act_mes].room_temperature = Double.parseDouble(Globala.mainf.QM.QM_E.t_temp.getText());
								double[] chirp = SoundGenerator.create_Chirp(f0, f1, (int) ms, Chirp_type, false, Globala.db.pref.line_out_audio_samplerate);
								mes[act_mes].sync = new RecordSynchronisationCalibrated(null, chirp, f0, f1);
								chirp = null;

								mes[act_mes].sync.saturation_search_type = "smooth line";
								mes[act_mes].sync.saturation_threshold = 0.95;
								mes[act_mes].sync.saturation_threshold_min = 0.6;
								mes[act_mes].sync.saturation_step = 0.8;
								mes[act_mes].sync.saturation_simplified_means = nb_peak;

								if (Globala.mainf.task == null) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								// The first recording runs through a saturation search with 0.2 as
								// its parameter. Further averaging copies use meth1_record.
								if (mes[act_mes].sync.meth3_search_saturation(0.2) == false) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								if (Globala.mainf.task == null) {
									Globala.db.debug("ERROR mes[act_mes].sync.meth1_search_saturation()");
									Globala.mainf.statut_text(" Error !");
									measuring = false;
									Globala.mainf.logo_stop();
									return;
								}
								mes_means[0] = mes[act_mes].clone();
								for (int k = 1; k < mes_means.length; k++) {
									mes_means[k] = mes[act_mes].clone();
									mes_means[k].sync.meth1_record();
								}
							}
							Globala.mainf.statut_text(" LOADING !");
							measuring = false;
							for (int l = 0; l < mes_means.length; l++) {
								double[] phase_b1 = mes_means[l].sync.buffer_to_play.clone();
								double[] phase_b2 = mes_means[l].sync.buffer_synchronised.clone();
								Util.normalise(phase_b1);
								Util.normalise(phase_b2);

								// lmin and lmax are the sample-size preference divided by the
								// highest and lowest sweep frequency. Only lmin is used, as a
								// quarter of the smoothing width.
								double fmax = FastMath.max(Globala.mainf.QM.f0, Globala.mainf.QM.f1);
								double lmin = (1.0 / fmax) * (1.0 * Globala.db.pref.line_in_audio_samplesize);
								double fmin = FastMath.min(Globala.mainf.QM.f0, Globala.mainf.QM.f1);
								double lmax = (1.0 / fmin) * (1.0 * Globala.db.pref.line_in_audio_samplesize);

								phase_b2 = Util.smooth_means(phase_b2, (int) (4.0 * lmin));
								double[] phase_l1 = Util.maxima(phase_b1);
								double[] phase_l2 = Util.maxima(phase_b2);

								Globala.db.debugCSV("MeasurementSetTake phase_l1", phase_l1);
								Globala.db.debugCSV("MeasurementSetTake phase_l2", phase_l2);
								// Copies the first 4500 synchronised samples for a debug image. A
								// buffer shorter than that throws.
								double[] bsdf = new double[4500];
								for (int idx = 0; idx < bsdf.length; idx++) {
									bsdf[idx] = mes_means[l].sync.buffer_synchronised[idx];
								}
								Globala.db.debugIMG("MeasurementSetTake bsdf", bsdf);

								double[] phase_buff = new double[mes_means[l].sync.buffer_to_play.length];

								// Counts the falling zero crossings of the played sweep, where a
								// sample at or above 0 is followed by one below 0. A second pass
								// then stores their indices.
								int phase_cnt = 0;
								for (int j = 1; j < mes_means[l].sync.buffer_to_play.length; j++) {
									if (mes_means[l].sync.buffer_to_play[j - 1] >= 0 && mes_means[l].sync.buffer_to_play[j] < 0) {
										phase_cnt++;
									}
								}
								double[] phase_btplay = new double[phase_cnt];
								phase_cnt = 0;
								for (int j = 1; j < mes_means[l].sync.buffer_to_play.length; j++) {
									if (mes_means[l].sync.buffer_to_play[j - 1] >= 0 && mes_means[l].sync.buffer_to_play[j] < 0) {
										phase_btplay[phase_cnt] = j;
										phase_cnt++;
									}
								}
								Globala.db.debugCSV("MeasurementSetTake buffer_to_play", mes_means[l].sync.buffer_to_play);
								Globala.db.debugCSV("MeasurementSetTake phase_btplay", phase_btplay);

								double[] phase_bsync = new double[phase_cnt];
								// Each period is the gap between two successive crossings. The
								// played and recorded signals are compared at 2*len offsets around
								// the crossing, starting len samples earlier.
								for (int j = 1; j < phase_btplay.length - 2; j++) {
									double len = phase_btplay[j] - phase_btplay[j - 1];
									double pos = phase_btplay[j];
									double[] phase_cor = new double[(int) len * 2];
									for (int k = 0; k < len * 2; k++) {
										phase_cor[k] = Util.differences(mes_means[l].sync.buffer_to_play, mes_means[l].sync.buffer_synchronised, (int) pos,
												(int) (pos - len + k), (int) len);
									}
									Util.normalise(phase_cor);

									double lst_maxs[] = Util.moyenne_maxima(phase_cor, 0.5);
									phase_bsync[j] = -10;
									// Chooses the maximum closest to zero shift (offset len) and
									// turns the shift into radians. For example, len 100 with the
									// best maximum at 125 gives 2π*25/100 = π/2.
									double min_m = FastMath.abs(lst_maxs[0] - len);
									phase_bsync[j] = 2.0 * Math.PI * (lst_maxs[0] - len) / len;
									for (int n = 1; n < lst_maxs.length; n++) {
										if (min_m > FastMath.abs(lst_maxs[n] - len)) {
											min_m = FastMath.abs(lst_maxs[n] - len);
											phase_bsync[j] = 2.0 * Math.PI * (lst_maxs[n] - len) / len;
										}
									}
									if (phase_bsync[j] == -10) {
										Globala.db.debugIMG("MeasurementSetTake phase_cor", phase_cor, lst_maxs);
										Globala.db.debug("error ?");
									}
								}
								Globala.db.debugIMG("MeasurementSetTake phase_bsync", phase_bsync);
								Globala.db.debugCSV("MeasurementSetTake phase_bsync", phase_bsync);

								int better_angle = 0;
								double better_mean = Double.MAX_VALUE;
								// Tries 180 offsets of 2 degrees (π/90 each) and keeps the one
								// that makes the mean absolute phase, taken modulo 2π, smallest.
								// Java's % keeps the sign of its left operand.
								for (int k = 0; k < 90 * 2; k++) {
									double mean = 0;
									for (int j = 0; j < phase_bsync.length; j++) {
										mean += FastMath.abs((phase_bsync[j] + (k * Math.PI / 90)) % (2.0 * Math.PI));
									}
									mean = mean / phase_bsync.length;
									if (mean < better_mean) {
										better_angle = k;
										better_mean = mean;
									}
								}

								// Applies the chosen offset to every period's phase.
								for (int j = 0; j < phase_bsync.length; j++) {
									phase_bsync[j] = (phase_bsync[j] + (better_angle * Math.PI / 90)) % (2.0 * Math.PI);
								}

								// Spreads the per-period phases over every sample by linear
								// interpolation between neighbouring crossings. For example,
								// halfway between two crossings gives the mean of their phases.
								double[] phase_resync = new double[mes_means[l].sync.buffer_to_play.length];
								int phase_btplay_cnt = 0;
								int pos_d = 0;
								int pos_f = (int) phase_btplay[phase_btplay_cnt];
								int pos_l = pos_f - pos_d;
								for (int k = 0; k < phase_resync.length; k++) {
									double coeff = (1.0 * (k - pos_d)) / pos_l;
									phase_resync[k] = coeff * phase_bsync[phase_btplay_cnt + 1] + (1 - coeff) * phase_bsync[phase_btplay_cnt];
									if (k == pos_f) {
										phase_btplay_cnt++;
										pos_d = pos_f;
										// Stops at the second-to-last crossing. Samples after it
										// keep phase 0.
										if (phase_btplay_cnt >= phase_btplay.length - 1) {
											break;
										}
										pos_f = (int) phase_btplay[phase_btplay_cnt];
										pos_l = pos_f - pos_d;
									}
								}

								Globala.db.debugIMG("MeasurementSetTake phase_resync", phase_resync);
								mes_means[l].visualisation_phases = phase_resync;
							}
							{/* means */
								// Averages the per-sample phases of all copies, using the first
								// copy's length.
								mes[act_mes].visualisation_phases = new double[mes_means[0].visualisation_phases.length];
								for (int k = 0; k < mes_means[0].visualisation_phases.length; k++) {
									double mean = 0;
									for (int l = 0; l < mes_means.length; l++) {
										mean += mes_means[l].visualisation_phases[k];
									}
									mes[act_mes].visualisation_phases[k] = mean / mes_means.length;
								}
							}

							// Each copy computes its own envelope, and the averaged envelope is
							// stored on the kept measurement.
							for (int l = 0; l < mes_means.length; l++) {
								mes_means[l].sync.calc_pp_envelope();
							}
							{
								mes[act_mes].sync.buffer_pp_envelope = new double[mes_means[0].sync.buffer_pp_envelope.length];
								for (int k = 0; k < mes_means[0].sync.buffer_pp_envelope.length; k++) {
									double mean = 0;
									for (int l = 0; l < mes_means.length; l++) {
										mean += mes_means[l].sync.buffer_pp_envelope[k];
									}
									mes[act_mes].sync.buffer_pp_envelope[k] = mean / mes_means.length;
								}
							}

							double[] envel = mes[act_mes].sync.buffer_pp_envelope.clone();
							Globala.db.debugIMG("MeasurementSetTake envel", mes[act_mes].sync.buffer_pp_envelope);
							double[] envelB;
							int multB = 40;
							envelB = Util.means(envel, nb_peak * multB);
							Util.normalise(envelB);

							double max_cor = 0;
							int max_i = 0;
							// Unlike measurement_analyse_frequencies, the spacing is not halved.
							// With 320 points and 8 peaks, ev_step is 40, the shape has 41 points
							// and midl is 20.
							int ev_step = envelB.length / nb_peak;
							double[] bb = new double[ev_step * 2];
							double[] peak_shape;
							if (ev_step % 2 == 0) {
								peak_shape = new double[ev_step + 1];
							} else {
								peak_shape = new double[ev_step];
							}
							int midl = peak_shape.length / 2;
							for (int idx = 0; idx < peak_shape.length; idx++) {
								if (idx <= midl) {
									peak_shape[idx] = (1.0 * idx) / (1.0 * midl);
								} else {
									peak_shape[idx] = 1 - (1.0 * (idx - midl)) / (1.0 * midl);
								}
							}
							Globala.db.debugIMG("MeasurementSetTake peak_shape", peak_shape, new double[] { midl });
							double[] cor_envelB = new double[envelB.length];
							for (int idx = 0; idx < (envelB.length - 1); idx++) {
								if (idx > (envelB.length - peak_shape.length)) {
									cor_envelB[idx] = 0;
								} else {
									cor_envelB[idx] = Util.Correlation(envelB, peak_shape, idx, 0, peak_shape.length - 1);
								}
							}
							double maxs[] = Util.moyenne_maxima(cor_envelB, 0.5);
							Globala.db.debugIMG("MeasurementSetTake cor_envelB", cor_envelB, maxs);

							double maxs_i[] = new double[maxs.length];
							for (int idx = 0; idx < maxs_i.length; idx++) {
								maxs_i[idx] = 1.0 * (maxs[idx] + midl) * envel.length / cor_envelB.length; //maxs_i as index in envel
							}

							// Refines each peak in a window of full-envelope samples, as before
							// but without smoothing. The highest normalised sample becomes the
							// apex.
							for (int idx = 0; idx < maxs_i.length; idx++) {
								int fi = (int) FastMath.round(maxs_i[idx]);
								double[] envB = new double[peak_shape.length * envel.length / cor_envelB.length];
								int pos = envB.length / 2;
								for (int j = 0; j < envB.length; j++) {
									if ((((j + fi) - pos) > 0) && (((j + fi) - pos) < envel.length)) {
										envB[j] = envel[(j + fi) - pos];
									}
								}
								Util.normalise(envB);
								double lmax = 0, lval = 0;
								for (int l = 0; l < (envB.length); l++) {
									if (envB[l] > lval) {
										lval = envB[l];
										lmax = l;
									}
								}
								Globala.db.debugIMG("MeasurementSetTake envB[" + idx + "]", envB, new double[] { lmax });
								maxs_i[idx] = lmax - pos + maxs_i[idx];
								maxs[idx] = ((maxs_i[idx] * cor_envelB.length) / envel.length) - midl;
							}

							int dist = (envel.length / 100); //last 1% of the envelope
							double envel_min = envel[0];
							for (int idx = 0; idx < envel.length - dist; idx++) {
								if (envel_min > envel[idx]) {
									envel_min = envel[idx];
								}
							}
							for (int idx = envel.length - dist; idx < envel.length; idx++) {
								envel[idx] = envel_min;
							}
							// The flattened envelope becomes the displayed magnitude curve. The
							// sweep settings are stored beside it.
							mes[act_mes].visualisation_magnitudes = envel.clone();
							mes[act_mes].visualisation_f0 = f0;
							mes[act_mes].visualisation_f1 = f1;
							mes[act_mes].visualisation_ms = ms;

							// Resamples the phases with a cubic smoothing spline to the magnitude
							// length, so both charts have one value per envelope sample.
							mes[act_mes].visualisation_phases = Util.SmoothingCubicSpline(mes[act_mes].visualisation_phases, 1.0,
									mes[act_mes].visualisation_magnitudes.length);

							// Writes the visual CSV automatically when the export_measurements
							// preference is on.
							if (Globala.db.pref.export_measurements == true) {
								mes[act_mes].export_visualCSV();
							}
							Globala.db.debugIMG("MeasurementSetTake envela_max", envel, maxs_i);

							// The envelope fix runs after visualisation_magnitudes was copied.
							// Only the peak magnitudes below read the fixed envelope.
							mes[act_mes].sync.meth1_saturation_fix_enveloppe();
							Globala.db.debugIMG("MeasurementSetTake result1", mes[act_mes].sync.buffer_pp_envelope, maxs_i);

							mes[act_mes].q_factors = new double[maxs.length];
							double cmin;
							double comin = 0;
							// Runs the same coarse-to-fine sharpness search as
							// measurement_analyse_frequencies. Here the reduced index is used
							// without clamping at 0.
							for (int idx = 0; idx < maxs.length; idx++) {
								int fi = (int) FastMath.round(maxs[idx]);
								double[] envBB = new double[peak_shape.length];
								for (int j = 0; j < envBB.length; j++) {
									envBB[j] = envelB[j + fi];
								}
								Util.normalise(envBB);
								Globala.db.debugIMG("MeasurementSetTake envBB[i]", envBB, new double[] { midl });

								/* Search q_factor/blur */
								cmin = Integer.MAX_VALUE;
								comin = 0;
								double ccmin = 1.0 / 4, ccmax = 16;
								double coeff_step = 0.1;
								double coeff_step_min = 0.0000000001;
								double coeff_start = 0;
								double coeff_end = 1.0;
								while (coeff_step > coeff_step_min) {
									for (double coeff = coeff_start; coeff <= coeff_end; coeff += coeff_step) {
										double coco = FastMath.pow(coeff, 4) * (ccmax - ccmin) + ccmin;
										double[] peak_shape2 = peak_shape.clone();
										for (int j = 0; j < peak_shape2.length; j++) {
											peak_shape2[j] = FastMath.max(0, peak_shape2[j] * coco - coco + 1.0); /*branch by y=0 at pic*/
										}
										double c = Util.differences(envBB, peak_shape2, 0, 0, peak_shape2.length - 1);
										if (c < cmin) {
											cmin = c;
											comin = coeff;
										}
										peak_shape2 = null;
									}

									coeff_start = comin - coeff_step;
									coeff_end = comin + coeff_step;
									coeff_step /= 10;
								}
								Globala.db.debug("q_factor[" + idx + "]\t" + comin + "\t" + cmin);
								mes[act_mes].q_factors[idx] = comin;
								envBB = null;
							}

							mes[act_mes].frequencies = new double[maxs_i.length];
							mes[act_mes].magnitudes = new double[maxs_i.length];
							for (int idx = 0; idx < maxs_i.length; idx++) {
								// Turns the peak's sample index into seconds at the output sample
								// rate and asks the sweep formula which frequency was playing
								// then. For example, index 44100 at 44100 Hz is 1 s into the
								// sweep.
								mes[act_mes].frequencies[idx] = SoundGenerator.Chirp_frequencie((1.0 * maxs_i[idx]) / Globala.db.pref.line_out_audio_samplerate, f0,
										f1, ms / 1000, Chirp_type, false);

								mes[act_mes].magnitudes[idx] = 0;/*magnitude*/
								// The magnitude is the envelope maximum within 5 samples each side
								// of the peak.
								for (int j = (int) FastMath.round(maxs_i[idx]) - 5; j <= FastMath.round(maxs_i[idx]) + 5; j++) {
									if (mes[act_mes].sync.buffer_pp_envelope[j] > mes[act_mes].magnitudes[idx]) {
										mes[act_mes].magnitudes[idx] = mes[act_mes].sync.buffer_pp_envelope[j];
									}
								}

								Globala.db.debug(
										idx + " " + maxs_i[idx] + " " + SoundGenerator.Chirp_frequencie((1.0 * maxs_i[idx]) / Globala.db.pref.line_out_audio_samplerate, f0, f1, ms / 1000, Chirp_type, false)
												+ " " + mes[act_mes].magnitudes[idx]);
							}

							double[] saturation;
							if (mes[act_mes].sync.saturation_smooth_changes != null) {
								saturation = mes[act_mes].sync.saturation_smooth_changes.clone();
							} else {
								saturation = new double[mes[act_mes].sync.buffer_synchronised.length];
								for (int j = 0; j < saturation.length; j++) {
									saturation[j] = 1;
								}
							}

							// As in B_take_measurement, the calculation steps are always erased,
							// and the raw buffers are erased unless the preference keeps them.
							mes[act_mes].sync.meth1_erase_calc_steps();
							if (!Globala.db.pref.measurements_save_sync_buffer) {
								mes[act_mes].sync.meth1_erase_buffers();
							}
							envel = null;
							envelB = null;
							cor_envelB = null;
							bb = null;
							maxs = null;
							maxs_i = null;

							System.gc();
							System.runFinalization();

							// Hands the redraw to the timer.
							to_refresh = true;
							Globala.mainf.statut_text(".");
							Globala.mainf.logo_stop();
						}
					}
				}
			};
			Globala.mainf.task.start();
		}
	}

	/**
	 * stop the analyse
	 *                 */
	public void B_stop_measurement() {
		// The interrupt reaches the worker thread, and nulling the field is what its checks around
		// recording look for.
		if (Globala.mainf.task != null) {
			Globala.mainf.task.interrupt();
		}
		Globala.mainf.task = null;
	}

	/**
	 * ============================================================================================== ============================================================================================== *
	 * Interactions
	 * 
	 */
	public void B_reset_calibration() {
		// A new head of the type chosen in the combo box replaces the global head. It is given to
		// the selected measurement only when exactly one row is selected.
		Globala.db.mhead = MeasurementHead.Create_MeasurementHead(Globala.mainf.QM.QM_E.t_headtype.getSelectedItem().toString());
		int[] n = Globala.mainf.QM.measurements_table.getSelectedRows();
		if (n.length == 1) {
			int j = n[0];
			mes[j].mh = Globala.db.mhead;
		}
		refresh();
		// Refreshing the intonation table shows frequencies corrected by the new head.
		refresh_intonation();
	}

	public void B_calibrate() {
		int overwrite = JOptionPane.showConfirmDialog(null, "It will reset precedent calibration ?", "OK", JOptionPane.YES_NO_OPTION);
		if (overwrite == JOptionPane.YES_OPTION) {
			Globala.db.mhead = MeasurementHead.Create_MeasurementHead(Globala.mainf.QM.QM_E.t_headtype.getSelectedItem().toString());
			int[] n = Globala.mainf.QM.measurements_table.getSelectedRows();

			// menu_calibrate receives the selected rows. Afterwards the selected measurement
			// becomes the calibration only if it now refers to this exact head object, since the
			// check compares identity.
			Globala.db.mhead.imp_cal.menu_calibrate(n);
			if (n.length == 1 && mes[n[0]] != null && mes[n[0]].mh == Globala.db.mhead) {
				calibration = mes[n[0]];
			}
		}
	}

	public void B_change_background() {
		// Cycles 0, 1, 2, 3 and then back to 0.
		visualisation_background++;
		if (visualisation_background > 3) {
			visualisation_background = 0;
		}
		refresh();
	}

	public void B_show_hide() {
		int[] n = measurements_table.getSelectedRows();
		for (int i = 0; i < n.length; i++) {
			int j = n[i];
			// Toggles each selected slot. A 0 becomes 1, and any other value becomes 0.
			if (keep_nb[j] == 0) {
				keep_nb[j] = 1;
			} else {
				keep_nb[j] = 0;
			}
		}
		refresh();
	}

	public void B_delete() {
		int[] n = measurements_table.getSelectedRows();
		int overwrite = JOptionPane.showConfirmDialog(null, "Delete " + n.length + " measurements ?", "Delete", JOptionPane.YES_NO_OPTION);
		if (overwrite == JOptionPane.YES_OPTION) {
			for (int i = 0; i < n.length; i++) {
				int j = n[i];
				// Deleted slots get an empty Measurement rather than null, become hidden and free,
				// and lose their display shift.
				mes[j] = new Measurement();
				keep_nb[j] = 0;
				deplacement[j] = 0;
			}
			refresh();
		}
	}

	public void B_reset() {
		int overwrite = JOptionPane.showConfirmDialog(null, "Delete all measurements ?", "Delete", JOptionPane.YES_NO_OPTION);
		if (overwrite == JOptionPane.YES_OPTION) {
			// New arrays give 400 empty, hidden slots. With last_mes at 0, the next take lands in
			// slot 1, and slot 0 is marked kept when keep_last is set.
			mes = new Measurement[nb_mes];
			keep_nb = new int[nb_mes];
			last_mes = 0;
			refresh();
		}
	}

	public void B_exportQM() {
		JFileChooser fC = new JFileChooser();
		fC.addChoosableFileFilter(new FileFilterOBAQM());
		fC.setAcceptAllFileFilterUsed(false);
		fC.setSelectedFile(new File("Work1.obaqmz"));
		if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
			String filename = fC.getSelectedFile().getAbsolutePath();
			// A name that does not end in .obaqm or .obaqmz in any case gets .obaqmz added. For
			// example, "session" becomes "session.obaqmz".
			if (!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 6).toLowerCase().contentEquals(".obaqm"))
					&& !(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 7).toLowerCase().contentEquals(".obaqmz"))) {
				filename = fC.getSelectedFile().getAbsolutePath() + ".obaqmz";
			}
			File f = new File(filename);
			if (f.exists() && !f.isDirectory()) {
				int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite", JOptionPane.YES_NO_OPTION);
				// Refusing the overwrite ends the export without saving.
				if (overwrite != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// save() always writes the current global session.
			Globala.mainf.QM.save(filename);
		}
	}

	public void B_importQM() {
		JFileChooser fC = new JFileChooser();
		fC.addChoosableFileFilter(new FileFilterOBAQM());
		fC.setMultiSelectionEnabled(false);
		fC.setAcceptAllFileFilterUsed(false);
		Quick_Measurement cq = null;
		if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
			// load() returns null after it has already told the user why.
			cq = Quick_Measurement.load(fC.getSelectedFile().getAbsolutePath());
		}
		if (cq != null) {
			// The loaded session becomes the global one and its panels replace the old ones on
			// screen.
			Globala.mainf.QM = cq;
			show_Quick_Measurement();
		}
		// refresh() runs on this instance, which is the previous session once an import has
		// replaced it.
		refresh();
	}

	public void B_import(boolean csv) {
		int[] n = measurements_table.getSelectedRows();
		// Opens one chooser for each selected row.
		for (int i = 0; i < n.length; i++) {
			int j = n[i];
			if (csv) {
				JFileChooser fC = new JFileChooser();
				fC.addChoosableFileFilter(new FileFilterCSV());
				fC.setMultiSelectionEnabled(true);
				fC.setAcceptAllFileFilterUsed(false);
				if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
					// A single file fills the selected slot. Several files fill consecutive slots,
					// wrapping modulo 400, so three files from row 398 go to 398, 399 and 0. Every
					// filled slot is marked shown.
					if (fC.getSelectedFiles().length == 1) {
						mes[j] = Measurement.import_visualCSV(fC.getSelectedFile().getAbsolutePath());
						keep_nb[j] = 1;
					} else {
						for (int k = 0; k < fC.getSelectedFiles().length; k++) {
							mes[(j + k) % nb_mes] = Measurement.import_visualCSV(fC.getSelectedFiles()[k].getAbsolutePath());
							keep_nb[(j + k) % nb_mes] = 1;
						}
					}
				}
			} else {
				// The same placement rules apply to saved measurement files loaded with
				// Measurement.load.
				JFileChooser fC = new JFileChooser();
				fC.addChoosableFileFilter(new FileFilterOBAM());
				fC.setMultiSelectionEnabled(true);
				fC.setAcceptAllFileFilterUsed(false);
				if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
					if (fC.getSelectedFiles().length == 1) {
						mes[j] = Measurement.load(fC.getSelectedFile().getAbsolutePath());
						keep_nb[j] = 1;
					} else {
						for (int k = 0; k < fC.getSelectedFiles().length; k++) {
							mes[(j + k) % nb_mes] = Measurement.load(fC.getSelectedFiles()[k].getAbsolutePath());
							keep_nb[(j + k) % nb_mes] = 1;
						}
					}
				}
			}
		}
		refresh();
	}

	public void B_importCAL() {
		JFileChooser fC = new JFileChooser();
		fC.addChoosableFileFilter(new FileFilterOBAM());
		fC.setMultiSelectionEnabled(false);
		fC.setAcceptAllFileFilterUsed(false);
		if (fC.showOpenDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
			// A loaded calibration also sets the global head, and the single selected measurement
			// gets that head too.
			calibration = Measurement.load(fC.getSelectedFile().getAbsolutePath());
			if (calibration != null) {
				Globala.db.mhead = calibration.mh;
				int[] n = measurements_table.getSelectedRows();
				if (n.length == 1 && mes[n[0]] != null) {
					mes[n[0]].mh = Globala.db.mhead;
				}
			}
		}
		refresh();
		refresh_intonation();
	}

	public void B_export(boolean csv) {
		int[] n = measurements_table.getSelectedRows();
		for (int i = 0; i < n.length; i++) {
			int j = n[i];
			// Only measurements with a creation date and magnitude data are exported. Each one
			// opens its own dialog, named after its comment.
			if (mes[j] != null && mes[j].creation_date != null && mes[j].visualisation_magnitudes != null) {
				if (csv) {
					JFileChooser fC = new JFileChooser();
					fC.addChoosableFileFilter(new FileFilterCSV());
					fC.setAcceptAllFileFilterUsed(false);
					fC.setSelectedFile(new File(mes[j].comment + ".csv"));
					if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
						String filename = fC.getSelectedFile().getAbsolutePath();
						// Adds .csv unless the name already ends with it in any case.
						if (!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 4).toLowerCase().contentEquals(".csv"))) {
							filename = fC.getSelectedFile().getAbsolutePath() + ".csv";
						}
						File f = new File(filename);
						if (f.exists() && !f.isDirectory()) {
							int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite", JOptionPane.YES_NO_OPTION);
							if (overwrite != JOptionPane.YES_OPTION) {
								// Refusing an overwrite returns from the whole method, which skips
								// the remaining selected rows and the refresh.
								return;
							}
						}
						mes[j].export_visualCSV(filename);
					}
				} else {
					JFileChooser fC = new JFileChooser();
					fC.addChoosableFileFilter(new FileFilterOBAM());
					fC.setAcceptAllFileFilterUsed(false);
					fC.setSelectedFile(new File(mes[j].comment + ".obamz"));
					if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
						String filename = fC.getSelectedFile().getAbsolutePath();
						// A name that does not end in .obam or .obamz gets .obamz added.
						if (!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 5).toLowerCase().contentEquals(".obam"))
								&& !(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 6).toLowerCase().contentEquals(".obamz"))) {
							filename = fC.getSelectedFile().getAbsolutePath() + ".obamz";
						}
						File f = new File(filename);
						if (f.exists() && !f.isDirectory()) {
							int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite", JOptionPane.YES_NO_OPTION);
							if (overwrite != JOptionPane.YES_OPTION) {
								return;
							}
						}
						// The file is compressed when its name ends in z, so .obamz is compressed
						// and .obam is not.
						mes[j].save(filename, filename.toLowerCase().endsWith("z"));
					}
				}
			}
		}
		refresh();
	}

	public void B_exportCAL() {
		// Without a calibration from B_calibrate or B_importCAL there is nothing to export.
		if (calibration == null) {
			return;
		}
		JFileChooser fC = new JFileChooser();
		fC.addChoosableFileFilter(new FileFilterOBAM());
		fC.setAcceptAllFileFilterUsed(false);
		fC.setSelectedFile(new File("calibration.obamz"));
		if (fC.showSaveDialog(Globala.mainf) == JFileChooser.APPROVE_OPTION) {
			String filename = fC.getSelectedFile().getAbsolutePath();
			if (!(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 5).toLowerCase().contentEquals(".obam"))
					&& !(fC.getSelectedFile().getAbsolutePath().substring(fC.getSelectedFile().getAbsolutePath().length() - 6).toLowerCase().contentEquals(".obamz"))) {
				filename = fC.getSelectedFile().getAbsolutePath() + ".obamz";
			}
			File f = new File(filename);
			if (f.exists() && !f.isDirectory()) {
				int overwrite = JOptionPane.showConfirmDialog(null, "Overwrite existing file ?", "Overwrite", JOptionPane.YES_NO_OPTION);
				if (overwrite != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// Compressed or plain by the same rule as measurement exports, the final z of the
			// name.
			calibration.save(filename, filename.toLowerCase().endsWith("z"));
		}
		refresh();
	}

	public void B_change_title() {
		int[] n = measurements_table.getSelectedRows();
		for (int i = 0; i < n.length; i++) {
			int j = n[i];
			// Only slots with a creation date get the new title from the title field.
			if (mes[j] != null && mes[j].creation_date != null) {
				mes[j].comment = QM_W.t_title.getText();
			}
		}
		refresh();
	}

}
