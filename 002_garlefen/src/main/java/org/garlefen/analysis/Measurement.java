/*
 * Holds one measurement: the recorded sync data, the computed frequencies and magnitudes, and the
 * arrays prepared for display, and moves it to and from disk. Save, load and clone pass the whole
 * object through Java serialization, and save and load can optionally use gzip. export_visualCSV
 * and import_visualCSV carry only the display arrays, as semicolon-separated CSV. exportCSV dumps
 * the raw recorded buffer.
 */
package org.garlefen.analysis;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.garlefen.Globala;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Measurement implements Serializable  {

	private static final long serialVersionUID = 0L;

	public String ID = "";
	public Date creation_date;

	public Date date_begin;
	public Date date_end;

	public RecordSynchronisationCalibrated sync;
	public RecordSynchronisationCalibrated[] high_precision_sync;
	/**
	 * Transient, so serialization skips it: after load or clone this field is null.
	 */
	public transient MeasurementSet_HPThread[] high_precision_thread;

	public double room_temperature = 20.;

	public double[] frequencies = null;
	public double[] magnitudes = null;
	public double[] q_factors = null;

	public double[] visualisation_magnitudes = null;
	public double[] visualisation_magnitudes_freq = null;
	public double[] visualisation_phases = null;
	public double[] visualisation_phases_freq = null;
	public double visualisation_f0;
	public double visualisation_f1;
	public double visualisation_ms;

	public MeasurementHead mh;

	public String comment;

	public Measurement() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
	}

	public static String toString(double[] t) {
		// Null or empty input gives an empty string; otherwise each value is rounded to two
		// decimals and the values are comma-separated, e.g. {1.234, 5.0} gives "1.23, 5.0".
		if (t == null || t.length == 0) return "";
		String txt = "";
		for (int i = 0; i < t.length; i++) {
			if (i == t.length - 1) txt += Math.round(t[i]*100.)/100.;
			else txt += Math.round(t[i]*100.)/100. +  ", ";
		}
		return txt;
	}


	public void save(String filename, boolean zip)
	{
		try
		{
			final FileOutputStream fos = new FileOutputStream(filename);
			// Compressed only when asked: load reads a name ending in z as compressed, others plain.
			final ObjectOutputStream oos = new ObjectOutputStream(zip ? new GZIPOutputStream(fos) : fos);
			oos.writeObject(this);
			oos.flush();
			oos.close(); 
			Globala.db.information("Measurement saved");
		}
		catch(Exception ex)  
		{
			// Any exception is caught and printed here, and the method returns normally either
			// way.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the file does not exist or cannot be read or deserialized; read errors are
	 * reported through Globala.db.error instead of being thrown.
	 */
	public static Measurement load(String filename)
	{
		Measurement me = null;

		ObjectInputStream ois = null;
		if (new File(filename).exists()) {
			// Dezipper le fichier
			if (filename.substring(filename.length()-1).toLowerCase().contains("z")) {
				try
				{
					final FileInputStream fichier = new FileInputStream(filename);
					final GZIPInputStream gz = new GZIPInputStream(fichier);
					ois = new ObjectInputStream(gz);
					me = (Measurement) ois.readObject();
					ois.close();
					Globala.db.information("Measurement loaded");
				}
				catch (final java.io.IOException e)
				{
					Globala.db.error("Problem with database ?");
				}
				catch (final ClassNotFoundException e)
				{
					Globala.db.error("Problem with database 2 ?");
				}

			}
			else {
				try
				{
					final FileInputStream fichier = new FileInputStream(filename);
					ois = new ObjectInputStream(fichier);
					me = (Measurement) ois.readObject();
					ois.close();
					Globala.db.information("Measurement loaded");
				}
				catch (final java.io.IOException e)
				{
					Globala.db.error("Problem with database ?");
				}
				catch (final ClassNotFoundException e)
				{
					Globala.db.error("Problem with database 2 ?");
				}
			}
		}

		return me;
	}

	/**
	 * Makes a deep copy by serializing to memory and reading it back, so every reachable
	 * serializable object is duplicated and high_precision_thread comes back null; returns null on
	 * failure.
	 */
	public Measurement clone()
	{
		try
		{
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);

			final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			final ObjectInputStream ois = new ObjectInputStream(bais);
			return (Measurement) ois.readObject();

		} catch (final IOException e)
		{
			return null;
		} catch (final ClassNotFoundException e)
		{
			return null;
		}

	}

	public void exportCSV() {
		// Each call appends a further timestamp to the stored comment, so repeated exports stack
		// suffixes onto it.
		comment = comment + "_" + Dates.now_tofilename_ms();
		String fpath = System.getProperty("user.dir") + File.separator + "export" + File.separator;
		String exportName = comment;
        File theDir = new File(fpath);
        // mkdir creates only the last directory level, under the working directory given by
        // user.dir.
        if (!theDir.exists()) {
            try{
                theDir.mkdir();
            } 
            catch(SecurityException se){
            	Globala.db.error("Export directory not created");
            } 
        }
        
        StringBuffer txt = new StringBuffer();
        // Writes one recorded sample per line with no header; sync must be set.
        for (int i = 0; i < sync.buffer_recorded.length; i++) {
        	txt.append(sync.buffer_recorded[i] + "\n");
        }
        
        Utils.write(fpath + exportName + ".csv", txt.toString());
	}

	public void export_visualCSV()
	{
		export_visualCSV("");
	}
	
	public void export_visualCSV(String filename)
	{
		// An empty name builds a timestamped file under the export directory; any other name is
		// used as the full path.
		if (filename.length() == 0)
		{
			filename = comment + "_visual_" + Dates.now_tofilename_ms();
			String fpath = System.getProperty("user.dir") + File.separator + "export" + File.separator;
			filename = fpath + filename + ".csv";
	        File theDir = new File(fpath);
	        if (!theDir.exists()) {
	            try{
	                theDir.mkdir();
	            } 
	            catch(SecurityException se){
	            	Globala.db.error("Export directory not created");
	            } 
	        }
		}
        
        // Needs visualisation_magnitudes and visualisation_phases set, with phases at least as
        // long; with one value or fewer, nothing is written.
        if (visualisation_magnitudes.length > 1)
        {
        	StringBuffer txt = new StringBuffer();
        	
        	double freq = visualisation_f0;
        	// Frequencies are regenerated linearly rather than read from
        	// visualisation_magnitudes_freq: with f0 = 20, f1 = 5000 and 4 magnitudes the step is
        	// 1245, so the rows hold 20, 1265, 2510 and 3755, stopping one step short of f1.
        	double freq_add = (visualisation_f1 - visualisation_f0)* 1.0 / visualisation_magnitudes.length;
        	
        	txt.append("Frequency;Magnitude;Phase;Room temperature\n");
        	// Room temperature is written only on the first data row, which is where
        	// import_visualCSV reads it.
        	txt.append(Float.toString((float)freq) + ";" +Float.toString((float)visualisation_magnitudes[0]) + ";" + Float.toString((float)visualisation_phases[0]) + ";" + room_temperature +  "\n");
        	freq += freq_add;
        	
        	for (int i = 1; i < visualisation_magnitudes.length; i++) {
        		txt.append(Float.toString((float)freq) + ";" +Float.toString((float)visualisation_magnitudes[i]) + ";" + Float.toString((float)visualisation_phases[i]) +  "\n");
        		freq += freq_add;
        	}
        
        	Utils.write( filename, txt.toString());
        }
	}
	
	public static Measurement import_visualCSV(String filename)
	{
		Measurement me = new Measurement();
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		
		ArrayList<Double> magn = new ArrayList<Double>();
		ArrayList<Double> phas = new ArrayList<Double>();
		ArrayList<Double> freq = new ArrayList<Double>();
		try {
 
			br = new BufferedReader(new FileReader(filename));
			int line_cnt = 0;
			while ((line = br.readLine()) != null) {
                // use semicolon as separator
				String[] vals = line.split(cvsSplitBy);
				if (line_cnt == 0) {
					// Without the expected header, the measurement is returned with all its
					// visualisation arrays still null.
					if (!line.contains("Frequency;Magnitude;Phase;Room temperature")) return me;
				}
				else if (line_cnt == 1) {
					// The first data row supplies room temperature and f0; every data row then
					// overwrites f1, which ends as the last row's frequency.
					me.room_temperature = Double.parseDouble(vals[3]);
					me.visualisation_f0 = Double.parseDouble(vals[0]);
				}
				if (line_cnt > 0) {
					me.visualisation_f1 = Double.parseDouble(vals[0]);
					freq.add(Double.parseDouble(vals[0]));
					magn.add(Double.parseDouble(vals[1]));
					phas.add(Double.parseDouble(vals[2]));
				}
				line_cnt++;
			}
 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// I/O errors are only printed, so the arrays hold whatever rows were parsed before the
		// failure.
		me.visualisation_magnitudes = new double[magn.size()];
		me.visualisation_phases = new double[magn.size()];
		me.visualisation_magnitudes_freq = new double[magn.size()];
		// Both frequency fields refer to one array, so a write through either is seen through the
		// other.
		me.visualisation_phases_freq = me.visualisation_magnitudes_freq;
		for (int i = 0; i < magn.size(); i++)
		{
			me.visualisation_magnitudes[i] = magn.get(i).doubleValue();
			me.visualisation_phases[i] = phas.get(i).doubleValue();
			me.visualisation_magnitudes_freq[i] = freq.get(i).doubleValue();
		}
		
		File file = new File(filename);
		String name = file.getName();
		// Drops the last four characters of the file name, e.g. "sweep.csv" gives "sweep".
		me.comment = name.substring(0, name.length() - 4);
		return me;
	}
	
}
