/*
 * Measures an audio path by playing a buffer framed by sync tones while recording the input, then
 * finding the start sync in the recording and copying out the segment that lines up with the
 * played buffer. meth1_record drives the run: it builds the sync tones if needed, plays sync +
 * buffer + end sync while a thread records, and calls meth1_re_sync, which sets
 * meth1_sync_position and buffer_synchronised, then band-pass filters that segment between f0 and
 * f1. analyse, the envelope methods and meth1_get_noise read these public buffers afterwards, so
 * they need a successful record and sync first.
 */
package org.garlefen.analysis.Sound;

import static org.garlefen.ClassLoadera.g;

import java.io.Serializable;
import java.util.Date;

import javax.sound.sampled.LineUnavailableException;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.analysis.AudioHardwareCouple;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.FFT.FFT;
import org.garlefen.lib.sound.FFT.HighPassSP;
import org.garlefen.lib.sound.FFT.LowPassSP;
import org.garlefen.lib.sound.SoundGenerator;
import org.garlefen.lib.sound.Util;
import org.garlefen.lib.sound.WrapperAudio;

public class RecordSynchronisation implements Serializable {

	private static final long serialVersionUID = 0;
	public String ID = "";
	public Date creation_date;
	public AudioHardwareCouple audiohardwarecouple = null;

	public double[] buffer_to_play = null;
	public double[] buffer_recorded = null;
	public double[] buffer_synchronised = null;
	public double[] buffer_pp_envelope = null;

	/**
	 * Milliseconds slept before playback starts; twice this span, in input samples, is also the
	 * stretch of recording searched for the start sync.
	 */
	public double meth1_os_latency_time = 500;
	/**
	 * Milliseconds the recording keeps running after playback returns, which leaves room for the
	 * end sync and the trailing noise.
	 */
	public double meth1_os_latency_time_end = 2000;
	public double meth1_sync_frequency = 1000.0;
	public double meth1_sync_ms = 100.0;
	public double[] meth1_sync = null;
	public double[] meth1_sync_end = null;
	/**
	 * Input-sample index where the played buffer starts in buffer_recorded; it stays 0 until a
	 * sync succeeds, and meth1_get_noise relies on that.
	 */
	public double meth1_sync_position = 0.0;

	public double f0, f1;
	public boolean rapid_sync = true;

	public RecordSynchronisation(double [] buffer_to_play, double f0, double f1) {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		this.buffer_to_play = buffer_to_play;
		this.f0 = f0;
		this.f1 = f1;
	}

	public RecordSynchronisation(AudioHardwareCouple ahc, double [] buffer_to_play, double f0, double f1) {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		this.buffer_to_play = buffer_to_play;
		this.f0 = f0;
		this.f1 = f1;
		this.audiohardwarecouple = ahc;
	}

	public RecordSynchronisation(AudioHardwareCouple ahc) {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		this.audiohardwarecouple = ahc;
	}

	/**
	 * meth1_sync is tone then gap and meth1_sync_end is gap, tone, gap, both at the output rate;
	 * the played stream is meth1_sync, buffer_to_play, meth1_sync_end.
	 */
	public void meth1_generate_sync() {
		double[] t1, t2, t3;
		t1 = SoundGenerator.create_Tone(	meth1_sync_frequency,
											(int) meth1_sync_ms,
											"sinusoide", 1d,
											g.db.pref.line_out_audio_samplerate);

		t2 = SoundGenerator.create_NoNoise(	(int) meth1_sync_ms,
											g.db.pref.line_out_audio_samplerate);
		
		meth1_sync_end = Util.concat_sound(	Util.concat_sound(t2, t1),t2);
		
		t3 = Util.concat_sound(	t1,t2);
		meth1_sync = t3;
		t1 = null;
		t2 = null;
		t3 = null;
		g.db.information("meth1_sync generated");
	}

	public boolean meth1_re_sync() {
		double window = 0.0, window_max = 0.0;
		int window_maxi = 0;
		double cap_seuil = 0.0;
		int verbose = 3;

		// With 500 ms at 48000 Hz this is 24000, so tt below covers the first 48000 samples;
		// arraycopy throws if the recording is shorter.
		int seuil_recherche_window = (int) ((meth1_os_latency_time / 1000.0) * g.db.pref.line_in_audio_samplerate);
		double max_seuil = buffer_recorded[0];
		boolean go_up = true, go_up_old = true;
		int old_pos=0;

		if (buffer_recorded[1] < buffer_recorded[0]) {
			go_up = false;
			go_up_old = false;
		}

		double demperiode = g.db.pref.line_in_audio_samplerate / meth1_sync_frequency / 2D;
		double demmax = demperiode + demperiode / 4D;
		double demmin = demperiode - demperiode / 4D;
		int nb_periode_to_find = 5;
		int nb_periode_found = 0;

		double[] tt = new double[seuil_recherche_window * 2];
		System.arraycopy(buffer_recorded, 0, tt, 0, tt.length);

		double[] tt2;
		
		// une période du signal de synchro
		int pp_step = (int) Math.ceil((1 / meth1_sync_frequency) * g.db.pref.line_in_audio_samplerate);
		tt2 = calc_pp_envelope(tt, pp_step, g.db.pref.line_in_audio_samplerate);
		
		// on enleve les premieres positions au cas ou le signal est très haut...
		for(int i=0;i<=tt2.length/20;i++)
			tt2[i]=0d;
		
		// After normalising, the first index whose envelope passes half the peak is taken as the
		// tone onset; if none passes, old_pos stays 0 and the search fails.
		Util.normalise(tt2);
		
		for(int i=tt2.length/20;i<tt2.length;i++)
			if(tt2[i]>0.5d){
				old_pos=i;
				break;
			}
		
		
		g.db.debugIMG("meth1_re_sync tt2", tt2,new double[]{old_pos} );
		
		
		if(old_pos>10){
			window_maxi=old_pos;
			// Moving past the whole start sync (tone plus gap) lands on the first sample of the
			// played buffer.
			window_maxi += meth1_sync.length;

			meth1_sync_position = window_maxi;
			g.db.information("Window found at " + (window_maxi * 1000D / g.db.pref.line_in_audio_samplerate) + " ms " + window_maxi);
			
			// The aligned segment must fit inside the recording, otherwise buffer_synchronised is
			// left unchanged and false is returned.
			if(window_maxi+buffer_to_play.length>buffer_recorded.length){
				g.db.error("Syncronisation fail.");
				return false;
			}
			

			buffer_synchronised = new double[buffer_to_play.length];
			for (int i = 0; i < buffer_to_play.length; i++) {
				buffer_synchronised[i] = buffer_recorded[window_maxi + i];
			}
			
			tt=null;
			tt2 = null;
	
			return true;
			
		} else {
			g.db.error("position not found, audio error");
			return false;
		}
	}
	
	/**
	 * Same coarse onset search as meth1_re_sync, then a finer alignment by matching the sync
	 * waveform, and when rapid_sync is false a third pass; a segment that does not fit throws an
	 * Error here instead of returning false.
	 */
	public boolean meth1_re_sync_old() {
		double window = 0.0, window_max = 0.0;
		int window_maxi = 0;
		double cap_seuil = 0.0;
		int verbose = 3;

		int seuil_recherche_window = (int) ((meth1_os_latency_time / 1000.0) * g.db.pref.line_in_audio_samplerate);
		double max_seuil = buffer_recorded[0];
		boolean go_up = true, go_up_old = true;
		int old_pos=0;

		if (buffer_recorded[1] < buffer_recorded[0]) {
			go_up = false;
			go_up_old = false;
		}

		double demperiode = g.db.pref.line_in_audio_samplerate / meth1_sync_frequency / 2D;
		double demmax = demperiode + demperiode / 4D;
		double demmin = demperiode - demperiode / 4D;
		int nb_periode_to_find = 5;
		int nb_periode_found = 0;

		double[] tt = new double[seuil_recherche_window * 2];
		System.arraycopy(buffer_recorded, 0, tt, 0, tt.length);

		double[] tt2;
		
		// une période du signal de synchro
		int pp_step = (int) Math.ceil((1 / meth1_sync_frequency) * g.db.pref.line_in_audio_samplerate);
		tt2 = calc_pp_envelope(tt, pp_step);
		
		// on enleve les premieres positions au cas ou le signal est très haut...
		for(int i=0;i<=tt2.length/20;i++)
			tt2[i]=0d;
		
		Util.normalise(tt2);
		
		for(int i=tt2.length/20;i<tt2.length;i++)
			if(tt2[i]>0.5d){
				old_pos=i;
				break;
			}
		
		
		g.db.debugIMG("meth1_re_sync tt2", tt2,new double[]{old_pos} );
		
		
		if(old_pos>10){
			
			// A window of four tone periods centred on the coarse onset, e.g. 192 samples from
			// old_pos-96 to old_pos+95 when pp_step is 48; an onset closer than half a window to
			// the start returns false.
			double[] tta = new double[pp_step*4];
			double[] tt2a= new double[tta.length];	
			int j = 0;
			for(int i=old_pos-(tta.length/2);i<old_pos+tta.length/2;i++){
				if(i<0) return false;
				tta[j]=tt[i];
				tt2a[j]=tt2[i];
				j++;
			}
			
			g.db.debugIMG("meth1_re_sync tta", tta,new double[]{tta.length/2} );	
			g.db.debugIMG("meth1_re_sync tt2a", tt2a,new double[]{tta.length/2} );
			
			double[] tt3 = new double[tta.length];
			
			double[] tt3c = new double[pp_step];
			for(int i=0;i<tt3c.length-1;i++){
				tt3c[i]=meth1_sync[i];
			}
			g.db.debugIMG("meth1_re_sync tt3c", tt3c);
			
			// correlation de la fenetre autour de old_pos avec le debut de la synchro
			for (int i=0;i<tt3.length;i++){
				// The last pp_step positions cannot hold a full comparison, so they repeat the
				// previous score and leave the maxima unchanged.
				if(i>tt3.length-pp_step){
					tt3[i]=tt3[i-1];
				} else {
					tt3[i]=-Util.differences(tta,meth1_sync,i,0,pp_step);
				}
			}
			Util.normalise(tt3);
			
			double[] mm = Util.maxima(tt3,0.25);
			
			g.db.debugIMG("meth1_re_sync tt3", tt3,new double[]{mm[0]} );
			g.db.debugIMG("meth1_re_sync tta pos", tta,new double[]{mm[0]} );
			
			// mm[0] is the best match inside the window, so subtracting half the window length
			// turns it into a shift around old_pos.
			old_pos= (int) (old_pos+(mm[0]-(tta.length/2)));
			
			window_maxi=old_pos;
			window_maxi += meth1_sync.length;
			
			
			if(!rapid_sync){
			// Removing the played segment joins the start and end syncs, so the cut stream can be
			// matched against meth1_sync followed by meth1_sync_end in one pass.
			double [] buffsync = new double[buffer_recorded.length-buffer_to_play.length]; 
			j = 0;
			for(int i=0;i<buffer_recorded.length;i++)
				if(!(i>=(window_maxi)&&i<(window_maxi+buffer_to_play.length))){
					buffsync[j]=buffer_recorded[i];
					j++;
				}
			int npos = window_maxi-(meth1_sync.length); 
			// The offset search covers plus or minus one sixth of the start sync around its
			// estimated start npos.
			int window1 = meth1_sync.length/6;
			double [] buffsynccor=new double[window1*2];
			double []buffsync2 = Util.concat_sound(meth1_sync,meth1_sync_end);
			double min=-1d;
			int min_j=0;
			
			j=0;
			
			for(int i=npos-window1;i<npos+window1;i++){
				// Differences are negated, so the largest score is the closest match and min holds
				// that highest score.
				buffsynccor[j]=-Util.differences(buffsync,buffsync2,i,0,buffsync2.length);
				
				if(min==-1d||min<buffsynccor[j]){
					min=buffsynccor[j];
					min_j=j;
				}
				j++;	
			}
			
			g.db.debug("difference : "+min+" "+((window_maxi)-(min_j+npos-window1+meth1_sync.length)));
			
			g.db.debugIMG("meth1_re_sync buffsync", buffsync,new double[]{min_j+npos-window1+meth1_sync.length} );
			g.db.debugIMG("meth1_re_sync buffsync2", buffsync2,new double[]{(meth1_sync.length)} );
			g.db.debugIMG("meth1_re_sync buffsynccor", buffsynccor,new double[]{min_j} );
			
			double []buffsynccor2 = calc_pp_envelope(buffsynccor,pp_step);
			
			Util.normalise(buffsynccor2);
			
			double []buffsynccor2_m = Util.moyenne_maxima(buffsynccor2,0.2);
			// The averaged envelope peak replaces the raw best offset only when exactly one peak
			// group is found; otherwise the raw min_j stays.
			if(buffsynccor2_m.length==1){
				min_j=(int) Math.round(buffsynccor2_m[0]);
				g.db.debug("difference : "+min+" "+((window_maxi)-(min_j+npos-window1+meth1_sync.length)));
				
			} else {
				g.db.debug("buffsynccor2_m error : "+buffsynccor2_m.length);
			}
			
			// A best offset in the outer quarters of the search range suggests the true match may
			// lie outside it.
			if(min_j<(1D*buffsynccor.length)/4D || min_j>(3D*buffsynccor.length)/4D){
				g.db.debug("buffsynccor window may be too small !!!");
			}
			
			g.db.debugIMG("meth1_re_sync buffsynccor2", buffsynccor2,buffsynccor2_m );
			
			window_maxi=min_j+npos-window1+meth1_sync.length;
			
			g.db.debugIMG("meth1_re_sync buffer_recorded", buffer_recorded,new double[]{
					window_maxi
					,window_maxi+buffer_to_play.length
					} );	
			
			}

			
			meth1_sync_position = window_maxi;
			g.db.information("Window found at " + (window_maxi * 1000D / g.db.pref.line_in_audio_samplerate) + " ms " + window_maxi);
			
			if(window_maxi+buffer_to_play.length>buffer_recorded.length){
				throw new Error("Syncronisation fail.");
			}
			

			buffer_synchronised = new double[buffer_to_play.length];
			for (int i = 0; i < buffer_to_play.length; i++) {
				buffer_synchronised[i] = buffer_recorded[window_maxi + i];
			}
			
			tta = null;
			tt2a = null;
			tt3 = null;
			tt3c = null;
			mm=null;
			tt = null;
			tt2 = null;
	
			return true;
			
		} else {
			g.db.error("position not found, audio error");
			return false;
		}
	}

	public boolean meth1_record() {
		WrapperAudio wa = new WrapperAudio(g.db.pref.line_out_audio_samplerate,g.db.pref.line_out_audio_samplesize);
		final WrapperAudio wa2 = new WrapperAudio(g.db.pref.line_in_audio_samplerate,g.db.pref.line_in_audio_samplesize);

		if (meth1_sync == null)
			meth1_generate_sync();

		// The played buffer is start sync, measured buffer and end sync back to back, which is the
		// layout the sync methods and meth1_get_noise expect.
		wa.setBuffer(Util.concat_sound(	Util.concat_sound(meth1_sync, buffer_to_play),meth1_sync_end));
			
			Thread recordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						wa2.record();
					} catch (LineUnavailableException ex) {
						ex.printStackTrace();
						// A failure to open the input line ends the whole JVM, since it happens on
						// the recording thread and cannot reach this method's return value.
						System.exit(-1);
					}
				}
			});
			recordThread.start();
			
			try {
				// Sleeping before playback gives the recording thread time to open its line, so
				// the start sync is not cut off.
				Thread.sleep((long) meth1_os_latency_time);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			try {
				wa.play();
			} catch (LineUnavailableException | IllegalArgumentException ex) {
				ex.printStackTrace();
				// The output line cannot be opened, or no line takes the format. Without playback
				// the recording holds only noise, which the sync search would still take for a
				// sync, so the measurement fails here.
				wa2.stop();
				return false;
			}

			try {
				Thread.sleep((long) meth1_os_latency_time_end);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			wa2.stop();

			// The clone keeps the samples after wa2.erase() below releases the wrapper's buffer.
			buffer_recorded = wa2.getBuffer().clone();
			
			
			recordThread = null;

			boolean resy = meth1_re_sync();
			// Filtering runs only on a successful sync, because buffer_synchronised is unset or
			// stale otherwise.
			if(resy)
				meth1_passband_buffer_synchronised();

			wa.erase();
			wa = null;
			wa2.erase();
			
			return resy;
	}

	
	/**
	 * Filters in place, high-pass at f0 then low-pass at f1 at the input rate, so the band outside
	 * f0..f1 is cut before analysis.
	 */
	public void meth1_passband_buffer_synchronised(){
		// on filtre
		HighPassSP hp = new HighPassSP(f0, g.db.pref.line_in_audio_samplerate);
		hp.process(buffer_synchronised);
		LowPassSP lp = new LowPassSP(f1, g.db.pref.line_in_audio_samplerate);
		lp.process(buffer_synchronised);
	}
	
	
	public void calc_pp_envelope(){
		buffer_pp_envelope = calc_pp_envelope(buffer_synchronised,g.db.pref.line_in_audio_samplerate);
		g.db.debugIMG("calc_pp_envelope buffer_pp_envelope", buffer_pp_envelope  );		
	}
	
	public double[] calc_pp_envelope(double [] t){
		return calc_pp_envelope(t,g.db.pref.line_in_audio_samplerate);
	}
	
	public double[] calc_pp_envelope(double [] t, int SAMPLE_RATE){
		
		// One period of the lowest band frequency, e.g. f0 = 20 Hz at 48000 Hz gives 2400 samples
		// per envelope step.
		int pp_step = (int) Math.ceil((1D / this.f0) * SAMPLE_RATE);
		return calc_pp_envelope(t, pp_step,SAMPLE_RATE);
	}
	
	
	public double[] calc_pp_envelope(double [] t, int pp_step, int SAMPLE_RATE){
		
		return Util.envelope_PeakToPeak(t, pp_step);
				
	}
	
	
	public void meth1_erase_calc_steps(){
		this.buffer_pp_envelope=null;
		this.buffer_synchronised=null;
		// Clearing meth1_sync makes the next meth1_record build fresh sync tones from the current
		// frequency and duration fields.
		this.meth1_sync=null;	
	}

	
	public void meth1_erase_buffers(){
		meth1_erase_calc_steps();
		this.buffer_recorded=null;
		this.buffer_to_play=null;
		this.meth1_sync=null;
	}
	
	
	public double[] meth1_get_noise(){
		// A zero position means no sync has succeeded, since a found position is always past the
		// start sync.
		if(this.meth1_sync_position==0D){
			g.db.error("need to re_sync first !");
			return null;
		}
		
		// le bruit se trouve apres la synchro de fin
		int sync_length = (int) (this.meth1_sync_ms  * g.db.pref.line_in_audio_samplerate / 1000.0);
		// Skips the played buffer and three sync-length blocks (gap, tone, gap of the end sync)
		// after the found start; e.g. 100 ms at 48000 Hz gives sync_length 4800, so 14400 samples
		// plus the buffer length and meth1_sync_ms are added.
		int position = (int) (this.meth1_sync_position+this.meth1_sync_ms+buffer_to_play.length+ (sync_length) + (sync_length)+ (sync_length));
		
		int len = buffer_recorded.length-position;
		double noise[] = new double[len];
		System.arraycopy(buffer_recorded, position, noise, 0, len);
		
		
		return noise;
		
	}
	
	
	
	public void noise_remove(){
		double[] ds = buffer_synchronised.clone();
		double [][] spe = FFT.spectre(ds,f0,f1,g.db.pref.line_in_audio_samplerate);
		double [] mag2 = spe[1].clone();
		double [] phase2 = spe[2].clone();
	}
	
	public double [][] analyse(double accuracy) {
		if(accuracy==0) accuracy=0.1d;
		double[] snd = buffer_to_play.clone();
		double mul=0D;
		// Finds the smallest doubling count whose bin spacing reaches the accuracy; e.g. 48000 Hz,
		// 48001 samples, accuracy 0.1 gives 0.5/2^mul, which first drops to 0.1 or below at mul =
		// 3.
		while(1d*(g.db.pref.line_out_audio_samplerate/2d)/((snd.length-1d)*(FastMath.pow(2, mul)))>accuracy){
			mul++; // pour chaque puissance de 2, on double la longueur du signal
		}
		
		double mul1=mul;
		
		mul=0D;
		while(1d*(g.db.pref.line_in_audio_samplerate/2d)/((snd.length-1d)*(FastMath.pow(2, mul)))>accuracy){
			mul++;
		}
		// mul now holds the input-rate count. The played buffer is lengthened by the larger count
		// and the recording by mul. mag2 and phase2 must be at least as long as mag1 and phase1
		// for the loop below.
		mul1=Math.max(mul, mul1);
		
		
		for(int i=0;i<mul1;i++) snd=FFT.double_length2x(snd);  
		
		
		double [][] spe = FFT.spectre(snd,f0,f1,g.db.pref.line_out_audio_samplerate);
		double [] phase1 = spe[2].clone();
		double [] mag1 = spe[1].clone();
		
		
		snd = buffer_synchronised.clone();
		for(int i=0;i<mul;i++) snd=FFT.double_length2x(snd); 
		
		spe = FFT.spectre(snd,f0,f1,g.db.pref.line_in_audio_samplerate);
		double [] mag2 = spe[1].clone();
		double [] phase2 = spe[2].clone();
		
		
		double [] mag3 = new double[mag1.length];
		double [] phase3 = new double[phase1.length];
		
		// Magnitude is recorded minus played, phase is played minus recorded, and each phase is
		// folded back once into -180..180 degrees.
		for(int i=0;i<phase3.length;i++){
			mag3[i]=mag2[i]-mag1[i];
			phase3[i]=phase1[i]-phase2[i];
			if(phase3[i]>180D) phase3[i]-=360D;
			if(phase3[i]<-180D) phase3[i]+=360D;
		}
		
		
		// The mean phase difference is removed below, so the returned phase shows only how the
		// phase varies across frequency, not a constant offset.
		double avg=0D;
		for(int i=0;i<phase3.length;i++)
			avg+=phase3[i];
		avg/=phase3.length;
		
		g.db.information("phase average: "+avg);
		
		add_phase(phase3,-avg);
		
		// spe keeps the recorded spectrum's first row and carries the differences in rows 1 and 2.
		spe[1]=mag3;
		spe[2]=phase3;

		
		return spe;
		
	}
	
	
	/**
	 * Adds a constant to each phase in place and corrects it once by 360 degrees, so the sum must
	 * stay within -540..540 degrees to end inside -180..180.
	 */
	private void add_phase(double[]pha,double add){
		for(int i=0;i<pha.length;i++){
			pha[i]+=add;
			if(pha[i]>180D) pha[i]-=360D;
			if(pha[i]<-180D) pha[i]+=360D;
		}
		
	}
	
}
