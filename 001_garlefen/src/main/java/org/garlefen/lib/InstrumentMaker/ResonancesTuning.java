/*
 * Builds a semicolon-separated tuning table from a list of resonance frequencies. Each frequency
 * is compared, in cents, with the second resonance times a fixed ratio series, then corrected by a
 * linear target slope. The absolute corrected values are summed into a quality score. Two entry
 * points read frequencies and magnitudes from a frequency file, and one accepts frequencies alone.
 * Every path returns {table, score} and sends the table to Global.db.debug.
 */
package org.garlefen.lib.InstrumentMaker;

import static java.lang.Math.log;
import static java.lang.Math.pow;
import static org.apache.commons.math3.util.FastMath.abs;
import static org.garlefen.lib.comsol.Freq_Z_Files.FreqFileRead2FreqMagniSafe;
import static org.garlefen.lib.sound.Frequencies.ET_frequencies_cents;
import static org.garlefen.lib.sound.Frequencies.ET_frequencies_int;
import static org.garlefen.lib.sound.Frequencies.pos_to_note;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.garlefen.Global;

public class ResonancesTuning {
	
	public static String[] tuningCSV_COMSOLFreqFile(String freqfile) {
		double[][] ret = FreqFileRead2FreqMagniSafe(freqfile);
		return tuningCSV(ret);
	}
	
	public static String[] tuningCSV(double[] freq) {
		// The added magnitude row is all zeros, so the magnitude column prints 0.
		return tuningCSV(new double[][] {freq,new double[freq.length]});
	}
	
	public static String[] tuningCSV(double[][] freqmagni) {
		double[] freq = freqmagni[0];
		double magni[] = freqmagni[1];
		// These are the expected ratios to the second resonance in equal-tempered semitones: half,
		// unison, +7, octave, octave+4, +7 and +10, then two octaves, +2 and +4. Only the first
		// ten frequencies are tabulated.
		double[] rapp = new double[] {
				0.5, 1, pow(2,7d/12d), 2, 2*pow(2,4d/12d), 2*pow(2,7d/12d), 2*pow(2,10d/12d), 4, 4*pow(2,2d/12d), 4*pow(2,4d/12d)
				};	
		// The line runs through (1, 0) and (7, -20), so predict(i) = -20·(i-1)/6. For example,
		// predict(3) is -6.67 and predict(0) is +3.33.
		SimpleRegression sr = new SimpleRegression();
		sr.addData(1, 0);
		sr.addData(7, -20);
		
		String csv = "Note;Octave;Cents;Frequence (Hz);Magnitude (dB);Cents par rapp. 2eme resonance;Cents corrigé avec C aigu = -20 cents\n";
		double quality = 0;
		for(int i = 0 ; i < Math.min(freq.length,rapp.length);i++) {
			double fr = freq[i];
			double[] cents = ET_frequencies_cents(440,new double[] {fr},50);
			double[] pos = ET_frequencies_int(440,new double[] {fr},50);
			String[] note = pos_to_note((int) pos[0]);
			// freq[1] is the reference, so at least two frequencies are required. For example,
			// with freq[1] = 100 and freq[3] = 198, the ratio is 2 and the result is -17.4 cents,
			// which becomes -10.7 after the correction.
			double diffcentfreq = log(freq[i]/(freq[1]*rapp[i]))/log(2)*1200;
			quality = quality + abs(diffcentfreq-sr.predict(i));
			csv = csv + note[0] + ";" + note[1] + ";" + cents[0] + ";" + fr + ";" + magni[i] + ";" + diffcentfreq + ";" + (diffcentfreq-sr.predict(i)) + "\n";
		}
		// The score is appended as a final row so it is also kept in the table text.
		csv = csv + quality + ";\n";
		Global.db.debug(csv);
		return new String[]{csv,quality+""};
	}

	/**
	 * This gives the same result as tuningCSV_COMSOLFreqFile, with the table built inline.
	 */
	public static String[] freq_file_to_tuningCSV(String freqfile) {
		double[][] ret = FreqFileRead2FreqMagniSafe(freqfile);
		double[] freq = ret[0];
		double magni[] = ret[1];
		double[] rapp = new double[] {
				0.5, 1, pow(2,7d/12d), 2, 2*pow(2,4d/12d), 2*pow(2,7d/12d), 2*pow(2,10d/12d), 4, 4*pow(2,2d/12d), 4*pow(2,4d/12d)
				};	
		SimpleRegression sr = new SimpleRegression();
		sr.addData(1, 0);
		sr.addData(7, -20);
		
		String csv = "Note;Octave;Cents;Frequence (Hz);Magnitude (dB);Cents par rapp. 2eme resonance;Cents corrigé avec C aigu = -20 cents\n";
		double quality = 0;
		for(int i = 0 ; i < Math.min(freq.length,rapp.length);i++) {
			double fr = freq[i];
			double[] cents = ET_frequencies_cents(440,new double[] {fr},50);
			double[] pos = ET_frequencies_int(440,new double[] {fr},50);
			String[] note = pos_to_note((int) pos[0]);
			double frc = log(fr)/log(2)*1200;
			double frcm = frc-log(freq[1])/log(2)*1200;
			double diffcentfreq = log(freq[i]/(freq[1]*rapp[i]))/log(2)*1200;
			quality = quality + abs(diffcentfreq-sr.predict(i));
			csv = csv + note[0] + ";" + note[1] + ";" + cents[0] + ";" + fr + ";" + magni[i] + ";" + diffcentfreq + ";" + (diffcentfreq-sr.predict(i)) + "\n";
		}
		csv = csv + quality + ";\n";
		Global.db.debug(csv);
		return new String[]{csv,quality+""};
	}

}
