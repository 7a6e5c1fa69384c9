/*
 * Reads impedance measurement CSVs, recognised by a "Freq" / "Impedance data" second row, into
 * parallel frequency, magnitude and phase arrays. It picks resonances at the positions returned by
 * Util.maxima and can refine each peak on a smoothing cubic spline. main walks a measurement
 * directory, plots the magnitude between 10 and 1400 for each file, and writes each file's header
 * names and refined resonances into one CSV.
 */
package org.garlefen.lib.bias;

import java.io.File;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.Global;
import org.garlefen.lib.ClassLoader;
import org.garlefen.lib.Utils;
import org.garlefen.lib.graph.Curve;
import org.garlefen.lib.math.SmoothingCubicSpline;
import org.garlefen.lib.sound.Util;

public class BiasCSVConv {
	
	public static double[][] FreqFileRead2FreqMagni(String filename) {
		String[][] CSVl = Utils.readCsvFileOfString(filename);
		// Expected layout: row 0 holds a name cell, row 1 is the header, and frequency/magnitude
		// rows follow until a row starting with "Freq". Phase rows come after that row. Any other
		// file returns null.
		if(CSVl != null && CSVl.length > 2 && CSVl[0].length > 1 && CSVl[0][1].length() > 1 && CSVl[1][0].equals("Freq") && CSVl[1][1].equals("Impedance data")) {
			// Freq file
			int cnt = 0;
			// The first pass only counts rows so the arrays are sized exactly.
			for(int i = 2 ; i < CSVl.length && !CSVl[i][0].equals("Freq") ; i++) {
				cnt++;
			}
			double[] freq = new double[cnt];
			double[] magni = new double[cnt];
			double[] phase = new double[cnt];
			
			cnt = 0;
			int pos = 0;
			for(int i = 2 ; i < CSVl.length && !CSVl[i][0].equals("Freq") && !CSVl[i][0].equals("Time"); i++) {
				freq[cnt] = Double.parseDouble(CSVl[i][0]);
				magni[cnt] = Double.parseDouble(CSVl[i][1]);
				cnt++;
				pos = i;
			}
			cnt = 0;
			// pos is the last magnitude row and pos+1 is the "Freq" separator, so phases start at
			// pos+2. Column 1 of those rows fills phase in the same order as the frequencies.
			for(int i = pos+2 ; i < CSVl.length && !CSVl[i][0].equals("Freq") && !CSVl[i][0].equals("Time"); i++) {
				phase[cnt] = Double.parseDouble(CSVl[i][1]);
				cnt++;
			}
			
			return new double[][] {freq,magni,phase};
		} 
		return null;
	}
	
	/**
	 * Each nonzero entry of max is used as an index into all three rows, and entries above the
	 * frequency count are skipped. Counting first, then filling, gives arrays with no unused
	 * slots.
	 */
	public static double[][] resonances(double[][] freqmagni) {
		double[] max = Util.maxima(freqmagni[1]);
		int cnt = 0;
		for (int i = 0; i<max.length;i++) {
			if(max[i] != 0 && !(max[i] > freqmagni[0].length)) cnt++;
		}
		double[] freq = new double[cnt];
		double[] magn = new double[cnt];
		double[] phas = new double[cnt];
		
		cnt = 0;
		for (int i = 0; i<max.length;i++) {
			if(max[i] != 0 && !(max[i] > freqmagni[0].length)) {
				freq[cnt] = freqmagni[0][(int) max[i]];
				magn[cnt] = freqmagni[1][(int) max[i]];
				phas[cnt] = freqmagni[2][(int) max[i]];
				cnt++;
			}
		}
		return new double[][] {freq,magn,phas};
	}
	
	public static String[] name(String filename) {
		String[][] CSVl = Utils.readCsvFileOfString(filename);
		if(CSVl != null && CSVl.length > 2 && CSVl[0].length > 1 && CSVl[0][1].length() > 1 && CSVl[1][0].equals("Freq") && CSVl[1][1].equals("Impedance data")) {
			// Tab-separated fields of the first-row name cell.
			String[] name = CSVl[0][1].split("\t");
			return name;
		} 
		return null;
	}

	public static double[][] resonances2(double[][] freqmagni) {
		double[] max = Util.maxima(freqmagni[1]);
		int cnt = 0;
		for (int i = 0; i<max.length;i++) {
			if(max[i] != 0 && !(max[i] > freqmagni[0].length)) cnt++;
		}
		double[] freq = new double[cnt];
		double[] magn = new double[cnt];
		double[] phas = new double[cnt];
		int[] pos = new int[cnt];
		
		cnt = 0;
		for (int i = 0; i<max.length;i++) {
			if(max[i] != 0 && !(max[i] > freqmagni[0].length)) {
				freq[cnt] = freqmagni[0][(int) max[i]];
				magn[cnt] = freqmagni[1][(int) max[i]];
				phas[cnt] = freqmagni[2][(int) max[i]];
				pos[cnt] = (int) max[i];
				cnt++;
			}
		}
		
		// Higher precision for frequencies
		double step = freqmagni[0][1]-freqmagni[0][0];
		double alpha = 0.014;
		for(int i = 0 ; i < freq.length;i++) {
			double nbpoints = FastMath.max(3,freq[i]*alpha/step);
			double start = pos[i]-nbpoints/2;
			double stop = pos[i]+nbpoints/2;
						
			int cn = 0;
			for(int p = (int) FastMath.floor(start);p <= (int) FastMath.round(stop);p++) {
				if(p >= 0 && p < freqmagni[0].length) {
					cn++;
				}
			}
			double[] xl1 = new double[cn];
			double[] yl1 = new double[cn];
			
			cn = 0;
			for(int p = (int) FastMath.floor(start);p <= (int) FastMath.round(stop);p++) {
				if(p >= 0 && p < freqmagni[0].length) {
					xl1[cn] = freqmagni[0][p];
					yl1[cn] = freqmagni[1][p];
					cn++;
				}
			}
			
			// Refine the peak on a smoothing spline with decreasing search steps
			SmoothingCubicSpline scs = new SmoothingCubicSpline(xl1,yl1,1);
			double fs = step;
			// Each pass scans ±fss around the current best frequency in steps of fss/10 and keeps
			// only spline values above the stored magnitude. Each following pass is ten times
			// finer. Phase keeps its sampled value.
			for(double fss = step;fss > 1E-8;fss /= 10) {
				fs = fss/10;
				double fi = freq[i];
				for(double f = fi-fss;f <=fi+fss;f+=fs) {
					double mag = scs.evaluate(f);
					if(mag > magn[i]) {
						magn[i] = mag;
						freq[i] = f;
					}
				}
			}
		}
		
		return new double[][] {freq,magn,phas};
	}

	public static void main(String[] args) {
		ClassLoader.init();
		Global.db.pref.debug = 1;
		Global.db.pref.debug_csv = 0;
		Global.db.pref.debug_img = 1;
		Global.db.pref.debug_wav = 0;
		
		String path = ".." + File.separator + "OB_Analysis" + File.separator + "A_AJOUTER" + File.separator + "z_BIAS_measurements" + File.separator;
		String path2 = ".." + File.separator + "OB_Analysis" + File.separator + "A_AJOUTER" + File.separator + "z_BIAS_measurements_extracted" + File.separator;
		File f = new File(path);
		if(!f.exists()) System.out.println("No File/Dir");
		if(f.isDirectory()) {
			String CSV = "";
			for (final File file : f.listFiles()) {
				System.out.println(file.getName());
				double[][] ret = FreqFileRead2FreqMagni(file.getAbsolutePath());
				
				int cnt = 0;
				// Only samples strictly between 10 and 1400 are plotted, while resonances2 below
				// uses the full arrays.
				for(int i = 0 ; i < ret[0].length;i++) {
					if(ret[0][i] > 10 && ret[0][i] < 1400) cnt++;
				}
				double[] magnA = new double[cnt];
				double[] phasA = new double[cnt];
				
				cnt = 0;
				for(int i = 0 ; i < ret[0].length;i++) {
					if(ret[0][i] > 10 && ret[0][i] < 1400) {
						magnA[cnt] = ret[1][i];
						phasA[cnt] = ret[2][i];
						cnt++;
					}
				}
				
				double[] X = magnA;
				Util.normalise(X);
				// Sample index serves as the x axis of the plot.
				double Y[] = new double[X.length];
				for(int i = 0 ; i < X.length;i++) {
					Y[i] = i;
				}
				
				Curve.generate(3000, 600, Y, X, new double[] {}, path2 + file.getName() + "_magn.png");
				double[][] res = resonances2(ret);
				
				String[] names = name(file.getAbsolutePath());
				// Each file adds four rows: file name plus header names, then resonance
				// frequencies, magnitudes and phases.
				CSV = CSV + file.getName() + ";";
				for(int i = 0; i < names.length;i++) CSV = CSV + names[i] + ";";
				CSV = CSV + "\n";
				for(int i = 0; i < res[0].length;i++) CSV = CSV + res[0][i] + ";";
				CSV = CSV + "\n";
				for(int i = 0; i < res[1].length;i++) CSV = CSV + res[1][i] + ";";
				CSV = CSV + "\n";
				for(int i = 0; i < res[2].length;i++) CSV = CSV + res[2][i] + ";";
				CSV = CSV + "\n";
				
			}
			Utils.write(path2 + "InstrumentsResonances2.csv", CSV);
			System.out.println(CSV);
		}
	}
}
