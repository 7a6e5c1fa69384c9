/*
 * Fits and applies a linear mapping from measured to corrected frequencies using a
 * SimpleRegression. menu_calibrate replaces the stored MeasurementHead with a new one. It fills
 * that head's calibration regression by comparing each frequency of the selected measurement with
 * the edited rows of the intonation table, then attaches the head to that measurement. calibrate
 * refits directly from paired arrays. correct_frequency passes values through unchanged until the
 * regression holds at least two points.
 */
package org.garlefen.analysis;

import static org.garlefen.ClassLoadera.g;
import static org.garlefen.lib.sound.Frequencies.ET_frequencies;
import static org.garlefen.lib.sound.Frequencies.ET_frequencies_cents;
import static org.garlefen.lib.sound.Frequencies.ET_frequencies_int;
import static org.garlefen.lib.sound.Frequencies.pos_to_note;

import java.io.Serializable;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class MeasurementHead_ImpedanceCalibration implements Serializable {
    private static final long serialVersionUID = 0L;

	public String ID = "";
	public Date creation_date;
	public SimpleRegression sr;
	
	//constructor
	public MeasurementHead_ImpedanceCalibration() {
		this.creation_date = Dates.now();
		this.ID = Utils.generate_ID();

		//initialize internal data
		this.sr = new SimpleRegression();
	}

	public void menu_calibrate(int[] rs) 
	{
    	// Only a single selected index is processed; any other selection length leaves all state
    	// untouched.
    	if (rs.length==1) {
    		
    		//reset mhead
    		g.db.mhead = new MeasurementHead();
    		
    		//initialize internal data
    		sr = new SimpleRegression();
    		
    		//init
			DefaultTableModel dm = (DefaultTableModel) g.mainf.QM.intonation_table.getModel();
			
			//run calibration
			int i = rs[0];
			if (g.mainf.QM.mes[i]!=null) {
				if (g.mainf.QM.mes[i].frequencies!=null) {
					//iterate notes
					for (int n=0;n<g.mainf.QM.mes[i].frequencies.length;n++) {
						
						//init
						double f = g.mainf.QM.mes[i].frequencies[n];
						//get nominal values
						double[] cents = ET_frequencies_cents(g.db.pref.a3,new double[]{f},50.0);
						double[] pos = ET_frequencies_int(g.db.pref.a3,new double[]{f},50.0);
						String[] note = pos_to_note((int)pos[0]);
						String name_nominal    = note[0]+"";
						String octave_nominal1 = note[1]+"";
						String cents_nominal1  = cents[0]+"";
						//
						String freq_nominal = Double.toString(f)+"";
						//get corrected values
						String freq_correction = dm.getValueAt(n,3).toString()+"";
						// Table row n is assumed to line up with frequency n, and column 3 must
						// parse as a double or parseDouble throws.
						double f2 = Double.parseDouble(freq_correction);
						
						//calibrate
						if (FastMath.abs(f-f2)>0.00001) {
							g.db.mhead.imp_cal.sr.addData(f,f2);
						} else if (
								 (!dm.getValueAt(n,0).toString().equals(name_nominal))  
								||
								 (!dm.getValueAt(n,1).toString().equals(octave_nominal1))
								||
								 (!dm.getValueAt(n,2).toString().equals(cents_nominal1))
								)
						{
							//derive the frequency from the edited note name, octave and cents
							f2 = ET_frequencies(g.db.pref.a3,dm.getValueAt(n,0).toString(),Integer.parseInt(dm.getValueAt(n,1).toString()),Double.parseDouble(dm.getValueAt(n,2).toString()));
							// Edited name, octave or cents only add a point when they actually
							// shift the frequency, so untouched rows contribute nothing.
							if (FastMath.abs(f-f2)>0.00001) {
								g.db.mhead.imp_cal.sr.addData(f,f2);
							}
						}

					}
					g.mainf.QM.mes[i].mh = g.db.mhead;
				}
			}
    	}
	}	
		
	public double correct_frequency(double freq) {
		// Fewer than two points give no usable slope, so the input is returned as is. Example:
		// points (220,221) and (440,442) give slope 221/220 and intercept 0, so 330 predicts
		// 331.5.
		if (this.sr.getN()<2) {
			return freq;
		}
		else {
			return this.sr.predict(freq);
		}
	}
	
	/**
	 * Overwrites the array in place, applying the scalar correction to each element.
	 */
	public void correct_frequency(double[] val) {
		for (int i=0;i<val.length;i++) {
			val[i] = correct_frequency(val[i]);
		}
	}

	public void calibrate(double[] nominal_frequencies,double[] target_frequencies) {

		// Refitting discards all earlier points.
		this.sr = new SimpleRegression();

		for (int i=0;i<target_frequencies.length;i++) {
			// A zero target marks a note without a correction and is skipped.
			if (target_frequencies[i]!=0) {
				sr.addData(nominal_frequencies[i], target_frequencies[i]);
			}
		}
	}

}
