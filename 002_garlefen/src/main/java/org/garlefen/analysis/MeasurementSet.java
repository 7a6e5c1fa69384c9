/*
 * Measures the acoustic resonances of one instrument and mouthpiece, through one audio hardware
 * pairing, for each fingering combination. The constructor creates one empty Measurement per
 * combination. take_measurement(n) starts a background thread that plays a linear chirp,
 * synchronises the recording and estimates per-period phase. It then locates resonance peaks in
 * the envelope, fits triangular peaks to derive q factors and can refine each peak with tone
 * sweeps run in helper threads. The finished Measurement replaces measurements[n] and the shared
 * database in ClassLoadera.g is saved; the caller gets control back as soon as the thread starts.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Instrument.Combination;
import org.garlefen.analysis.Instrument.Instrument;
import org.garlefen.analysis.Instrument.Mouthpiece;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;

public class MeasurementSet implements Serializable {
    private static final long serialVersionUID = 0;
	/** String unique identifier */
	public String ID = "";
	
	public Date creation_date;
	
	/**
	 * Passed to every RecordSynchronisationCalibrated built here, for both the chirp pass and the
	 * high precision passes.
	 */
	public AudioHardwareCouple ahc;
	public Instrument instrument = null;
	public Mouthpiece mouthpiece = null;
	/**
	 * Parallel to combinations: measurements[i] holds the result for combinations[i] and is
	 * replaced only when a measurement thread finishes.
	 */
	public Measurement[] measurements;
	public Combination[] combinations;
	public String comment;
	
	/**
	 * combinations must be non-null because its length sizes measurements; every slot starts as an
	 * empty Measurement so the array has no null entries.
	 */
	public MeasurementSet(AudioHardwareCouple hpmic_config, Instrument instrument, Mouthpiece mouthpiece, Combination[] combinations) {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		this.instrument = instrument;
		ahc = hpmic_config;
		this.mouthpiece = mouthpiece;
		this.combinations = combinations;
		this.measurements = new Measurement[combinations.length];
		for(int i=0;i<measurements.length;i++) {
			measurements[i] = new Measurement();
		}
	}
	
	@Override
	public String toString() {
		// Dereferences instrument and mouthpiece, so both must be set or a NullPointerException is
		// thrown.
		return instrument.toString()+ " " + mouthpiece.toString() + " nb: "+this.measurements.length;
	}
	
	/**
	 * 
	 * @param n the number of the mesurement to take
	 * @return true once the measurement thread is started
	 * @throws InterruptedException
	 * 
	 * TODO : Comment, nettoyer, finir cette fonction, ajouter les autres mesures, tester !!
	 */
	public boolean take_measurement(final int n, final double room_temperature, boolean simple) throws InterruptedException {
		// Inside the anonymous Thread, this refers to the thread, so the outer set is kept in
		// meset to store the result at the end.
		final MeasurementSet meset = this;
		// Every early return in run leaves measurements[n] unchanged and skips the save, and the
		// caller is not told because the method has already returned true.
		final Thread worker = new Thread() {
			public void run() {			
				final Globala g = ClassLoadera.g;
				Measurement me = new Measurement();
	
				me.date_begin = Dates.now();
				me.room_temperature = room_temperature;
											
				/// --- GET FREQUENCIES TO SEARCH
				double [] search_freq = instrument.ETfrequencies(combinations[n],g.db.pref.nb_resonances, g.db.pref.search_pedal_resonance);		
								
				// Widens the expected range by half a resonance spacing below and two spacings
				// above; e.g. 100 to 500 Hz with 8 resonances gives gap 50, marge 25, so f0 = 75
				// and f1 = 600.
				double f0 = search_freq[0];				
				double f1 = search_freq[search_freq.length-1];				
				double frequencies_gap = (search_freq[search_freq.length-1]-search_freq[0])/g.db.pref.nb_resonances;			
				double marge = frequencies_gap*0.5;
				f0 -= marge;
				f1 += marge*4;
				
				// Chirp length in milliseconds, also converted to 4 s when sample indices are
				// mapped back to frequencies.
				double ms = 4000;
				
				// Creation d'un buffer maitre sur ces frequences et cette duree				
				double [] buff_res = instrument.buffer_resonances(combinations[n],g.db.pref.nb_resonances,g.db.pref.search_pedal_resonance, f0, f1, ms);

				/// --- CREATE TEST SOUND
				String Chirp_type = "linear";				
				double [] chirp = SoundGenerator.create_Chirp(f0,f1,(int)ms,Chirp_type,false,g.db.pref.line_out_audio_samplerate);				
				me.sync = new RecordSynchronisationCalibrated(ahc,
						chirp,
						f0,
						f1);				
				// Drops the local reference; the sync object keeps what it needs.
				chirp = null;				

				
				/// --- LOOK FOR SATURATION
				me.sync.saturation_search_type = "smooth line";				
				me.sync.saturation_threshold = 0.95; 
				me.sync.saturation_threshold_min = 0.6;
				me.sync.saturation_step = 0.8;	
				me.sync.saturation_simplified_means = g.db.pref.nb_resonances;
							
				// Failure ends the thread without storing anything.
				if(!me.sync.meth1_search_saturation()) {
					g.db.debug("ERROR me.sync.meth1_search_saturation()");
					return;
				}				
				me.sync.rapid_sync = false;
				
				// -- And synch to this saturation
				if(me.sync.meth1_re_sync()) {
					me.sync.meth1_passband_buffer_synchronised();
				}
				
				/// --- Remove phase error
				// A saturation point should be on each 0
				double [] phase_buff = new double[me.sync.buffer_to_play.length];
				// First pass counts falling zero crossings (non-negative sample followed by a
				// negative one) so the second pass can fill an exactly sized array; e.g. {0.5,
				// -0.2, 0.3, -0.1} gives crossings at 1 and 3.
				int phase_cnt = 0;
				for(int j=1;j<me.sync.buffer_to_play.length;j++) {
					if(me.sync.buffer_to_play[j-1] >=0 && me.sync.buffer_to_play[j] <0) {
						phase_cnt++;
					}
				}
				double [] phase_btplay = new double[phase_cnt];
				phase_cnt = 0;
				for(int j=1;j<me.sync.buffer_to_play.length;j++) {
					if(me.sync.buffer_to_play[j-1] >=0 && me.sync.buffer_to_play[j] <0) {
						phase_btplay[phase_cnt] = j;
						phase_cnt++;
					}
				}
				g.db.debugCSV("MeasurementSetTake buffer_to_play", me.sync.buffer_to_play);
				g.db.debugCSV("MeasurementSetTake phase_btplay", phase_btplay);
				
				// One phase per crossing; index 0 and the last two entries stay 0 because the loop
				// runs from 1 to length-3.
				double [] phase_bsync = new double[phase_cnt];
				
				// For each period of length len ending at crossing pos, compares played and
				// synchronised signals at 2*len offsets starting at pos-len, takes the candidate
				// maximum closest to zero lag and converts the lag to radians; e.g. len 100 and
				// best maximum at 110 give 2π·10/100 ≈ 0.63.
				for(int j=1;j<phase_btplay.length-2;j++) {			
					double len = phase_btplay[j]-phase_btplay[j-1];
					double pos = phase_btplay[j];					
					double [] phase_cor= new double[(int)len*2];						
					for(int k=0;k<2*len;k++) {					
						phase_cor[k] = Util.differences(me.sync.buffer_to_play, me.sync.buffer_synchronised, (int)pos,(int)(pos-len+k),(int)len);
					}						
					Util.normalise(phase_cor);
					double [] lst_maxs = Util.moyenne_maxima(phase_cor, 0.5);
					phase_bsync[j] = -10;
					double min_m = Math.abs(lst_maxs[0]-len);					
					phase_bsync[j] = 2.0*Math.PI*(lst_maxs[0]-len)/len;
					for(int n1=1;n1<lst_maxs.length;n1++) {
						if(min_m > Math.abs(lst_maxs[n1]-len)) {
							min_m = Math.abs(lst_maxs[n1]-len);
							phase_bsync[j] = 2.0*Math.PI*(lst_maxs[n1]-len)/len;
						}
					}
					if(phase_bsync[j] == -10) {
						g.db.debugIMG("MeasurementSetTake phase_cor", phase_cor,lst_maxs);
						g.db.debug("error ?");
					}
				}
				g.db.debugIMG("MeasurementSetTake phase_bsync",  phase_bsync);
				g.db.debugCSV("MeasurementSetTake phase_bsync",  phase_bsync);
				// Tries 180 offsets of 2° covering a full turn and keeps the one that brings the
				// phases closest to zero; Java's % keeps the sign, so Math.abs measures distance
				// from zero. Phases near 6.1 rad pick k = 6, giving about 0.03.
				int better_angle = 0;
				double better_mean = Double.MAX_VALUE;
				for(int k=0;k<180;k++) {
					double mean = 0.0;
					for(int j=0;j<phase_bsync.length;j++) {						
						mean += Math.abs(((phase_bsync[j]+k*Math.PI/90.0))%(2.0*Math.PI));
					}
					mean /= phase_bsync.length;
							
					if(mean < better_mean) {
						better_angle = k;
						better_mean = mean;
					}
				}				
				for(int j=0;j<phase_bsync.length;j++) {							
					phase_bsync[j] = ((phase_bsync[j]+better_angle*Math.PI/90.0))%(2.0*Math.PI);					
				}
				// Builds a per-sample phase by linear interpolation between consecutive crossing
				// phases; e.g. with crossings at 0 and 100, sample 50 gets their mean. Samples
				// after the second to last crossing stay 0, and at least two crossings are needed
				// to index phase_bsync[1].
				double [] phase_resync = new double[me.sync.buffer_to_play.length];
				int phase_btplay_cnt = 0; int pos_d = 0; int pos_f = (int)phase_btplay[phase_btplay_cnt]; int pos_l = (pos_f-pos_d);
				for(int k=0;k<phase_resync.length;k++) {
					double coeff = 1.0*(k-pos_d)/(pos_l);
					phase_resync[k] = coeff*phase_bsync[phase_btplay_cnt+1]+(1.0-coeff)*phase_bsync[phase_btplay_cnt];
					if(k == pos_f) {
						phase_btplay_cnt++;
						pos_d = pos_f;
						if(phase_btplay_cnt >= phase_btplay.length-1)
							break;
						pos_f = (int)phase_btplay[phase_btplay_cnt]; pos_l = (pos_f-pos_d);						
					}					
				}
				
				g.db.debugIMG("MeasurementSetTake phase_resync", phase_resync);
	
				/** TODO : 
				 * 1. Normalize the sound (the max of the envelope between f0 and f1 should be the same)
				 * 2. Apply the filter to frequencies between f0 and f1
				 */
				/// --- Calculate the peak to peak buffer
				me.sync.calc_pp_envelope();
				
				// Cloned so normalising and ripple removal do not alter the sync object's
				// envelope.
				double [] envel = me.sync.buffer_pp_envelope.clone();	
				Util.normalise(envel);
				g.db.debugIMG("MeasurementSetTake envel",me.sync.buffer_pp_envelope);
				
				// On casse l'ondulation de la frequence, soucis avec le capteurs, uniquement sur les spikes ?
				double [] envel2 = Util.means(envel, 2*g.db.pref.nb_resonances);
				Util.normalise(envel);
				g.db.debugIMG("MeasurementSetTake envel2",envel2);
				for(int i=0;i<envel.length;i++) {					
					envel[i] -= Util.linear_interpolate(envel2,envel2.length*(1.0*i/(envel.length)),envel.length);
				}
				Util.normalise(envel);
				
				g.db.debugIMG("MeasurementSetTake envela",envel);
				
				// On regarde l'ensemble des vibrations, c'est pas si brutal que ca, il est composé de plusieurs pic de resonances						
				int i;
				// Reduces envelope and reference to a coarser grid; search_freqB places each
				// expected frequency linearly between f0 and f1, e.g. 337.5 Hz in 75 to 600 Hz
				// lands at half of envelB.length.
				int multB = 40;
				double [] envelB = Util.means(envel, multB*g.db.pref.nb_resonances);
				double [] buff_resB = Util.means(buff_res, multB*g.db.pref.nb_resonances);
				double [] search_freqB = new double[search_freq.length];
				for(i=0;i<search_freqB.length;i++)
					search_freqB[i]= ((search_freq[i]-f0)/(f1-f0))*(envelB.length);
				
				g.db.debugIMG("MeasurementSetTake envelB",envelB,search_freqB);
				g.db.debugIMG("MeasurementSetTake buff_resB",buff_resB,search_freqB);
					
				// Cross-correlates envelope and reference for lags of up to about one resonance
				// spacing either way; a negative lag skips the start of envelB, a positive one the
				// start of buff_resB, and the overlap shrinks by |i|. The results go to the debug
				// output.
				double max_cor = 0; int max_i = 0;
				int ev_step = envelB.length/g.db.pref.nb_resonances;
				double [] bb = new double[2*ev_step];
				for(i=-ev_step;i<ev_step;i++) {
					double c = 0;
					if(i<0) {
						c = Util.Correlation(envelB, buff_resB, -i, 0, envelB.length-Math.abs(i));
					} else {
						c = Util.Correlation(envelB, buff_resB, 0, i, envelB.length-Math.abs(i));
					}
					bb[i+ev_step] = c; 
					if(c>max_cor) { max_cor = c; max_i = i; }
				}				
				g.db.debugIMG("MeasurementSetTake bb",bb, new double[]{max_i+ev_step});
				g.db.debug("max_cor:"+max_cor+" max_i:"+max_i+" max_i/ev_step:"+(1.0*max_i/ev_step));
				
				/// --- genere une bosse triangulaire
				double [] peak_shape;				
				// Forces an odd length so the triangle has one apex at midl; ev_step 10 gives 11
				// points 0, 0.2, …, 1, …, 0.2, 0.
				if(ev_step%2 == 0) peak_shape = new double[ev_step+1];
				else peak_shape = new double[ev_step];
				int midl = peak_shape.length/2;
				for(i=0;i<peak_shape.length;i++) {
					if(i<=midl) peak_shape[i] = (1.0*i)/(1.0*midl);
					else peak_shape[i] = 1.0-(1.0*(i-midl))/(1.0*midl);
				}				
				// TODO:Variation par recouvrement de la bosse (elargissement au milieu par rapport aux bords)
				
				g.db.debugIMG("MeasurementSetTake peak_shape",peak_shape,new double[]{midl});
	
				
				/// --- verifier aussi le nb de bosse = nb resonances, sinon il en manque ou il y a des erreurs (le sol du sib aigu est une meme frequence coupure ?)
				double [] cor_envelB = new double[envelB.length];
					
				// Scores a triangle starting at each index; starts where it would run past the end
				// score 0, as does the last entry.
				for(i=0;i<envelB.length-1;i++) {
					if(i>envelB.length-peak_shape.length) {
						cor_envelB[i] = 0;
					} else 
						cor_envelB[i] = Util.Correlation(envelB, peak_shape,i , 0, peak_shape.length-1);
				}				
				double [] maxs = Util.moyenne_maxima(cor_envelB, 0.5);				
				g.db.debugIMG("MeasurementSetTake cor_envelB", cor_envelB,maxs);
				double [] maxs_i = new double[maxs.length];
				for(i=0;i<maxs_i.length;i++) {
					// Shifts each match start to the triangle centre and rescales to full envelope
					// samples; e.g. start 20, midl 5, 500 coarse and 100000 full samples give
					// 25·200 = 5000.
					maxs_i[i] = (1.0*(maxs[i]+ midl ))*(envel.length)/(cor_envelB.length);
				}	
				
				
				// --- Stock visualisation data
				
				me.visualisation_magnitudes = envel.clone();
				me.visualisation_f0 = f0;
				me.visualisation_f1 = f1;
				
				// Resamples the per-sample phase onto the magnitude curve's length so both
				// visualisation arrays line up.
				me.visualisation_phases = Util.SmoothingCubicSpline(phase_resync, 1.0, me.visualisation_magnitudes.length);
				
				g.db.debugIMG("MeasurementSetTake envela_max",envel,maxs_i);
				// Runs after envel was cloned, so the visualisation keeps the uncorrected
				// envelope, while magnitudes below read the corrected buffer.
				me.sync.meth1_saturation_fix_enveloppe();
				g.db.debugIMG("MeasurementSetTake result1",me.sync.buffer_pp_envelope,maxs_i);				
				
				/// --- Decay calculus
				me.q_factors = new double[maxs.length];
				
				// For each peak, takes the coarse envelope from its match start, reshapes the
				// triangle as 1 - coco·(1 - p) clipped at 0 and minimises the difference. coco =
				// coeff⁴·15.75 + 0.25 spans 0.25 to 16; coco 2 maps 0.75 to 0.5 and 0.5 to 0. The
				// search scans coeff 0 to 1 in steps of 0.1, then rescans around the best value
				// with tenfold smaller steps until the step reaches 1e-10. cmin is not reset
				// between rounds, so only strict improvements move comin. The q factor stored is 1
				// - comin.
				for(i=0;i<maxs.length;i++) {					
					// fit a shape to the curve					
					int fi = (int)Math.round(maxs[i]);					
					double [] envBB = new double[peak_shape.length];
					for(int j=0;j<envBB.length;j++) {
						envBB[j] = envelB[j+fi];
					}
					Util.normalise(envBB);				
					g.db.debugIMG("MeasurementSetTake envBB[i]",envBB,new double[]{midl});
					
					// On resserre la bosse par un coefficient et on affine le meilleur fit par pas decroissants
					
					double cmin = Integer.MAX_VALUE;
					double comin = 0;
					
					double ccmin = 0.25;
					double ccmax = 16;
					
					double coeff_end = 1;
					double coeff_start = 0;
					double coeff_step = 0.1;
					double coeff_step_min = 0.0000000001;					
					
					double coeff;
					
					while (coeff_step > coeff_step_min) {
						for(coeff=coeff_start;coeff<=coeff_end;coeff+=coeff_step) {							
							double coco = (Math.pow(coeff,4))*(ccmax-ccmin)+ccmin;
							double [] peak_shape2 = peak_shape.clone();							
							for(int os=0;os<peak_shape2.length;os++) {
								peak_shape2[os] = Math.max(0,peak_shape2[os]*coco-coco+1);								
							}
							
							double c = Util.differences(envBB, peak_shape2, 0, 0, peak_shape2.length-1);
							if(c<cmin) { cmin = c; comin = coeff; }
							peak_shape2 = null;
						}				
						coeff_start = comin-coeff_step; coeff_end = comin+coeff_step;						
						coeff_step /= 10;
					}			
					g.db.debug("q_factor["+i+"]\t"+(1-comin)+"\t"+cmin);
					me.q_factors[i] = 1-comin;
				}
				
				me.frequencies = new double[maxs_i.length];
				me.magnitudes = new double[maxs_i.length];
				for(i=0;i<maxs_i.length;i++) { 
					// Converts the peak's sample index to seconds (e.g. 96000 at 48000 Hz is 2.0
					// s) and asks the chirp generator for the frequency at that time, using the
					// same f0, f1, duration and type as the played chirp.
					me.frequencies[i] = SoundGenerator.Chirp_frequencie(
							1.0*maxs_i[i]/g.db.pref.line_out_audio_samplerate, f0, f1, (ms/1000.0), Chirp_type,false);
					me.magnitudes[i] = 0;
					// Magnitude is the largest corrected envelope value in the 11 samples around
					// the peak, starting from 0.
					for(int j=(int)(Math.round(maxs_i[i])-5);j<=Math.round(maxs_i[i])+5;j++) {
						if(me.sync.buffer_pp_envelope[j]>me.magnitudes[i]) me.magnitudes[i] = me.sync.buffer_pp_envelope[j];
					}
					
					g.db.debug(""+i+" "+maxs_i[i]+" "+
							SoundGenerator.Chirp_frequencie(1.0*maxs_i[i]/g.db.pref.line_out_audio_samplerate, f0, f1, (ms/1000.0), Chirp_type,false)
							+" "+me.magnitudes[i]);
					
				}
	
				/// --- Profil de saturation
				double [] saturation;
				// Copied before the sync buffers are erased; without saturation changes a flat 1.0
				// profile means no extra attenuation later.
				if(me.sync.saturation_smooth_changes != null)
					saturation = me.sync.saturation_smooth_changes.clone();
				else {
					saturation = new double[me.sync.buffer_synchronised.length];
					for(int j=0;j<saturation.length;j++) saturation[j] = 1.0;
				}
				
				// Nettoyer la mesure
				me.sync.meth1_erase_calc_steps();
				// The synchronised buffers survive only when the preference asks to keep them.
				if(!g.db.pref.measurements_save_sync_buffer) {
					me.sync.meth1_erase_buffers();
				}
				
				envel = null;
				envel2 = null;				
				
				envelB = null;
				buff_resB = null;
				search_freqB = null;
				cor_envelB = null;
				bb = null;
				maxs = null;
				maxs_i = null;
				
				System.gc();
				System.runFinalization();								
				
				if(simple == false && g.db.pref.high_precision > 0) {
					me.high_precision_sync = new RecordSynchronisationCalibrated[me.frequencies.length];
					me.high_precision_thread = new MeasurementSet_HPThread[me.frequencies.length];
					double precision_step = g.db.pref.high_precision_step;
					precision_step = 4;
					double precision_window = 40;
					int mesure2_ms = 400;
					// The first pass uses 4 Hz steps in a 40 Hz window with 400 ms tones; the
					// second and any later pass use 0.5 Hz steps in a 5 Hz window with 2000 ms
					// tones. Each pass replaces every high precision sync object.
					for(int k=0;k<g.db.pref.high_precision;k++) {
						if(k == 0) {
							precision_step = 4;
							precision_window = precision_step * 10;
						}
						if(k == 1) {
							precision_step = 0.5;
							precision_window = precision_step * 10;							
							mesure2_ms = 2000;
						}					
						// On lance les thread de 0 à me.frequencies.length:
						/// On propose 10 fois la frequence des pics trouves
						///  attenuation intelligente de l'amplitude
						// et recherche de la saturation intelligente
						// On sauvegarde le RecordSynchronisationCalibrated dans un tableau
						for(i=0;i<me.high_precision_sync.length;i++) {
							me.high_precision_sync[i] = new RecordSynchronisationCalibrated(ahc);
							double hf0 = me.frequencies[i];
							double hf1 = hf0;							
							hf0 = hf0-precision_window/2;
							hf1 = hf1+precision_window/2;
							
							me.high_precision_sync[i].f0 = hf0;
							me.high_precision_sync[i].f1 = hf1;
							
							// Suite de sinus rephases, un par pas de frequence
							int nb_mes = (int)(1.0*(hf1-hf0)/precision_step);
							System.out.println("nb_mes "+nb_mes);
							double [] t1 = new double[1];
							double rephase = 0;
							me.high_precision_sync[i].buffer_to_play = new double[0];
							for(int l=0;l<nb_mes;l++) {
								double f = l*precision_step+(1.0*hf0);
								if(l > 0)
									rephase = SoundGenerator.Sin_rephase(t1[t1.length-2], t1[t1.length-1], 0, f, g.db.pref.line_out_audio_samplerate);
								t1 =  SoundGenerator.create_Tone(rephase,f,mesure2_ms,"sinusoide",1.0,g.db.pref.line_out_audio_samplerate);
								t1 = Util.remove_zone(t1, t1.length, t1.length,t1.length/10);								
								t1 = Util.remove_zone(t1, 0, 0,t1.length/10);
								me.high_precision_sync[i].buffer_to_play = Util.concat_sound(me.high_precision_sync[i].buffer_to_play, t1);
								
							}
							t1 = null;
							g.db.debugIMG("MeasurementSetTake me.high_precision_sync[i].buffer_to_play", me.high_precision_sync[i].buffer_to_play);
							
							// Global saturation and attenuation
							me.high_precision_sync[i].saturation_search_type = "global";							
							me.high_precision_sync[i].saturation_step = 0.2;
							me.high_precision_sync[i].saturation_threshold = 0.98; 
							
							// Cherche la plus basse valeur d'amplitude sur la saturation autour du point
							int deb = (int)(1.0*saturation.length/(me.sync.f1-me.sync.f0)*(me.high_precision_sync[i].f0-me.sync.f0));
							int fin = (int)(1.0*saturation.length/(me.sync.f1-me.sync.f0)*(me.high_precision_sync[i].f1-me.sync.f0));
							int i1;
							double min_amp = 1;
							for(i1=deb;i1<fin;i1++) {
								if(min_amp > saturation[i1])
									min_amp = saturation[i1];
							}
							// A profile below 1 is lowered by a further 10 percent before the
							// saturation search.
							if(min_amp < 1) min_amp *= 0.90; 
							
							if(!me.high_precision_sync[i].meth1_search_saturation(min_amp)) {
								g.db.debug("ERROR me.sync.meth1_search_saturation()");
								// Ends the whole thread without storing the measurement or saving.
								return;
							}							
							
							// Et on lance notre thread
							me.high_precision_thread[i] = new MeasurementSet_HPThread(me,i,precision_step);
							me.high_precision_thread[i].start();
							
							System.gc();
							System.runFinalization();
						}						
						boolean wait_hp_thread = true;
						// Joins each live helper and clears its slot; a pass that joined anything
						// repeats after 200 ms, and a pass over cleared slots ends the wait, so
						// every helper of this pass has finished before the next pass rebuilds the
						// arrays.
						while(wait_hp_thread) {
							wait_hp_thread = false;
							for(i=0;i<me.high_precision_thread.length;i++) {
								if(me.high_precision_thread[i] != null && me.high_precision_thread[i].isAlive()) {
									g.db.debug("Wait thread "+me.high_precision_thread[i].i);
									try {
										me.high_precision_thread[i].join();
									} catch (InterruptedException ex) {
										Logger.getLogger(MeasurementSet.class.getName()).log(Level.SEVERE, null, ex);
									}
									wait_hp_thread = true;
								}
								me.high_precision_thread[i] = null;
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						g.db.debug("High precision thread finised");
						System.gc();
						System.runFinalization();
					}
				}
							
				saturation = null;
				
				me.date_end = Dates.now();
				// Only here does the finished measurement replace slot n, followed by saving the
				// database.
				meset.measurements[n] = me;
				System.gc();
				System.runFinalization();
				
				g.db.save();
			} 
		};
		worker.start();
		
		return true;
	}
}
