/*
 * Refines the frequency estimate for entry i of a Measurement's high_precision_sync array on its
 * own thread. The span f1-f0 is split into nb_mes steps of precision_step, and the peak-to-peak
 * envelope is averaged over the middle third of each step's share of buffer_to_play. The averages
 * are then normalised, smoothed with a cubic spline, and searched for maxima. When exactly one
 * maximum is found, its step index becomes a frequency stored in me.frequencies[i]. Afterwards the
 * intermediate data is erased, and the buffers too unless the preference keeps them.
 */
package org.garlefen.analysis;

import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.lib.sound.Util;

public class MeasurementSet_HPThread extends Thread
{
	public Measurement me;
	public int i;
	public double precision_step;
	public MeasurementSet_HPThread(Measurement me_select, int i_select, double precision_step_select)
	{
		me = me_select;
		i = i_select;
		precision_step = precision_step_select;
	}	
	
	@Override
	public void run()
	{
		ClassLoadera.g.db.debug("MeasurementSet_HPThread run()");
		// The step count is truncated: f0=1000, f1=1100 and precision_step=2 give 50. It must be
		// at least 1, because it divides on the next line and sizes the arrays below.
		int nb_mes = (int)(1.0*(me.high_precision_sync[i].f1 - me.high_precision_sync[i].f0)/precision_step);
		int window = me.high_precision_sync[i].buffer_to_play.length/nb_mes/4;

		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread me.high_precision_sync["+i+"].buffer_recorded", me.high_precision_sync[i].buffer_recorded, new double[]{me.high_precision_sync[i].meth1_sync_position});
		int npos = (int)me.high_precision_sync[i].meth1_sync_position;
		double[] buff_rec = me.high_precision_sync[i].calc_pp_envelope(me.high_precision_sync[i].buffer_recorded);
		double[] buff_top = me.high_precision_sync[i].calc_pp_envelope(me.high_precision_sync[i].buffer_to_play);
		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread me.high_precision_sync["+i+"].buff_rec", buff_rec, new double[]{npos,npos-window/2,npos+window/2} );
		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread me.high_precision_sync["+i+"].buff_top", buff_top);
		npos -= window/2;

		
		
		// These calls run before the loop, which reads buffer_pp_envelope.
		me.high_precision_sync[i].meth1_passband_buffer_synchronised();
		me.high_precision_sync[i].calc_pp_envelope();		
		
		// This is the number of samples per step, kept fractional: 48000 samples over 50 steps
		// gives 960.0.
		double window2 = 1.0*me.high_precision_sync[i].buffer_to_play.length/nb_mes;
		double[] deb_pos = new double[2*nb_mes];
		
		double[] hp_envel = new double[nb_mes];		

		ClassLoadera.g.db.debug("MeasurementSet_HPThread averages["+i+"] ");
		// For step m the window runs from m*window2+window2/3 to m*window2+2*window2/3, truncated.
		// With window2=960, step 2 averages samples 2240 to 2559. deb_pos keeps both bounds only
		// for the debug image.
		for(int m=0;m<nb_mes;m++)
		{
			// On ne prend que le milieu du gain pour ne pas avoir de bruit
			deb_pos[m*2] = (int)(1.0*window2*m+1.0*window2/3.0);
			deb_pos[m*2+1] = (int)(1.0*window2*m+1.0*2*window2/3.0);
			hp_envel[m] = 0;
			double mmin, mmax;
			// Starting min and max from the window's first sample makes the logged range right
			// whatever the sign of the values.
			mmin = mmax = me.high_precision_sync[i].buffer_pp_envelope[ (int)deb_pos[m*2] ];
			for(int o = (int)deb_pos[m*2];o<deb_pos[m*2+1];o++)
			{
				hp_envel[m] += me.high_precision_sync[i].buffer_pp_envelope[o];
				if(mmin > me.high_precision_sync[i].buffer_pp_envelope[o])
					mmin = me.high_precision_sync[i].buffer_pp_envelope[o];
				if(mmax < me.high_precision_sync[i].buffer_pp_envelope[o])
					mmax = me.high_precision_sync[i].buffer_pp_envelope[o];
			}
			hp_envel[m] /= (deb_pos[m*2+1]-deb_pos[m*2]);
			ClassLoadera.g.db.debug("MeasurementSet_HPThread averages["+i+"] "+hp_envel[m]+" ["+(mmax-mmin)+" ]");
			ClassLoadera.g.db.debug("MeasurementSet_HPThread averages",""+i+"\t"+hp_envel[m]+"\t"+(mmax-mmin));
			
			
		}		
		Util.normalise(hp_envel);
		// The maxima of the raw envelope are only drawn in a debug image; nfreq is later replaced
		// by those of the smoothed curve.
		double[] nfreq = Util.moyenne_maxima(hp_envel, 0.5);
		
		double[] smooth_envel = Util.SmoothingCubicSpline(hp_envel,0.9, 1000);
		double[] nfreq2 = Util.moyenne_maxima(smooth_envel, 0.5);		
		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread smooth_envel["+i+"]", smooth_envel, nfreq2);
		// Maxima positions on the spline curve are rescaled to step indices. On a 1000-point curve
		// with 50 steps, position 500 becomes 25.
		for(int n=0;n<nfreq2.length;n++)
			nfreq2[n] = 1.0*nfreq2[n]/smooth_envel.length*hp_envel.length;
		smooth_envel = null;
		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread hp_envel["+i+"]", hp_envel, nfreq);
		nfreq = nfreq2;
		ClassLoadera.g.db.debugIMG("MeasurementSet_HPThread me.high_precision_sync[i].buffer_pp_envelope["+i+"]", me.high_precision_sync[i].buffer_pp_envelope, deb_pos);
		deb_pos = null;
		
		if(nfreq.length == 1)
		{
			// A peak within two steps of either end is still used, with only a warning.
			if(nfreq[0] < 2 || nfreq[0] > nb_mes-2 )
				ClassLoadera.g.db.warning("MeasurementSet_HPThread nfreq: Maxima is near limits, so it is not really accurate");
			// The step index is turned back into a frequency: index 25 with precision_step 2 and
			// f0 1000 gives 1050.
			double f = 1.0*nfreq[0]*precision_step
					+ me.high_precision_sync[i].f0;
			me.frequencies[i] = f;
			ClassLoadera.g.db.debug("High precision frequency: "+f);
		}
		else
		{
			// With zero or several maxima, me.frequencies[i] keeps its previous value.
			ClassLoadera.g.db.error("MeasurementSet_HPThread nfreq not found "+nfreq.length);
		}
		
		
		nfreq2 = null;
		nfreq = null;
		hp_envel = null;
		
		me.high_precision_sync[i].meth1_erase_calc_steps();
		if(!ClassLoadera.g.db.pref.measurements_save_sync_buffer)
			me.high_precision_sync[i].meth1_erase_buffers();
		
		
		System.gc();
		System.runFinalization();		
	}
	
}
