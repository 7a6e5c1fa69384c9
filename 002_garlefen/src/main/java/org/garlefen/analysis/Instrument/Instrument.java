/*
 * Models a brass instrument as arrays of valves and slides, and derives playing setups and their
 * frequencies from them. The type-string constructor fills in tonality and the standard valves and
 * slides. create_combinations then enumerates every valve subset and, for each subset, every
 * min/max position of the slides it engages, storing the result as Combination objects. Fingerings
 * and slide positions travel as "+"-joined strings and are turned back into arrays by the
 * overloaded fingering and slides_pos methods. Combination_to_freq_down turns a combination into a
 * frequency factor, which ETfrequencies and buffer_resonances apply to the series built from
 * tonality.
 */
package org.garlefen.analysis.Instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.Frequencies;
import org.garlefen.lib.sound.SoundGenerator;

//	*slide can be a rotary valve
public class Instrument implements Serializable {
	private static final long serialVersionUID = 0;

	public String ID = "";

	public Date creation_date, modification_date;
	public String type;
	public String complement;
	public double a3;
	/**
	 * Semitone offset of the pedal note from the reference pitch: ETfrequencies uses reference ×
	 * 2^(tonality/12), so -23 with 440 gives about 116.5 Hz; length_to_freq_coeff also scales the
	 * tube length by it.
	 */
	public double tonality;
	public boolean compensating = false;
	public Valve[] valves = new Valve[0];
	public Slide[] slides = new Slide[0];
	/**
	 * Null until create_combinations fills it.
	 */
	public Combination[] combinations;

	public String manufacturer;
	public String model;
	public String SN;
	public java.util.Date manufacture_date;

	public Instrument() {
		creation_date = Dates.now();
		modification_date = Dates.now();
		ID = Utils.generate_ID();
	}

	/**
	 * Sets the reference to 440 and, when the type matches one of four literals, a tonality and
	 * the standard valve and slide counts; any other type keeps empty valve and slide arrays and
	 * tonality 0.
	 */
	public Instrument(String instrument_type) {
		type = instrument_type;
		a3 = 440;
		if (type == "Trumpet") {
			tonality = -23.;
			create_standard_valves(3);
			create_standard_slides(4);
		}
		if (type == "Trombone") {
			tonality = -35.;
			create_standard_valves(1);
			create_standard_slides(2);
		}
		if (type == "Euphonium") {
			tonality = -35.;
			create_standard_valves(4);
			create_standard_slides(5);
		}
		if (type == "Tuba") {
			tonality = -47.;
			create_standard_valves(4);
			create_standard_slides(5);
		}
	}

	/**
	 * Replaces the valve array with number default valves and gives the first four the standard
	 * drops of 200, 100, 300 and 500 cents with fingerings "1" to "4"; entries past index 3 keep
	 * Valve defaults. Trombone sets only the first one or two entries (slide at -600 cents with
	 * fingering "7", rotary valve at -500 with "V1") and returns early.
	 */
	public void create_standard_valves(int number) {
		valves = new Valve[number];
		for (int i=0; i<valves.length; i++) {
			valves[i] = new Valve();
		}
		if (type == "Trombone") {
			if (number >= 1) {
				valves[0].cents = -600;
				valves[0].fingering_number = "7";
				valves[0].type = "slide";
			}
			if( number == 2) {
				valves[1].cents = -500;
				valves[1].fingering_number = "V1";
				valves[1].type = "rotary valve";
			}
			return;
		} 
		if( number > 0) {
			valves[0].cents = -200;
			valves[0].fingering_number = "1";
			valves[0].type = "valve";
		}
		if( number > 1) {
			valves[1].cents = -100;
			valves[1].fingering_number = "2";
			valves[1].type = "valve";
		}
		if( number > 2) {
			valves[2].cents = -300;
			valves[2].fingering_number = "3";
			valves[2].type = "valve";
		}
		if( number > 3) {
			valves[3].cents = -500;
			valves[3].fingering_number = "4";
			valves[3].type = "valve";
		}

		// Reached only when compensating was set true before the call; the type-string constructor
		// leaves it false.
		if( number == 4 && compensating == true && (type == "Euphonium" || type == "Baryton")){
			valves[0].compensating_cents = 0;
			valves[1].compensating_cents = 0;
			valves[2].compensating_cents = 0;
		}

		if( number == 5 && compensating == true && (type == "French horn")){
			valves[0].compensating_cents = 0;
			valves[1].compensating_cents = 0;
			valves[2].compensating_cents = 0;
		}
	}

	/**
	 * Replaces the slide array with number default slides. Slide 0 is the general tuning slide,
	 * tied to fingering "0"; slides 1 to 4 are tied to fingerings "1" to "4", with larger max
	 * lengths for Euphonium, Baryton and Tuba. Trombone sets at most two slides and returns early.
	 */
	public void create_standard_slides(int number) {
		slides = new Slide[number];
		for (int i=0; i<slides.length; i++) {
			slides[i] = new Slide();
		}
		if (type == "Trombone") {
			if (number >= 1) {
				slides[0].general_tuning = true;
				slides[0].min_length = 0;
				slides[0].max_length = 60;
				slides[0].water_key = true;
				slides[0].valves_combination = "1";
			}
			if (number >= 2) {
				slides[1].general_tuning = false;
				slides[1].min_length = 0;
				slides[1].max_length = 60;
				slides[1].water_key = false;
				slides[1].valves_combination = "V1";
			}
			return;
		} 
		if( number > 0) {
			slides[0].general_tuning = true;
			slides[0].min_length = 0;
			slides[0].max_length = 40.;
			slides[0].water_key = true;
			slides[0].valves_combination = "0";
		}
		if( number > 1) {
			slides[1].general_tuning = false;
			slides[1].min_length = 0;
			slides[1].max_length = 20.;
			if (type == "Euphonium" || type == "Baryton" || type == "Tuba") {
				slides[1].max_length = 40.;
			}
			slides[1].water_key = false;
			slides[1].valves_combination = "1";
		}
		if( number > 2) {
			slides[2].general_tuning = false;
			slides[2].min_length = 0;
			slides[2].max_length = 2.;
			if (type == "Euphonium" || type == "Baryton" || type == "Tuba") {
				slides[2].max_length = 4.;
			}
			slides[2].water_key = false;
			slides[2].valves_combination = "2";
		}
		if( number > 3) {
			slides[3].general_tuning = false;
			slides[3].min_length = 0;
			slides[3].max_length = 35.;
			if (type == "Euphonium" || type == "Baryton" || type == "Tuba") {
				slides[3].max_length = 80.;
			}
			slides[3].water_key = true;
			slides[3].valves_combination = "3";
		}
		if( number > 4) {
			slides[4].general_tuning = false;
			slides[4].min_length = 0;
			slides[4].max_length = 40.;
			if (type == "Euphonium" || type == "Baryton" || type == "Tuba") {
				slides[4].max_length = 60.;
			}
			slides[4].water_key = false;
			slides[4].valves_combination = "4";
		}
	}

	public void create_combinations() {
		// One valve subset per bit pattern: 3 valves give 8 patterns.
		double nb_comb = Math.pow(2,valves.length);

		ArrayList<Combination> combl = new ArrayList<Combination>();
		for (int i=0; i<nb_comb; i++) {
			// bit j of i tells whether valve j is pressed
			int[] vlis = new int[valves.length];
			for (int j=0; j<valves.length; j++) {
				if( Math.floor(i/Math.pow(2,j)) % 2 == 1) {
					vlis[j] = 1;
				} else {
					vlis[j] = 0;
				}
			}
			ClassLoadera.g.db.debug("Fingering: "+fingering(fingering(fingering(vlis))));
			// Each engaged slide doubles the position patterns. On a standard trumpet, no valve
			// engages only the tuning slide (2 patterns) and all three valves engage all four
			// slides (16), so the total is 2×3³ = 54 combinations.
			int[] slis = slides_used(vlis);
			int len = 0; 
			for (int j=0; j<slis.length; j++) {
				len += slis[j];
			}
			double nb_comb2 = Math.pow(2, len);
			// Rows are position patterns and columns are slides.
			double[][] spos = new double[(int)nb_comb2][slides.length];
			for (int j=0; j<spos.length; j++) {
				int cnt_used = 0;
				for (int k=0; k<slides.length; k++) {
					// A slide that is not engaged gets -1, which Combination_to_freq_down skips.
					if (slis[k] == 0) {
						spos[j][k] = -1;
					} else {
						// Bit cnt_used of j picks max or min for the cnt_used-th engaged slide, so
						// slides that are not engaged use up no bits.
						if( Math.floor(j/Math.pow(2,cnt_used)) % 2 == 1) {
							spos[j][k] = slides[k].max_length;
						} else {
							spos[j][k] = slides[k].min_length;
						}
						cnt_used++;
					}
				}
			}
			ClassLoadera.g.db.debug("Slides positions:");
			for (int j=0; j<spos.length; j++) {
				// Only the fingering and slide-position strings are filled; the other fields keep
				// their defaults.
				Combination com = new Combination();
				com.valves_combination = fingering(vlis);
				com.slides_set_position = slides_pos(spos[j]);
				combl.add(com);
				ClassLoadera.g.db.debug(slides_pos(slides_pos(slides_pos(spos[j]))));
			}
		}

		Combination[] cc = combl.toArray(new Combination[combl.size()]);
		ClassLoadera.g.db.debug("nb combinations: "+cc.length);
		// Replaces any earlier array.
		combinations = cc;
	}

	public String toString() {
		return type + " "+manufacturer+" "+model+" "+ complement;
	}

	/**
	 * Parses a "+"-separated fingering such as "1+3" into one 0/1 flag per valve, set when the
	 * valve's fingering_number equals any token; tokens that match no valve are ignored. "0", and
	 * "1" on a trombone, mean no valve is pressed.
	 */
	public int[] fingering(String fingering) {
		int[] vlist = new int[valves.length];
		if (fingering == "0" || ( type == "Trombone" && fingering == "1")) {
			for (int i=0; i<valves.length; i++) {
				vlist[i] = 0;
			}
		} else {
			String[] fsp = fingering.split(Pattern.quote( "+" ));
			for (int i=0; i<valves.length; i++) {
				vlist[i] = 0;
				for (int j=0; j<fsp.length; j++) {
					if(valves[i].fingering_number.equals(fsp[j])) {
						vlist[i] = 1;
					}
				}
			}
		}
		return vlist;
	}

	/**
	 * Inverse of the string parser: joins the fingering numbers of nonzero entries in valve order,
	 * so {1,0,1} on a trumpet gives "1+3". No pressed valve gives "0", or "1" on a trombone. The
	 * array must not be longer than valves.
	 */
	public String fingering(int[] valves_number) {
		String ret = "";
		for (int i=0; i<valves_number.length; i++) {
			if (valves_number[i] != 0) {
				if (ret != "") {
					ret += "+"+valves[i].fingering_number;
				} else {
					ret += valves[i].fingering_number;	
				}
			}
		}
		if( ret == "") {
			ret = "0";
		}
		if( type == "Trombone" && ret == "0") {
			ret = "1";
		}
		return ret;
	}

	/**
	 * Flags each slide 1 when it is in the air path for the pressed valves. General tuning slides
	 * and slides tied to the open fingering are always in it; any other slide is in it only if
	 * every valve of its fingering is pressed. A slide whose fingering names no valve stays 1.
	 */
	public int[] slides_used(int[] valves_number) {
		int[] slidesl = new int[slides.length];
		for (int i=0; i<slides.length; i++) {
			slidesl[i] = 1;
			if(slides[i].general_tuning == true || slides[i].valves_combination == "0" ||( type == "Trombone" && slides[i].valves_combination == "1") ) {
				slidesl[i] = 1;
			} else {
				int[] vc = fingering(slides[i].valves_combination);
				for (int j=0; j<valves_number.length; j++) {
					if( vc[j] == 1 && valves_number[j] == 0 ) {
						slidesl[i] = 0;		
					}
				}
			}
		}
		return slidesl;
	}

	/**
	 * Joins positions with "+" in Double's text form, so {40.0,-1.0} gives "40.0+-1.0"; the String
	 * overload reads this back, because splitting on the literal "+" keeps minus signs.
	 */
	public String slides_pos(double[] slides_pos) {
		String aff = "";
		for (int i=0; i<slides_pos.length; i++) {
			if (i == 0) {
				aff += slides_pos[i];
			} else {
				aff += "+"+slides_pos[i];
			}
		}
		return aff;
	}

	/**
	 * Display form: each position right-aligned in 8 characters, with no separator.
	 */
	public String slides_pos_aff(double[] slides_pos) {
		String aff = "";
		for (int i=0; i<slides_pos.length; i++) {
			aff += String.format("%8s",slides_pos[i]);
		}
		return aff;
	}

	/**
	 * Any token that is not a number, including an empty input string, makes parseDouble throw
	 * NumberFormatException.
	 */
	public double[] slides_pos(String slides_posS) {
		String[] fsp = slides_posS.split(Pattern.quote( "+" ));
		double[] slides_pos = new double[fsp.length];
		for (int i=0; i<slides_pos.length; i++) {
			slides_pos[i] = Double.parseDouble(fsp[i]);
		}
		return slides_pos;
	}

	/**
	 * Builds the natural series from a pedal frequency of pref a3 × 2^(tonality/12), using the
	 * preference a3 and not this object's a3 field. It passes that series to ET_frequencies with
	 * the preference a3 and 50., then multiplies each value by the combination's frequency factor.
	 */
	public double[] ETfrequencies(Combination comb, int number, boolean pedal_note) {
		double freq_down = Combination_to_freq_down(comb);
		double pow = Math.pow(2, tonality/12.) ;
		double pedal_frequencie = pow * ClassLoadera.g.db.pref.a3;
		double[] fn = Frequencies.natural_frequencies(pedal_frequencie, number, pedal_note);
		double[] feq = Frequencies.ET_frequencies(ClassLoadera.g.db.pref.a3, fn, 50.);
		for(int i=0; i<feq.length; i++){
			feq[i] *= freq_down;
		}
		return feq;
	}

	/**
	 * Multiplies the factors of pressed valves and positioned slides, so a -200 cent valve
	 * contributes 2^(-2/12) ≈ 0.891. The slide string must not have more entries than this
	 * instrument has slides, or indexing slides fails.
	 */
	public double Combination_to_freq_down(Combination comb) {
		int[] vlist = fingering(comb.valves_combination);
		double[] slist = slides_pos(comb.slides_set_position);
		double freq_down = 1.;
		for (int i=0; i<vlist.length; i++) {
			if (vlist[i] == 1) {
				freq_down *= Math.pow(2, (valves[i].cents/100.)/12.);
			}
		}
		for (int i=0; i<slist.length; i++) {
			if (slist[i] == -1) {
				continue;
			}
			double dist = 0.;
			// A general tuning slide counts from the middle of its range, so it can raise or lower
			// the pitch: on range 0..40, position 40 gives +20.
			if (slides[i].general_tuning == true ) {
				double middle = (slides[i].max_length-slides[i].min_length)/2.+slides[i].min_length;
				dist = slist[i] - middle;
			} else {
				dist = slist[i];
			}
			// Lengths of slides that are not the leadpipe count twice.
			if (slides[i].is_leadpipe == false) {
				dist *= 2;
			}
			freq_down *= length_to_freq_coeff(dist);
		}

		return freq_down;
	}
	/**
	 * Linear approximation: frequency scales by 1 - t/L, where L is 1300 at tonality -23 and
	 * doubles for every 12 semitones lower; at -23, an extension of 40 gives 1 - 40/1300 ≈ 0.969.
	 */
	public double length_to_freq_coeff(double t) {
		double total_length = 1300 * Math.pow(2, -(tonality + 23)/ 12);
		return 1 - t  / total_length;
	}

	/**
	 * Returns a buffer aligned sample for sample with a linear chirp from f0 to f1 over ms
	 * milliseconds, holding a triangular peak of height 1 at each expected resonance of the
	 * combination.
	 */
	public double[] buffer_resonances(Combination comb, int number, boolean pedal_note, double f0, double f1, double ms) {
		double[] search_freq = ETfrequencies(comb, number, pedal_note);

		double cents_search = 200;
		double bandwidth = Math.pow(2.,cents_search/100./12.) ;
		String Chirp_type = "linear";
		double[] chirp = SoundGenerator.create_Chirp(f0,f1,(int)ms,Chirp_type,false, ClassLoadera.g.db.pref.line_out_audio_samplerate);
		// Frequency change between the first two samples, used as the matching tolerance.
		double fstep = SoundGenerator.Chirp_frequencie(1./ClassLoadera.g.db.pref.line_out_audio_samplerate,f0,f1,ms/1000., Chirp_type, false)-SoundGenerator.Chirp_frequencie(0./ClassLoadera.g.db.pref.line_out_audio_samplerate,f0,f1,ms/1000., Chirp_type, false);
		double[] buffer_res = new double[chirp.length];
		double[] maxi = new double[search_freq.length];
		for (int j=0; j<chirp.length; j++) {
			buffer_res[j] = 0;
			double f = SoundGenerator.Chirp_frequencie(1.*j/ClassLoadera.g.db.pref.line_out_audio_samplerate,f0,f1,ms/1000., Chirp_type, false);
			for (int k=0; k<search_freq.length; k++) {
				// Later samples overwrite earlier ones, so maxi keeps the last matching sample
				// index; a target the chirp never passes stays at index 0.
				if(f >= search_freq[k]-fstep && f <= search_freq[k]+fstep) {
					maxi[k] = j;
				}
			}
		}
		// Integer division comes first: 44100 samples and 10 targets give 2205, a half-width of
		// 1102, and add is 0.5 at 551 samples from the centre. With zero targets the division
		// throws ArithmeticException.
		int length_peak = (int)(chirp.length / search_freq.length * 0.5);
		for (int i=0; i<maxi.length; i++) {
			for (int j=0; j<length_peak/2; j++){
				double add = 1. - 1 * (double)j / (double)(length_peak/2);
				if (maxi[i]-j >= 0) {
					// Where peaks overlap, later writes replace earlier values instead of adding
					// to them.
					buffer_res[(int)(maxi[i]-j)] = add;
				}
				// This bound leaves the final sample untouched.
				if (maxi[i]+j < chirp.length-1) {
					buffer_res[(int)(maxi[i]+j)] = add;
				}
			}
		}
		ClassLoadera.g.db.debugIMG("buffer_resonances buffer_res",buffer_res, maxi);
		return buffer_res;
	}
}
