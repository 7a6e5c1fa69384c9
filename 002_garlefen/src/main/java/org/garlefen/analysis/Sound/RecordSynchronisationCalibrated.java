/*
 * Adjusts the amplitude of buffer_to_play until its recording neither passes saturation_threshold
 * nor, for method 3, falls under meth3_too_low_level, building on RecordSynchronisation. Each
 * search saves the first buffer_to_play in saturation_old_buffer_to_play, calls meth1_record, then
 * inspects buffer_recorded from meth1_sync_position over buffer_to_play.length samples. Method 1
 * keeps scaling down until no sample clips, method 2 runs two fixed passes fitting three gain
 * levels, and method 3 corrects clipping or low level in at most two steps. saturation_search_type
 * chooses a uniform gain or one shaped by the recorded envelope.
 */
package org.garlefen.analysis.Sound;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.ClassLoadera;
import org.garlefen.analysis.AudioHardwareCouple;
import org.garlefen.lib.sound.Util;

public class RecordSynchronisationCalibrated extends RecordSynchronisation implements Serializable {

	private static final long serialVersionUID = 0l;
	
	public String ID="";

	public Date creation_date;

	public double saturation_step = 0.2;
	/**
	 * Any value other than "global" selects the envelope-shaped correction in both meth1 and meth3
	 * searches.
	 */
	public String saturation_search_type = "global";
	/**
	 * Absolute sample level counted as clipping: with 0.9, samples of 0.95 or -0.95 both count.
	 */
	public double saturation_threshold = 0.9;
	/**
	 * Envelope level above which the local method starts lowering gain; below it the gain stays
	 * 1.0.
	 */
	public double saturation_threshold_min = 0.5;
	public int    saturation_simplified_means = 10;
	/**
	 * Running product of every global factor applied, starting at 1.0; with step 0.2, three
	 * lowering passes leave 0.512.
	 */
	public double saturation_global_change = 1.0;
	public boolean is_saturated = false;
	public boolean is_too_low   = false;
	
	public double[] saturation_smooth_changes;
	public double[] saturation_old_buffer_to_play;
	
	public double meth2_saturation_level0;
	public double meth2_saturation_level1;
	public double meth2_saturation_level2;
	
	public double meth3_too_low_level = 0.1;

	public RecordSynchronisationCalibrated(double[] buffer_to_play,
			double frequency0, double frequency1) {
		super(buffer_to_play, frequency0, frequency1);
	}

	public RecordSynchronisationCalibrated(
			AudioHardwareCouple ahc, double[] buffer_to_play,
			double frequency0, double frequency1) {
		super(ahc, buffer_to_play, frequency0, frequency1);
	}

	public RecordSynchronisationCalibrated(AudioHardwareCouple ahc) {
		super(ahc);
	}

	/**
	 * Resets the flag before scanning so a clean recording clears an earlier result; stops at the
	 * first sample beyond the threshold in either sign.
	 */
	public boolean meth1_is_saturated()
	{
		is_saturated = false;
		
		// check between meth1_sync_position and meth1_sync_position+buffer_to_play.length	
		for(int i=(int)meth1_sync_position;i<meth1_sync_position+buffer_to_play.length;i++)
			if(buffer_recorded[i]>saturation_threshold || buffer_recorded[i] < -saturation_threshold)
			{
				is_saturated = true;
				break;
			}
						
		return is_saturated;
	}
	
	public void meth1_smooth_change_init()
	{
		// Every factor starts at 1.0, meaning no change, so positions the local loops skip keep
		// their amplitude.
		saturation_smooth_changes = new double[buffer_to_play.length];
		for(int i=0;i<buffer_to_play.length;i++)
			saturation_smooth_changes[i] = 1.0;
	}
	
	public boolean meth1_search_saturation() {
		// Passing -1 fails the amplitude range test, so the buffer is recorded as it stands.
		return meth1_search_saturation(-1);
	}
	
	public boolean meth1_search_saturation(double amplitude)
	{
		// Saved only when empty, so it keeps the buffer from before any scaling here until
		// meth1_erase_buffers clears it.
		if(saturation_old_buffer_to_play == null)
			saturation_old_buffer_to_play = buffer_to_play.clone();
		
		// Only factors in [0, 1) are applied: 0.5 halves every sample, while 1.0 or negative
		// values leave the buffer unchanged.
		if(amplitude >= 0 && amplitude < 1.0)
		{
			// multiply buffer to play by amplitude coeff to test
			for(int j=0;j<buffer_to_play.length;j++)
				buffer_to_play[j] *= amplitude;
		}
		
		// record signal
		if(!meth1_record())
		{
			ClassLoadera.g.db.debug("ERROR meth1_record()");
			return false;
		}
		
		// search saturation
		meth1_is_saturated();
		
		// No pass limit: the loop ends only when a recording is clean, the task is cancelled or
		// recording fails.
		while(is_saturated)
		{
			// create a new buffer to play with decrease amplitude
			
			if(ClassLoadera.g.mainf.task == null) // task cancelled
				return false;
			
			ClassLoadera.g.db.debug("saturation found, calculate new buffer to play");
		
			if("global".equals(saturation_search_type))
			{
				// global change amplitude: each pass lowers the buffer, already lowered by the
				// passes before, by saturation_step of its level, so saturation_global_change
				// (their product) never reaches zero or changes sign
				saturation_global_change*=1.0-saturation_step;
	
				for(int j=0;j<buffer_to_play.length;j++)
					buffer_to_play[j] *= 1.0-saturation_step;
			}		
			else
			{
				// local smooth method
				calc_pp_envelope();
				
				double[] env = Util.means(buffer_pp_envelope, saturation_simplified_means);
				ClassLoadera.g.db.debugIMG("meth1_search_saturation env", env);
				Util.normalise(env);
				
				// smooth change
				meth1_smooth_change_init();
				
				for(int i=0;i<buffer_pp_envelope.length;i++)
				{
					// interpole env for saturation_smooth_changes.length
					double envi = Util.linear_interpolate(env, 1.0*i/buffer_pp_envelope.length*env.length, buffer_pp_envelope.length);
					
					// Worked numbers with step 0.2 and minimum 0.5: envi 1.0 gives factor 0.9,
					// envi 0.7 gives 0.96, envi 0.4 keeps 1.0.
					if(envi <= saturation_threshold_min)
						continue;

					// envi U [ saturation_threshold_min, 1.0]
					// envi-saturation_threshold_min U [0,1.0-saturation_threshold_min]
					envi = envi - saturation_threshold_min;
					
					saturation_smooth_changes[i] = 1.0-saturation_step*envi;															
				}
				
				ClassLoadera.g.db.debugIMG("meth1_search_saturation saturation_smooth_changes", saturation_smooth_changes);
				
				// Factors are rebuilt from 1.0 each pass, but they multiply a buffer already
				// lowered by earlier passes, so the reductions compound.
				Util.modifier_amplitude(buffer_to_play, saturation_smooth_changes);
				
				env=null;
			}
			
			
			// debug
			
			ClassLoadera.g.db.debugIMG("meth1_search_saturation buffer_to_play", buffer_to_play);
			
			// test this one
			if(!meth1_record())
			{
				ClassLoadera.g.db.debug("ERROR meth1_record()");
				return false;
			}
			
			meth1_is_saturated();
		}
		
	
		
		return true;
	}
	
	/**
	 * Adds 1.0 minus the envelope of buffer_to_play to each point of buffer_pp_envelope;
	 * calc_pp_envelope(buffer_to_play) must return at least buffer_pp_envelope.length points.
	 */
	public void meth1_saturation_fix_enveloppe()
	{
		double[] ev1 = new double[buffer_pp_envelope.length];
		for(int i=0;i<ev1.length;i++)
			ev1[i] = 1.0;
		
		double[] ev2 = calc_pp_envelope(buffer_to_play);
		
		ClassLoadera.g.db.debugIMG("meth1_saturation_fix_enveloppe ev1", ev1);
		ClassLoadera.g.db.debugIMG("meth1_saturation_fix_enveloppe ev2", ev2);
		
		double[] diffdebug = new double[buffer_pp_envelope.length];
		
		for(int i=0;i<buffer_pp_envelope.length;i++)
		{
			double diff = ev1[i] - ev2[i];
			diffdebug[i] = diff;
			
			buffer_pp_envelope[i]+=diff;
		}
		
		
		// debug
		ClassLoadera.g.db.debugIMG("meth1_saturation_fix_enveloppe diffdebug", diffdebug);
		
		ev1 = null;
		ev2 = null;
		
		diffdebug = null;
	}

	@Override
	public void meth1_erase_calc_steps()
	{
		super.meth1_erase_calc_steps();
		saturation_smooth_changes = null;
	}
	
	@Override
	public void meth1_erase_buffers()
	{
		// The overridden step clearing also runs the superclass version, and the saved original is
		// dropped so the next search captures a new one.
		meth1_erase_calc_steps();
		super.meth1_erase_buffers();
		saturation_old_buffer_to_play = null;
		saturation_smooth_changes = null;
	}
	
	
	// method2
	public void meth2_saturation_level_process(double[] buf)
	{
		// first half: blend from level0 to level1

		int middle = buf.length/2;
		
		// Gain slides linearly from level0 at index 0 to level1 at middle: with length 100, index
		// 25 gets (level0+level1)/2.
		for(int i=0;i<middle;i++)
		{
			double c1 = 1.0*i/middle;
			double c2 = 1.0-c1;
			
			double val = buf[i];
			buf[i] = val*c1*meth2_saturation_level1+val*c2*meth2_saturation_level0;
		}

		// second half: blend from level1 to level2
		
		for(int i=middle;i<buf.length;i++)
		{
			// Uses middle as the divisor, so an odd length reaches exactly level2 at its last
			// index, while an even length stops one step short.
			double c1 = 1.0*(i-middle)/middle;
			double c2 = 1.0-c1;
			
			double val = buf[i];
			buf[i] = val*c1*meth2_saturation_level2+val*c2*meth2_saturation_level1;
		}
	}
	
	public double meth2_calcsat(double max, double level)
	{
		// A peak at or above the threshold leaves the level as it is.
		if(max >= saturation_threshold)
			return level;
		
		// log en base 2 
		// log2(x) = log(x) / log(2)
		double coef = (1.0-max/saturation_threshold + 1.0);
		// The factor is 5 times log2(2 - max/threshold): max 0 gives 5, max 0.45 with threshold
		// 0.9 gives about 2.92 (0.05 becomes 0.146), and a peak just under the threshold gives
		// nearly 0.
		coef = Math.log(coef)/Math.log(2.0);
		coef = 5.0*coef;
		
		return level*coef;
	}
	
	
	public boolean meth2_search_saturation()
	{
		// search max for 3 windows
		// compute level to apply to define new waves
		
		meth2_saturation_level0 = 0.05;
		// Levels restart at 0.05 on every call, so results from an earlier call are not reused.
		meth2_saturation_level1 = 0.05;
		meth2_saturation_level2 = 0.05;
		
		double old_meth2_saturation_level0 = meth2_saturation_level0;
		double old_meth2_saturation_level1 = meth2_saturation_level1;
		double old_meth2_saturation_level2 = meth2_saturation_level2;
		
		
		if(saturation_old_buffer_to_play == null)
			saturation_old_buffer_to_play = buffer_to_play.clone();
	
		meth2_saturation_level_process(buffer_to_play);
		
		// Two passes. Each pass rebuilds buffer_to_play from saturation_old_buffer_to_play, so the
		// current levels are applied to the original buffer, not to the one already scaled.
		for(int kl=0;kl<2;kl++)
		{
			if(ClassLoadera.g.mainf.task == null)
				return false;
			
			// record signal
			if(!meth1_record())
			{
				ClassLoadera.g.db.debug("ERROR meth1_record()");
				return false;
			}
			
			// max amplitude of each third of the recorded signal
			double max0 = 0, max1 = 0, max2 = 0;
			int pos = (int)meth1_sync_position;
			
			// Only positive peaks are measured since each max starts at 0; thirds split at
			// length/3 and length*2/3 with integer division.
			for(int i=0;i<buffer_to_play.length;i++)
			{
				double val = buffer_recorded[i+pos];
				
					if(i<buffer_to_play.length/3)
					{
						if(val > max0)
							max0 = val;
					}
					else if(i<buffer_to_play.length*2/3)
					{
						if(val > max1)
							max1 = val;
					}
					else
					{
						if(val > max2)
							max2 = val;	
					}

			}
			
			
			meth2_saturation_level0 = meth2_calcsat(max0, meth2_saturation_level0);
			meth2_saturation_level1 = meth2_calcsat(max1, meth2_saturation_level1);
			meth2_saturation_level2 = meth2_calcsat(max2, meth2_saturation_level2);
			

			// back 
			// if the last was not low enough to prevent saturation, we put the old previous value back
			if(max0>saturation_threshold)
				meth2_saturation_level0 = old_meth2_saturation_level0;
			if(max1>saturation_threshold)
				meth2_saturation_level1 = old_meth2_saturation_level1;
			if(max2>saturation_threshold)
				meth2_saturation_level2 = old_meth2_saturation_level2;
			
			old_meth2_saturation_level0 = meth2_saturation_level0;
			old_meth2_saturation_level1 = meth2_saturation_level1;
			old_meth2_saturation_level2 = meth2_saturation_level2;
						
			ClassLoadera.g.db.debug("max:"+max0+" "+max1+" "+max2+" ");
			ClassLoadera.g.db.debug("meth2_saturation_level:"+meth2_saturation_level0+" "+meth2_saturation_level1+" "+meth2_saturation_level2+" ");
			
			
			buffer_to_play = saturation_old_buffer_to_play.clone();
			meth2_saturation_level_process(buffer_to_play);
	
			ClassLoadera.g.db.debugIMG("meth2_search_saturation buffer_to_play", buffer_to_play);
		}	
	
		return true;
	}
	
	// meth3
	
	public boolean meth3_is_too_low()
	{
		is_too_low = false;
		
		// the signal is too low if the max of any period-long window is under meth3_too_low_level
		
		int period = (int)(ClassLoadera.g.db.pref.line_in_audio_samplerate/f0*1.2);
		
		int pos = (int)meth1_sync_position;
		
		// Windows are tiled from the sync position while i < length - period, so the tail after
		// the last full window is not checked; only positive samples count toward each max.
		for(int i=0;i<buffer_to_play.length-period;i+=period)
		{
			double max = 0;
			
			for(int j=0;j<period;j++)
			{
				if(max < buffer_recorded[pos+i+j])
					max  = buffer_recorded[pos+i+j];
			}
			
			// The flag is never reset inside the loop, so a single quiet window is enough.
			if(max < meth3_too_low_level)
			{
				is_too_low = true;
			}
		}
		
		return is_too_low;
	}
	
	public boolean meth3_search_saturation(double amplitude)
	{
		if(saturation_old_buffer_to_play == null)
			saturation_old_buffer_to_play=buffer_to_play.clone();
			
		// multiply buffer to play by amplitude coeff to test
		if(amplitude >= 0 && amplitude < 1.0)
			for(int j=0;j<buffer_to_play.length;j++)
				buffer_to_play[j] *= amplitude;
		
		// record signal
		if(!meth1_record())
		{
			ClassLoadera.g.db.debug("ERROR meth1_record()");
			return false;
		}
		
		// search saturation
		meth1_is_saturated();
		
		meth3_is_too_low();
		
		int step = 1;
		
		// At most two corrections; the method still returns true when the last recording is
		// saturated or too low, so callers must read is_saturated and is_too_low.
		while((is_saturated || is_too_low)
		       && step<3) // maximum 2 steps
		{
			ClassLoadera.g.db.debug("saturation found, calculate new buffer to play");
		
			if("global".equals(saturation_search_type))
			{
				// global change amplitude: as in meth1_search_saturation, lowered by
				// saturation_step of its level when saturated, and raised by as much when only
				// too low
				double change = is_saturated ? 1.0-saturation_step : 1.0+saturation_step;
				saturation_global_change*=change;
	
				for(int j=0;j<buffer_to_play.length;j++)
					buffer_to_play[j] *= change;
			}		
			else
			{
				// local smooth method
				calc_pp_envelope();
				
				// Unlike meth1_search_saturation, env is not normalised, so raw envelope means are
				// compared with the thresholds.
				double[] env = Util.means(buffer_pp_envelope, saturation_simplified_means);
				
				ClassLoadera.g.db.debugIMG("meth3_search_saturation env", env);
				ClassLoadera.g.db.debugCSV("meth3_search_saturation env", env);
				
				// smooth change
				meth1_smooth_change_init();
				
				for(int i=0;i<buffer_pp_envelope.length;i++)
				{
					// interpole env for saturation_smooth_changes.length
					double envi = Util.linear_interpolate(env, 1.0*i/buffer_pp_envelope.length*env.length, buffer_pp_envelope.length);
					
					if(envi > saturation_threshold_min)
					{
						double coeff = envi - saturation_threshold_min;
						
						saturation_smooth_changes[i] = 1.0-saturation_step*coeff;														
					}
					
					// With step 0.2 and level 0.1, envi 0.04 raises the factor from 1.0 to 1.012;
					// with defaults the lowering branch above and this one cannot both apply.
					if(envi <= meth3_too_low_level)
					{
						// raise saturation_smooth_changes[i]
						
						double coef = meth3_too_low_level - envi;
						
						saturation_smooth_changes[i] += saturation_step*coef;
					}
				}
				
				ClassLoadera.g.db.debugIMG("meth3_search_saturation saturation_smooth_changes", saturation_smooth_changes);
				
				Util.modifier_amplitude(buffer_to_play, saturation_smooth_changes);
				
				env=null;
			}
			
			
			// debug
			
			ClassLoadera.g.db.debugIMG("meth3_search_saturation buffer_to_play", buffer_to_play);
			
			// Cancellation is checked only after the new buffer is built, just before it is
			// recorded.
			if(ClassLoadera.g.mainf.task == null)
				return false;
			
			if(!meth1_record())
			{
				ClassLoadera.g.db.debug("ERROR meth1_record()");
				return false;
			}
			
			meth1_is_saturated();
			
			meth3_is_too_low();
			
			step++;
		}
		
	
		return true;
	}


}
