/*
 * Static helpers for sample vectors held as double[]: joining, rescaling, smoothing, resampling,
 * peak and hill detection, Pearson correlation, envelopes and level measures. modifier_amplitude,
 * normalise and normalise0 change their argument in place, and the other transforms return new
 * arrays. The only shared state is the debug logger reached through
 * org.garlefen.lib.ClassLoader.g. Several methods build on each other: hill sizes its table with
 * nb_peaks, moyenne_maxima refines the indices from maxima(wavm, seuil), calc_SPL calls
 * soundPressureLevel per block, and the SmoothingCubicSpline overloads all end in the
 * four-argument one.
 */
package org.garlefen.lib.sound;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.Global;
import org.garlefen.lib.math.SmoothingCubicSpline;
import org.garlefen.lib.sound.FFT.FFT;

public class Util {

	/**
	 * Result holds all of s1 followed by all of s2, so its length is the sum of both lengths.
	 */
	public static double[] concat_sound(double[] s1, double[] s2) {
		double[] s = new double[s1.length + s2.length];

		System.arraycopy(s1, 0, s, 0, s1.length);
		System.arraycopy(s2, 0, s, s1.length, s2.length);

		return s;
	}

	/**
	 * Gain is applied sample by sample in place; modify must hold at least sound.length values.
	 */
	public static void modifier_amplitude(double[] sound, double[] modify) {
		for (int i = 0; i < sound.length; i++) {
			sound[i] *= modify[i];
		}

	}

	// ramene les données entre 0.0 et 1.0
	public static void normalise(double[] x) {
		normalise(x, 0, 1);
	}

	/**
	 * Linear map of [min, max] onto [mini, maxi]; for example {2, 4, 6} with the defaults becomes
	 * {0, 0.5, 1}.
	 */
	public static void normalise(double[] x, double mini, double maxi) {
		if (x.length == 0)
			return;
		double max = x[0];
		double min = x[0];
		for (int i = 0; i < x.length; i++) {
			if (x[i] > max)
				max = x[i];
			if (x[i] < min)
				min = x[i];
		}
		for (int i = 0; i < x.length; i++) {
			x[i] = (x[i] - min) / (max - min) * (maxi - mini) + mini;
		}
	}

	// Normalisation de l'image, en considerant que le 0 se deplace pas.
	// Permet d'avoir un 0 parfaitement au milieux de l'image
	public static void normalise0(double[] x) {
		normalise0(x, 0, 1);
	}

	/**
	 * Range chosen so that zero stays fixed at the centre of [mini, maxi] when the data straddles
	 * zero: {-1, 3} gives the symmetric range [-3, 3], so -1 maps to 1/3 and 3 maps to 1. When
	 * every value is positive, the range is extended downward so that the smallest value lands in
	 * the middle ({2, 4} gives 0.5 and 1). When every value is negative, it is extended upward so
	 * that the largest value lands in the middle.
	 */
	public static void normalise0(double[] x, double mini, double maxi) {
		if (x.length == 0)
			return;
		double max = x[0];
		double min = x[0];
		for (int i = 0; i < x.length; i++) {
			if (x[i] > max)
				max = x[i];
			if (x[i] < min)
				min = x[i];
		}
		double zer = 0;
		if (min > 0)
			zer = min;
		if (max < 0)
			zer = min;
		double maxdistzer = FastMath.max(FastMath.abs(min - zer), FastMath.abs(max - zer));
		if (min < 0 && max > 0) {
			max = maxdistzer;
			min = -maxdistzer;
		}

		// Only reached when all values are positive: min is mirrored below itself by the data
		// span.
		if (min > 0) {
			min = min - (max - min);
		}

		// Only reached when all values are negative: max is mirrored above itself by the span. If
		// min is exactly 0, none of these branches moves the range and 0 maps to mini.
		if (max < 0) {
			max = max + (max - min);
		}

		for (int i = 0; i < x.length; i++) {
			x[i] = (x[i] - min) / (max - min) * (maxi - mini) + mini;
		}
	}

	// supprime une zone de wav
	public static double[] remove_zone(double[] wav, int start, int end, int fade_window) {
		// Works on a copy, so wav is left untouched.
		double wav2[] = new double[wav.length];
		for (int i = 0; i < wav.length; i++) {
			wav2[i] = wav[i];
			// Samples from start to end, both included, are silenced.
			if (i >= start && i <= end) {
				wav2[i] = 0;
			}
			// Fade-out before the zone, linear from 1 down to 1/fade_window. With start 10 and
			// fade_window 4, i = 6 keeps full level and i = 9 is scaled by 0.25. A fade_window of
			// 0 never enters either fade branch.
			if (i >= start - fade_window && i < start) {
				double coeff = (double) (start - i) / (double) fade_window;
				wav2[i] = wav[i] * coeff;
			}
			// Mirror fade-in after the zone: end + 1 gets 1/fade_window and end + fade_window gets
			// full level.
			if (i > end && i <= end + fade_window) {
				double coeff = (double) (i - end) / (double) fade_window;
				wav2[i] = wav[i] * coeff;
			}
		}
		return wav2;
	}

	/**
	 * Triangular weighted moving average. The centre has weight smooth_window and a neighbour at
	 * distance j has weight smooth_window - j, so a window of 3 uses weights 1, 2, 3, 2, 1.
	 */
	public static double[] smooth(double[] wav, int smooth_window) {
		double[] wav2 = new double[wav.length];
		for (int i = 0; i < wav.length; i++) {
			double coeff = smooth_window;
			double val = wav[i] * smooth_window;
			for (int j = 1; j < smooth_window; j++) {
				if (i + j < wav.length) {
					double ncoeff = smooth_window - j;
					coeff += ncoeff;
					val += wav[i + j] * ncoeff;
				}
				if (i - j > 0) {
					double ncoeff = smooth_window - j;
					coeff += ncoeff;
					val += wav[i - j] * ncoeff;
				}
			}
			// Dividing by the sum of the weights actually used keeps the output on the input scale
			// near the edges, where neighbours are missing.
			val = 1.0 * val / coeff;
			wav2[i] = val;
		}

		return wav2;
	}

	// Ecriture d'un vecteur dans un fichier txt
	public static void write(double[] t, String filename) {
		BufferedWriter writer = null;
		try {
			File logFile = new File(filename);
			// Prints the resolved path before writing; each value is written as its Java string
			// form on its own line.
			System.out.println(logFile.getCanonicalPath());
			writer = new BufferedWriter(new FileWriter(logFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < t.length; i++) {
			try {
				writer.write(t[i] + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Close the writer
		try {
			writer.close();
		} catch (Exception e) {
		}
	}

	// calcule le nb de pic sur le vecteur wav
	public static int nb_peaks(double[] wav) {
		// Reads wav[1], so the vector must hold at least two samples.
		boolean go_up = true; // indique si le son monte ou descend par rapport
								// à la frame precedente
		boolean go_up_old = true; // indique si le son monte ou descend par
									// rapport à la frame precedente
		int nb_max = 0; // indique le nb de maximum sur la frame

		if (wav[1] < wav[0]) {
			go_up = false;
			go_up_old = false;
		}
		for (int i = 1; i < wav.length; i++) {
			// Equal neighbours count as rising.
			if (wav[i] < wav[i - 1]) {
				go_up = false;
			} else {
				go_up = true;
			}

			// si on vient de passer un extremum
			if (go_up != go_up_old) {
				// Only falling-to-rising turns (local minima) are counted. The final increment
				// turns the count into the number of hills those minima separate: {1, 3, 2, 4, 1}
				// has one such turn and yields 2.
				if (go_up == true)
					nb_max++;
				go_up_old = go_up;
			}

		}
		nb_max++;

		return nb_max;
	}

	// differences between two part of two vectors (without wrapping)
	public static double differences(double[] x, double[] y, int xi, int yi, int n) {
		// Sum of absolute differences over n aligned samples. If either window runs past its
		// vector, it prints a message and returns 0.
		if (xi < 0 || xi > x.length - n || yi < 0 || yi > y.length - n) {
			System.out.println("differences error  " + x.length + " " + y.length + " " + xi + " " + yi + " " + n);
			return 0.0;
		}
		double ret = 0.0;
		for (int i = 0; i < n; i++) {
			ret += Math.abs(x[xi + i] - y[yi + i]);
		}
		return ret;
	}

	// autocorrelation of a vector x
	public static double[] AutoCorrelation(double[] x) {
		// Uses lags 0 to length/2 - 1, each comparing the first length/2 samples with the window
		// shifted by the lag. With length 8, lag 3 compares x[0..3] with x[3..6], which still
		// fits. Lag 0 yields 1 unless the window is constant.
		double[] ret = new double[x.length / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Correlation(x, x, 0, i, ret.length);
		}

		return ret;

	}

	// return coeff_pearson of two parts of two vectors
	public static double Correlation(double[] x, double[] y, int xi, int yi, int n) {
		double nr = 0.0; // numerator
		double dr_1 = 0.0; // denominator 1
		double dr_2 = 0.0; // denominator 2
		double dr_3 = 0.0; // denominator 3
		double dr = 0.0; // denominator

		// Both windows must lie fully inside their vectors; otherwise the result is 0 after a
		// message.
		if (xi < 0 || xi > x.length - n || yi < 0 || yi > y.length - n) {
			System.out.println("correlation error " + xi + " " + yi + " " + n + " " + x.length + " " + y.length);
			return 0.0;
		}
		if (n < 0) {
			System.out.println("correlation error n<0 " + n);
			return 0.0;
		}

		double[] xx = new double[n];
		double[] xy = new double[n];
		double[] yy = new double[n];

		double sum_y = 0.0;
		double sum_yy = 0;
		double sum_xy = 0;
		double sum_x = 0;
		double sum_xx = 0;

		for (int i = 0; i < n; i++) {
			xx[i] = x[i + xi] * x[i + xi];
			yy[i] = y[i + yi] * y[i + yi];
		}

		for (int i = 0; i < n; i++) {
			sum_x += x[i + xi];
			sum_y += y[i + yi];
			sum_xx += xx[i];
			sum_yy += yy[i];
			sum_xy += x[i + xi] * y[i + yi];
		}

		// Pearson r = (nΣxy - ΣxΣy) / sqrt((nΣx² - (Σx)²)(nΣy² - (Σy)²)), computed from the
		// running sums.
		nr = (n * sum_xy) - (sum_x * sum_y);
		double sum_x2 = sum_x * sum_x;
		double sum_y2 = sum_y * sum_y;
		dr_1 = (n * sum_xx) - (sum_x2);
		dr_2 = (n * sum_yy) - (sum_y2);
		dr_3 = dr_1 * dr_2;
		dr = FastMath.sqrt(dr_3);

		double r;
		// A zero denominator (either window constant) returns 0 instead of dividing.
		if (dr == 0.0) {
			r = 0;
		} else {
			r = nr / dr;
		}

		xx = null;
		xy = null;
		yy = null;
		return r;
	}

	// Pearson coefficient where samples outside the vectors count as zero
	public static double CorrelationZero(double[] x, double[] y, int xi, int yi, int n) {
		double nr = 0.0; // numerator
		double dr_1 = 0.0; // denominator 1
		double dr_2 = 0.0; // denominator 2
		double dr_3 = 0.0; // denominator 3
		double dr = 0.0; // denominator

		if (n < 0) {
			System.out.println("correlation error n<0 " + n);
			return 0.0;
		}

		double[] xx = new double[n];
		double[] xy = new double[n];
		double[] yy = new double[n];

		double sum_y = 0.0;
		double sum_yy = 0;
		double sum_xy = 0;
		double sum_x = 0;
		double sum_xx = 0;

		for (int i = 0; i < n; i++) {
			if (i + xi >= 0 && i + xi <= x.length - 1) {
				xx[i] = x[i + xi] * x[i + xi];
			} else {
				xx[i] = 0;
			}
			if (i + yi >= 0 && i + yi <= y.length - 1) {
				yy[i] = y[i + yi] * y[i + yi];
			} else {
				yy[i] = 0;
			}
		}

		for (int i = 0; i < n; i++) {
			if (i + xi >= 0 && i + xi <= x.length - 1) {
				sum_x += x[i + xi];
			}
			if (i + yi >= 0 && i + yi <= y.length - 1) {
				sum_y += y[i + yi];
			}
			sum_xx += xx[i];
			sum_yy += yy[i];
			if (i + xi >= 0 && i + xi <= x.length - 1 && i + yi >= 0 && i + yi <= y.length - 1) {
				sum_xy += x[i + xi] * y[i + yi];
			}
		}

		nr = (n * sum_xy) - (sum_x * sum_y);
		double sum_x2 = sum_x * sum_x;
		double sum_y2 = sum_y * sum_y;
		dr_1 = (n * sum_xx) - (sum_x2);
		dr_2 = (n * sum_yy) - (sum_y2);

		dr_3 = dr_1 * dr_2;

		dr = FastMath.sqrt(dr_3);

		double r;
		if (dr == 0.0) {
			r = 0;
		} else {
			r = nr / dr;
		}

		xx = null;
		xy = null;
		yy = null;
		return r;
	}

	// detect different "hill" in wav and return a set of table to be analized
	public static double[][] hill(double[] wav) {
		// The row count comes from nb_peaks, which follows the same direction rules, so the rows
		// filled here should match it exactly.
		double[][] ret = new double[nb_peaks(wav)][3];

		int old_pos = 0;
		double max = wav[0];
		int max_i = 0;
		boolean go_up = true; // indique si le son monte ou descend par rapport
								// à la frame precedente
		boolean go_up_old = true; // indique si le son monte ou descend par
									// rapport à la frame precedente
		int nb_max = 0; // indique le nb de maximum sur la frame

		if (wav[1] < wav[0]) {
			go_up = false;
			go_up_old = false;
		}
		for (int i = 1; i < wav.length; i++) {
			if (wav[i] > max) {
				max_i = i;
				max = wav[i];
			}

			if (wav[i] < wav[i - 1]) {
				go_up = false;
			} else {
				go_up = true;
			}

			// si on vient de passer un extremum
			if (go_up != go_up_old) {
				if (go_up == true) {
					nb_max++;

					ret[nb_max - 1][0] = old_pos;
					old_pos = i;
					ret[nb_max - 1][1] = i;

					ret[nb_max - 1][2] = max_i;
					// Maximum tracking restarts at the split sample for the next hill.
					max = wav[i];
					max_i = i;

				}

				go_up_old = go_up;
			}

		}
		nb_max++;

		ret[ret.length - 1][0] = old_pos;
		ret[ret.length - 1][1] = wav.length;
		ret[ret.length - 1][2] = max_i;

		// Logs through the global debugger if the filled row count disagrees with nb_peaks.
		if (nb_max != ret.length) {
			Global g = org.garlefen.lib.ClassLoader.g;
			g.db.error("Error length");
		}

		return ret;
	}

	/**
	 * Two passes over the same direction logic: the first counts local maxima to size the array,
	 * the second stores their indices. Index 0 is included if the signal starts falling, and the
	 * last index is included if it ends rising. Plateaus count as rising, so a flat peak is
	 * recorded at its last sample. For {1, 3, 2, 4} the result is {1, 3}.
	 */
	public static double[] maxima(double[] wavm) {
		boolean go_up = true; // rising: true, falling: false
		boolean go_up_old = true; // rising: true, falling: false
		int nb_max = 0;

		if (wavm[1] < wavm[0]) {
			go_up = false;
			go_up_old = false;
			nb_max++;
		}
		for (int i = 1; i < wavm.length; i++) {
			if (wavm[i] < wavm[i - 1]) {
				go_up = false;
			} else {
				go_up = true;
			}
			if (go_up != go_up_old) {
				if (go_up == false) {
					nb_max++;
				}
				go_up_old = go_up;
			}
		}
		if (go_up == true) {
			nb_max++;
		}
		double[] lst_max = new double[nb_max];

		nb_max = 0;
		if (wavm[1] < wavm[0]) {
			go_up = false;
			go_up_old = false;
			lst_max[0] = 0;
			nb_max++;
		}
		for (int i = 1; i < wavm.length; i++) {
			if (wavm[i] < wavm[i - 1]) {
				go_up = false;
			} else {
				go_up = true;
			}
			if (go_up != go_up_old) {
				if (go_up == false) {
					// The peak is the sample before the first fall.
					lst_max[nb_max] = i - 1;
					nb_max++;
				}
				go_up_old = go_up;
			}
		}
		if (go_up == true) {
			lst_max[nb_max] = wavm.length - 1;
		}

		return lst_max;
	}

	// Calcul les maxima au dessus d'un seuil
	public static double[] maxima(double[] wavm, double seuil) {
		double[] lfreq = null;
		int cnt = 0;

		boolean iszero = true;
		boolean iszero_old = iszero;

		// Comptage des frequences
		for (int i = 0; i < wavm.length; i++) {
			if (wavm[i] > seuil) {
				iszero = false;
			}

			// The last index is forced to close any open run so it still gets reported. A lone
			// sample above the threshold at the last index opens no run and is skipped.
			if (wavm[i] <= seuil || wavm.length - 1 == i) {
				iszero = true;
			}

			if (iszero_old != iszero) {
				if (!iszero) {
					cnt++;
				}
			}
			iszero_old = iszero;
		}

		// Memorisation des frequences
		lfreq = new double[cnt];
		cnt = 0;
		iszero = true;
		iszero_old = iszero;
		int position_dep = 0;
		int position_fin = 0;
		for (int i = 0; i < wavm.length; i++) {
			if (wavm[i] > seuil) {
				iszero = false;
			}

			if (wavm[i] <= seuil || wavm.length - 1 == i) {
				iszero = true;
			}

			if (iszero_old != iszero) {
				if (!iszero) {
					position_dep = i;
				}
			}
			if (iszero_old != iszero) {
				if (iszero) {

					position_fin = i;

					double max = wavm[position_dep];
					int maxi = position_dep;
					// The search covers the run plus its closing sample. For seuil 0.5 and {0,
					// 0.7, 0.9, 0.2, 0.8}, the run is 1..3 and the result is {2}.
					for (int j = position_dep; j < position_fin + 1; j++) {
						if (wavm[j] > max) {
							max = wavm[j];
							maxi = j;
						}
					}
					lfreq[cnt] = maxi;
					cnt++;

				}
			}
			iszero_old = iszero;
		}
		return lfreq;
	}

	// Calcul le point moyen entre les maximas au dessus d'un seuil
	public static double[] moyenne_maxima(double[] wavm, double seuil) {
		double[] lfreq = maxima(wavm, seuil);
		for (int k = 0; k < lfreq.length; k++) {
			double maxi = lfreq[k];
			double min_i = maxi;
			double max_i = maxi;

			double val = maxi * wavm[(int) maxi];
			double coeff = wavm[(int) maxi];
			for (double i = maxi - 1; i >= 0 && wavm[(int) i] > 0.5; i--) {
				min_i = i;
			}
			for (double i = maxi + 1; i < wavm.length && wavm[(int) i] > 0.5; i++) {
				max_i = i;
			}

			// half-width: the smaller distance from the maximum to either border
			if (Math.abs(min_i - maxi) != Math.abs(max_i - maxi)) {
				if (Math.abs(min_i - maxi) < Math.abs(max_i - maxi)) {
					min_i = Math.abs(min_i - maxi);
				} else {
					min_i = Math.abs(max_i - maxi);
				}
			} else {
				min_i = Math.abs(min_i - maxi);
			}

			for (double i = maxi - 1; Math.abs(i - maxi) <= min_i; i--) {
				coeff = coeff + wavm[(int) i];
				val = val + (i * wavm[(int) i]);
			}
			for (double i = maxi + 1; Math.abs(i - maxi) <= min_i; i++) {
				coeff = coeff + wavm[(int) i];
				val = val + (i * wavm[(int) i]);
			}

			// Worked case: {0.2, 0.6, 1.0, 0.8, 0.7, 0.1} gives a maximum at 2 with borders 1 and
			// 4, so the half-width is 1. The centroid is (1·0.6 + 2·1.0 + 3·0.8) / 2.4 ≈ 2.083.
			val = val / coeff;
			lfreq[k] = val;

		}
		return lfreq;
	}

	/**
	 * Half of max minus min over consecutive, non-overlapping blocks of pas samples. A trailing
	 * partial block is dropped: length 10 with pas 4 gives 2 values, and samples 8 and 9 are
	 * ignored.
	 */
	public static double[] calc_peaktopeak(double[] s, int pas) {
		int mesure_pp_maximas_pas = pas;

		Global g = org.garlefen.lib.ClassLoader.g;
		g.db.debug("calc_ppmaximas");

		int wavm_c = 0;
		double[] mesure_pp_maximas = new double[s.length / mesure_pp_maximas_pas];
		for (int i = 0; i <= s.length - mesure_pp_maximas_pas; i += mesure_pp_maximas_pas) {
			double max = s[i];
			double min = max;
			for (int j = 0; j < mesure_pp_maximas_pas; j++) {
				if (s[i + j] > max) {
					max = s[i + j];
				}
				if (s[i + j] < min) {
					min = s[i + j];
				}
			}
			mesure_pp_maximas[wavm_c] = (max - min) / 2.0;
			wavm_c++;
		}
		g.db.debugIMG("calc_peaktopeak mesure_pp_maximas", mesure_pp_maximas);
		return mesure_pp_maximas;
	}

	public static double dB_level(double amplitude) {
		// Amplitude 0.1 gives -20 dB.
		return 20 * Math.log10(amplitude);
	}

	public static double[] envelope(double[] s) {
		return envelope_Analytic(s);
	}

	public static double[] envelope_Analytic(double[] s) {
		// FFT.magnitude works on a clone, so the caller's array is kept as is.
		double[] r = s.clone();
		FFT.magnitude(r);
		return r;

	}

	/**
	 * Centred window from i - window/2 over window samples. Positions outside the array add
	 * nothing, but the divisor stays window, which lowers values near the ends.
	 */
	public static double[] envelope_RMS(double[] s, int window) {
		double[] rms = new double[s.length];
		int windowd2 = (int) (window / 2.0);
		for (int i = 0; i < s.length; i++) {
			double val = 0;
			for (int j = 0; j < window; j++) {
				int pos = i + j - windowd2;
				if (pos > 0 && pos < s.length) {
					val += s[pos] * s[pos];
				}
			}
			rms[i] = Math.sqrt(val / window);
		}
		return rms;
	}

	/**
	 * For each sample, half the spread between max and min over positions i - w2 to i + w2 - 1,
	 * clipped to the array, with i itself always included.
	 */
	public static double[] envelope_PeakToPeak(double[] s, int window) {
		double[] env = new double[s.length];
		int w2 = (int) (window / 2.0);
		for (int i = 0; i < s.length; i++) {
			double max = s[i];
			double min = max;
			for (int j = -w2; j < w2; j++) {
				int p = i + j;
				if (p >= 0) {
					if (p > s.length - 1)
						break;
					if (s[p] > max)
						max = s[p];
					if (s[p] < min)
						min = s[p];
				}
			}
			env[i] = (max - min) / 2.0;

		}
		return env;
	}

	/**
	 * One soundPressureLevel value per full block of pas samples; a trailing partial block is
	 * dropped, as in calc_peaktopeak.
	 */
	public static double[] calc_SPL(double[] s, int pas) {
		int mesure_pp_maximas_pas = pas;

		Global g = org.garlefen.lib.ClassLoader.g;
		g.db.debug("calc_ppmaximas");

		int wavm_c = 0;
		double[] mesure_pp_maximas = new double[s.length / mesure_pp_maximas_pas];
		for (int i = 0; i <= s.length - mesure_pp_maximas_pas; i += mesure_pp_maximas_pas) {
			mesure_pp_maximas[wavm_c] = soundPressureLevel(s, i, mesure_pp_maximas_pas);
			wavm_c++;
		}
		g.db.debugIMG("calc_SPL mesure_pp_maximas", mesure_pp_maximas);
		return mesure_pp_maximas;
	}

	public static double[] SmoothingCubicSpline(double[] y, double rho) {
		return SmoothingCubicSpline(y, rho, y.length);
	}

	/**
	 * Uses sample indices as abscissae.
	 */
	public static double[] SmoothingCubicSpline(double[] y, double rho, int length) {
		double[] x = new double[y.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = i;
		}
		return SmoothingCubicSpline(x, y, rho, length);
	}

	public static double[] SmoothingCubicSpline(double[] x, double[] y, double rho, int length) {
		SmoothingCubicSpline scs = new SmoothingCubicSpline(x, y, rho);
		double[] r = new double[length];
		for (int i = 0; i < length; i++) {
			// Resamples onto length evenly spaced points from 0 toward x.length. With 100 samples
			// and length 200, it evaluates at 0, 0.5, …, 99.5.
			r[i] = scs.evaluate(((i * 1.0 / length) * x.length));
		}
		return r;
	}

	/**
	 * final_length only gates the call: below y.length it logs and returns 0. Otherwise it blends
	 * the two neighbours of i, so y = {2, 6} at i = 0.25 gives 3. At or past the last index it
	 * returns y[floor(i)].
	 */
	public static double linear_interpolate(double[] y, double i, int final_length) {
		if (final_length < y.length) {
			Global g = org.garlefen.lib.ClassLoader.g;
			g.db.debug("Can't interpolate, size");
			return 0;
		}

		int min = (int) Math.floor(i);
		int max = min + 1;
		if (max >= y.length)
			return y[min];
		return y[min] * (1 - (i - min)) + y[max] * (i - min);
	}

	/**
	 * Doubles the length by inserting midpoints; the last inserted slot repeats the final value,
	 * so {1, 3} becomes {1, 2, 3, 3}.
	 */
	public static double[] linear_2x(double[] y) {
		double[] y2 = new double[y.length * 2];
		for (int i = 0; i < y.length; i++) {
			y2[i * 2] = y[i];
			y2[i * 2 + 1] = (y[i] + y[Math.min(i + 1, y.length - 1)]) / 2;
		}
		return y2;
	}

	/**
	 * Triangular weighted mean. The weights |j| - w2 are all negative, and dividing by their
	 * equally negative sum leaves effective weights w2 - |j|. A window of 4 gives w2 = 2.5 and
	 * weights 0.5, 1.5, 2.5, 1.5, 0.5. For a window of 3, the outer pair gets weight 0.
	 */
	public static double[] smooth_means(double[] y, int window) {
		double w2 = (window + 1) / 2.0;
		double[] z = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			double nb = 0;
			double val = 0;
			for (int j = -(int) w2; j <= (int) w2; j++) {
				int pos = i + j;
				if (pos >= 0 && pos < y.length) {
					double coeff_i = Math.abs(j) - w2;
					val += y[pos] * coeff_i;
					nb += coeff_i;
				}
			}
			z[i] = val / nb;
		}
		return z;
	}

	public static double[] means(double[] y, int length) {
		return means(y, length, true);
	}

	/**
	 * Downsamples to length values, each an average over about step = y.length / length samples
	 * around i·step. A length above y.length logs and returns zeros.
	 */
	public static double[] means(double[] y, int length, boolean zero_padding) {
		double[] y2 = new double[length];
		if (length > y.length) {
			Global g = org.garlefen.lib.ClassLoader.g;
			g.db.debug("Can't calculate means");
			return y2;
		}
		double step = y.length * 1.0 / length;
		for (int i = 0; i < length; i++) {
			double cnt = 0;
			for (double j = -step / 2; j < step / 2; j++) {
				int pos = (int) (i * 1.0 * step + j);
				if (pos > 0 && pos < y.length) {
					y2[i] += y[pos];
					if (!zero_padding)
						cnt++;
				}
			}
			// With zero_padding, the divisor is always step, so windows clipped at the edges read
			// low. Without it, only the samples actually summed are counted.
			if (zero_padding) {
				y2[i] /= step;
			} else {
				y2[i] /= cnt;
			}

		}
		return y2;
	}

	public static double calculateRMSLevel(double[] y)// y is the array of
														// the extracted data
	{
		double lSum = 0;
		for (int i = 0; i < y.length; i++)
			lSum = lSum + y[i];

		double dAvg = lSum / y.length;

		double sumMeanSquare = 0d;
		for (int j = 0; j < y.length; j++)
			sumMeanSquare = sumMeanSquare + Math.pow(y[j] - dAvg, 2d);

		double averageMeanSquare = sumMeanSquare / y.length;
		// Square root of the mean squared deviation from the average, with 0.5 added to it.
		return Math.pow(averageMeanSquare, 0.5d) + 0.5;
	}

	/**
	 * Calculate the Sound Pressure Level in dB
	 * 
	 * @param buffer
	 *            double array of samples
	 * @param start
	 *            starting location of where this method looks at, this must be
	 *            a >= 0 value
	 * @param length
	 *            the length of calculation. Also, it must be a >= 0 value
	 * @return returns the sound pressure level value in dB
	 */
	public static double soundPressureLevel(double[] buffer, int start, int length) {
		// Root of the summed squares divided by length, converted to dB and clamped to [-150, 0].
		// For example, four samples of 0.5 give sqrt(1) / 4 = 0.25, about -12.04 dB. A silent
		// block gives log10(0) = negative infinity, which the clamp turns into -150.
		double value = Math.pow(localEnergy(buffer, start, length), 0.5);
		value = value / length;
		value = linearToDecibel(value);
		if (value > 0)
			value = 0;
		if (value < -150)
			value = -150;
		return value;
	}

	/**
	 * Calculate the sound pressure level for the full buffer size of the given
	 * double array
	 * 
	 * @return returns the sound pressure level value in dB
	 */
	public static double soundPressureLevel(double[] buffer) {
		return soundPressureLevel(buffer, 0, buffer.length);
	}

	/**
	 * A helper function used to get the energy in the buffer array
	 */
	private static double localEnergy(double[] buffer, int start, int length) {
		// Sum of squares over buffer[start] to buffer[start + length - 1]; the caller must keep
		// that range inside the buffer.
		double power = 0.0D;
		for (int i = 0; i < length; i++) {
			double element = buffer[i + start];
			power += element * element;
		}
		return power;
	}

	/**
	 * The dB value
	 * 
	 * @return returns the value in dB
	 */
	private static double linearToDecibel(double value) {
		return 20.0 * Math.log10(value);
	}

}
