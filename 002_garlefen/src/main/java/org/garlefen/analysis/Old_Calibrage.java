/*
 * Lowers the chirp amplitude of an Old_Measurement until its synchronised recording has no
 * saturated samples. Each essai_calibrage variant measures, then counts the share of mesure_sync
 * samples whose magnitude exceeds saturation_seuil. While that share is above zero, it lowers the
 * chirp and measures again. The shaping variants smooth mesure_pp_maximas until few peaks remain
 * and scale each block of mesure_pp_maximas_pas samples by one minus the normalised peak times
 * saturation_pas. essai_calibrage2 instead lowers one global level. The last correction stays in
 * saturation_correction, where another calibration can reuse it.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.Util;

public class Old_Calibrage  implements Serializable
{
	private static final long serialVersionUID = 0L;
	public String ID = "";
	public Date creation_date;
	public boolean done = false;
	public Old_Measurement m;
	/**
	 * This is the share of samples above saturation_seuil in the last measurement, from 0 to 1.
	 */
	public double saturation = 0;
	public double saturation_seuil = 0.9;
	/**
	 * This is the reduction per round. A normalised peak of 1 gives a gain of 0.8, and
	 * essai_calibrage2 multiplies saturation_level by 0.8 each round.
	 */
	public double saturation_pas = 0.20;
	/**
	 * This holds the per-sample gain from the last shaping round. It stays empty until a round
	 * runs, which the duration-capped and seeded variants test.
	 */
	public double[] saturation_correction = new double[0];
	public int saturation_nb_peaks = 15;
	/**
	 * This is the cumulative factor, used only by essai_calibrage2.
	 */
	public double saturation_level = 1;
	
	public Old_Calibrage(double f0, double f1, double ms, String Chirp_type, int nb_freqs)
	{
		creation_date = Dates.now();
		ID = Utils.generate_ID();
		m = new Old_Measurement(f0, f1, ms, Chirp_type, nb_freqs);
		done = false;
	}
	/**
	 * Prendre une mesure et compter les points qui saturent.
	 * Tant qu'il y en a : lisser les maximas jusqu'à n'avoir plus que
	 * saturation_nb_peaks pics, baisser l'amplitude du chirp là où ils sont,
	 * puis reprendre une mesure.
	 */
	public void essai_calibrage()
	{
		m.prendre_mesure();
		
		saturation = 0;
		for(int i=0;i<m.mesure_sync.length;i++)
			if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
				saturation++;
		// For example, 30 samples above threshold out of 48000 gives 0.000625, which the loop
		// prints as 0.06 percent.
		saturation = saturation/m.mesure_sync.length;
		while(saturation > 0)
		{
			System.out.println("saturation: "+Math.round(saturation*10000)/100.0);
			
			int largeur_lissage_smooth = 1;
			double[] wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			// Wider smoothing merges neighbouring maxima, so the width grows until at most
			// saturation_nb_peaks peaks remain.
			while(Util.nb_peaks(wavm_sm) > saturation_nb_peaks)
			{
				// The width step uses integer division, for example 3000/30/10 = 10. It is at least
				// 1, also when there are fewer than 10*nb_freqs points.
				largeur_lissage_smooth+=Math.max(1, wavm_sm.length/m.nb_freqs/10);
				wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			}
			Util.normalise(wavm_sm);
			System.out.println("largeur_lissage "+largeur_lissage_smooth+" maximas: "+Util.nb_peaks(wavm_sm));
			saturation_correction = new double[m.chirp.length];
			// Samples after the last whole block keep their level.
			Arrays.fill(saturation_correction, 1);
			// Entry i of the smoothed curve sets one block of samples. With a block size of 100
			// and wavm_sm[3]=1, samples 300 to 399 get 1-0.2=0.8. The chirp must hold at least
			// wavm_sm.length blocks.
			for(int i=0;i<wavm_sm.length;i++)
			{
				for(int j=0;j<m.mesure_pp_maximas_pas;j++)
					saturation_correction[i*m.mesure_pp_maximas_pas+j] = 1-wavm_sm[i]*saturation_pas;
			}
			
			Util.modifier_amplitude(m.chirp, saturation_correction);
			m.prendre_mesure();
			
			
			saturation = 0;
			for(int i=0;i<m.mesure_sync.length;i++)
				if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
					saturation++;
			saturation = saturation/m.mesure_sync.length;
		}

	}
	
	public void essai_calibrage2()
	{
		m.prendre_mesure2();
		
		saturation = 0;
		for(int i=0;i<m.mesure_sync.length;i++)
			if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
				saturation++;
		saturation = saturation/m.mesure_sync.length;
		while(saturation > 0)
		{
			System.out.println("saturation: "+Math.round(saturation*10000)/100.0);
						
			// The chirp is scaled by the cumulative level each round, not by one step. After two
			// rounds the factors are 0.8 and 0.64, so the chirp is at 0.512 of its start.
			saturation_level *= (1-saturation_pas);
			for(int i=0;i<m.mesure2_chirp.length;i++)
				m.mesure2_chirp[i] *= saturation_level;
			
			
			m.prendre_mesure2();
			
			
			saturation = 0;
			for(int i=0;i<m.mesure_sync.length;i++)
				if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
					saturation++;
			saturation = saturation/m.mesure_sync.length;
		}

	}
	
	
	
	/**
	 * Calibrates with a chirp no longer than ms2, then restores the original duration. It
	 * regenerates the chirp and stretches the short correction onto it.
	 */
	public void essai_calibrage(double ms2)
	{
		// ms3 keeps the original duration, which is restored after the loop.
		double ms3 = m.ms;
		if(m.ms > ms2 )
		{
			m.ms = ms2;
		}
		m.prendre_mesure();
		
		saturation = 0;
		for(int i=0;i<m.mesure_sync.length;i++)
			if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
				saturation++;
		saturation = saturation/m.mesure_sync.length;
		while(saturation > 0)
		{
			System.out.println("saturation: "+Math.round(saturation*10000)/100.0);
			
			int largeur_lissage_smooth = 1;
			double[] wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			while(Util.nb_peaks(wavm_sm) > saturation_nb_peaks)
			{
				largeur_lissage_smooth+=Math.max(1, wavm_sm.length/m.nb_freqs/10);
				wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			}
			Util.normalise(wavm_sm);
			System.out.println("largeur_lissage "+largeur_lissage_smooth+" maximas: "+Util.nb_peaks(wavm_sm));
			saturation_correction = new double[m.chirp.length];
			Arrays.fill(saturation_correction, 1);
			for(int i=0;i<wavm_sm.length;i++)
			{
				for(int j=0;j<m.mesure_pp_maximas_pas;j++)
					saturation_correction[i*m.mesure_pp_maximas_pas+j] = 1-wavm_sm[i]*saturation_pas;
			}
			
			Util.modifier_amplitude(m.chirp, saturation_correction);
			m.prendre_mesure();
			
			
			saturation = 0;
			for(int i=0;i<m.mesure_sync.length;i++)
				if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
					saturation++;
			saturation = saturation/m.mesure_sync.length;
		}
		
		m.ms = ms3;
		m.generate_chirp();
		// Without saturation there is no correction to stretch.
		if(saturation_correction.length == 0) return;
		double[] saturation_correction2 = new double[m.chirp.length];
		// pas is fractional, so every sample of the full chirp maps into the correction, the last
		// ones onto its last entry.
		double pas = 1.0*saturation_correction2.length/saturation_correction.length;
		for(int i=0;i<saturation_correction2.length;i++)
		{
			// The correction is stretched by linear interpolation. With 1000 entries stretched to
			// 4000 samples, pas is 4.0, and sample 6 gets t=1.5: half of entry 1 plus half of
			// entry 2.
			double t = i/pas;
			int pos = (int)Math.floor(t);
			double coeff1 = t-pos;
			double coeff2 = 1-coeff1;
			double val = saturation_correction[pos]*coeff2;
			val += saturation_correction[Math.min(pos+1, saturation_correction.length-1)]*coeff1;
			saturation_correction2[i] = val;
		}
		saturation_correction = saturation_correction2;
		
		Util.modifier_amplitude(m.chirp, saturation_correction2);
	}
		
	
	/**
	 * If the chirp is linear and its centre frequency lies in cal's range, the chirp starts from a
	 * uniform gain taken from cal's correction. After that the usual saturation loop runs.
	 */
	public void essai_calibrage(Old_Calibrage cal)
	{
		double freq = (m.f1+m.f0)/2;
		
		if("linear".equals(m.Chirp_type))
			if(freq >= cal.m.f0 && freq <= cal.m.f1 && cal.saturation_correction.length > 0)
			{
				// Ends outside cal's range take cal's nearest entry.
				int last = cal.saturation_correction.length-1;
				// A frequency maps to an index by its share of cal's span. With cal covering 100
				// to 1100 over 1000 entries, frequency 600 gives index 500.
				int cpos = Math.min(last, (int)((freq - cal.m.f0)/(cal.m.f1 - cal.m.f0)*cal.saturation_correction.length));
				int cpos1 = Math.min(last, (int)((m.f1 - cal.m.f0)/(cal.m.f1 - cal.m.f0)*cal.saturation_correction.length));
				int cpos2 = Math.min(last, Math.max(0, (int)((m.f0 - cal.m.f0)/(cal.m.f1 - cal.m.f0)*cal.saturation_correction.length)));
				// The lowest gain among the centre and both ends is squared, so 0.8 becomes 0.64.
				// This starts lower than any of the three entries.
				double sat = Math.min(Math.min(cal.saturation_correction[cpos],cal.saturation_correction[cpos1]),cal.saturation_correction[cpos2]);
				sat = sat*sat;
				
				m.generate_chirp();
				
				saturation_correction = new double[m.chirp.length];
				for(int i=0;i<saturation_correction.length;i++)
					saturation_correction[i] = sat;
				System.out.println("old saturation % : "+sat);
				Util.modifier_amplitude(m.chirp, saturation_correction);
			}
		
		m.prendre_mesure();
		
		saturation = 0;
		for(int i=0;i<m.mesure_sync.length;i++)
			if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
				saturation++;
		saturation = saturation/m.mesure_sync.length;
		while(saturation > 0)
		{
			System.out.println("saturation: "+Math.round(saturation*10000)/100.0);
			
			int largeur_lissage_smooth = 1;
			double[] wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			// Smoothing stops only at 3 peaks or fewer, a tighter limit than saturation_nb_peaks.
			while(Util.nb_peaks(wavm_sm) > 3)
			{
				largeur_lissage_smooth+=Math.max(1, wavm_sm.length/m.nb_freqs/10);
				wavm_sm = Util.smooth(m.mesure_pp_maximas, largeur_lissage_smooth);
			}
			Util.normalise(wavm_sm);
			System.out.println("largeur_lissage "+largeur_lissage_smooth+" maximas: "+Util.nb_peaks(wavm_sm));
			// Here the correction is sized to mesure_sync rather than to the chirp.
			saturation_correction = new double[m.mesure_sync.length];
			Arrays.fill(saturation_correction, 1);
			for(int i=0;i<wavm_sm.length;i++)
			{
				for(int j=0;j<m.mesure_pp_maximas_pas;j++)
					saturation_correction[i*m.mesure_pp_maximas_pas+j] = 1-wavm_sm[i]*saturation_pas;
			}
			
			Util.modifier_amplitude(m.chirp, saturation_correction);
			m.prendre_mesure();
			
			
			saturation = 0;
			for(int i=0;i<m.mesure_sync.length;i++)
				if(Math.abs(m.mesure_sync[i]) > saturation_seuil)
					saturation++;
			saturation = saturation/m.mesure_sync.length;
		}

	}
	
	
	
}
