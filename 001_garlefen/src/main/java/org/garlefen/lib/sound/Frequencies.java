/*
 * Pitch utilities built on twelve-tone equal temperament around a reference pitch a3: harmonic
 * series, snapping frequencies to the tempered grid, and converting between note names, grid
 * positions and frequencies. Positions count semitones from a3, with A of octave 4 at 0 and octave
 * numbers changing at C. Also maps sharps to French names and converts between Hz and mel.
 */
package org.garlefen.lib.sound;

import org.apache.commons.math3.util.FastMath;

public class Frequencies  {

	/**
	 * Multiples of base_frequency start at 1x when trouver_note_pedale is true, else at 2x; base
	 * 100 and number 3 give 100, 200, 300 or 200, 300, 400.
	 */
	public static double[] natural_frequencies(double base_frequency, int number, boolean trouver_note_pedale) {
		double[] freq_naturelles = new double[number];
		for (int i = 0; i < number; i++) {
			if (trouver_note_pedale) {
				freq_naturelles[i] = (i + 1) * base_frequency;
			} else {
				freq_naturelles[i] = (i + 2) * base_frequency;
			}
		}
		return freq_naturelles;
	}

	/**
	 * For each freq[i], scans semitone positions j from -1000 to 999 and measures a3·2^(j/12)
	 * against freq[i] in cents, rounded to 0.01. It keeps the last j that falls in [cents_max-100,
	 * cents_max], and unmatched entries stay 0. Example: a3 440, freq 450 and cents_max 50 match j
	 * 0 at about -38.9 cents, giving 440, 38.9 or 0 for "freqs", "cents" or "pos".
	 */
	public static double[] ET_frequencies(double a3, double freq[], double cents_max, String type) {

		double freq_eq[] = new double[freq.length];
		for (int i = 0; i < freq.length; i++) {
			for (int j = -1000; j < 1000; j++) {
				double f = a3 * FastMath.pow(2, j / 12.);
				double cents = FastMath.round(100.0 * (FastMath.log(f / freq[i]) / FastMath.log(2)) * 1200.0) / 100.0;
				if (cents >= cents_max - 100 && cents <= cents_max) {
					if (type == "freqs")
						freq_eq[i] = f;
					if (type == "cents")
						freq_eq[i] = -cents;
					if (type == "pos")
						freq_eq[i] = j;

				}
			}
		}
		return freq_eq;
	}

	public static double[] ET_frequencies(double a3, double freq[], double cents_max) {
		return ET_frequencies(a3, freq, cents_max, "freqs");
	}

	public static double[] ET_frequencies_cents(double a3, double freq[], double cents_max) {
		return ET_frequencies(a3, freq, cents_max, "cents");
	}

	public static double[] ET_frequencies_int(double a3, double freq[], double cents_max) {
		return ET_frequencies(a3, freq, cents_max, "pos");
	}

	public static double ET_frequencies(double a3, String note, int octave, double cents) {
		octave--;
		note = note.toUpperCase();
		String ps = "A BC D EF G ";
		int pos = ps.indexOf(note.substring(0, 1));
		if (note.length() == 2) {
			String stt = note.substring(1, 2);
			if (stt.equals("#"))
				pos++;
			if (stt.equals("B"))
				pos--;
		}

		// C to G# are counted below A, so C becomes -9 and C octave 4 with a3 440 gives about
		// 261.6 Hz; B# and Cb then move an octave to stay next to B and C.
		if (pos > 2)
			pos -= 12;
		if (note.equals("B#"))
			pos += 12;
		if (note.equals("CB"))
			pos -= 12;
		pos += (octave - 3) * 12;

		double f = a3 * FastMath.pow(2, (pos + cents / 100.) / 12.);
		return f;

	}

	public static String[] pos_to_note(int pos) {
		String ps = "ABBCDDEEFGGA";
		String ps2 = " b  b b  b b";
		int octave = 4;
		while (pos <= 0) {
			pos = pos + 12;
			octave--;
		}
		while (pos >= 12) {
			pos = pos - 12;
			octave++;
		}
		// Octave numbers change at C (index 3), matching ET_frequencies: pos -9 gives C 4 and pos
		// 1 gives Bb 4.
		if (pos > 2)
			octave++;
		String st = "";
		st = st + ps.substring(pos, pos + 1);
		if (ps2.substring(pos, pos + 1).equals("b"))
			st = st + ps2.substring(pos, pos + 1);

		return new String[] { st, Integer.toString(octave) };

	}
	/**
	 * Only uppercase naturals and sharps are mapped; flats and any other string give "".
	 */
	public static String FrenchNote(String note) {
	
		switch (note) {
		case "A":
			return "La";
		case "A#":
			return "La#";
		case "B":
			return "Si";
		case "C":
			return "Do";
		case "C#":
			return "Do#";
		case "D":
			return "Ré";
		case "D#":
			return "Ré#";
		case "E":
			return "Mi";
		case "F":
			return "Fa";
		case "F#":
			return "Fa#";
		case "G":
			return "Sol";
		case "G#":
			return "Sol#";
		}
		return "";
	}
	public static int FrenchOctave(int octave) {
		if (octave < 1) {
			return octave - 2;
		} else {
			return octave - 1;
		}
	}
	
	public static double freq_to_mel(double freq) {
		double mel = 2595*FastMath.log10(1+freq/700);
		return mel;
	}
	
	public static double mel_to_freq(double mel) {
		double freq = 700*((FastMath.pow(10,mel/2595))-1);
		return freq;
	}
}
