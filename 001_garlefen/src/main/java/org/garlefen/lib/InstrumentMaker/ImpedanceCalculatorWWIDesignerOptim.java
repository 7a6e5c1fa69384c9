/*
 * Computes the acoustic input impedance of a bore modelled as a chain of conical sections, using
 * the optim.com.wwidesigner classes. instToParams turns an InstrumentPart into an Object[] bundle
 * that every Object[] overload of calcZ and calcResonances unpacks by position. For one frequency,
 * the state vector starts at a thick flanged open end and is multiplied through each cone matrix
 * toward the start of the bore, with an optional lip-reed mouthpiece applied last. The array
 * overload of calcZ shares its inputs and outputs with CalcZFThread workers through the CalcZF_*
 * fields. calcResonances sweeps a log grid, picks magnitude peaks and refines each one, and the
 * Cone methods do the same for a single cone on a linear grid.
 */
package org.garlefen.lib.InstrumentMaker;

import optim.com.wwidesigner.geometry.Mouthpiece;
import optim.com.wwidesigner.geometry.Termination;
import optim.com.wwidesigner.geometry.calculation.SimpleReedMouthpieceCalculator;
import optim.com.wwidesigner.geometry.calculation.TerminationCalculator;
import optim.com.wwidesigner.geometry.calculation.ThickFlangedOpenEndCalculator;
import optim.com.wwidesigner.geometry.calculation.Tube;
import optim.com.wwidesigner.math.StateVector;
import optim.com.wwidesigner.math.TransferMatrix;
import optim.com.wwidesigner.util.Constants;
import optim.com.wwidesigner.util.PhysicalParameters;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Impedance.ImpedanceUtils;
import org.garlefen.lib.math.Complex;
import org.garlefen.lib.sound.Util;

public class ImpedanceCalculatorWWIDesignerOptim extends ImpedanceCalculator{	
	public TransferMatrix[] tm1; 
	/**
	 * Four factors passed to PhysicalParameters when the array has at least four entries; the
	 * constructor sets all of them to 1.0.
	 */
	public double optim_2[] = null;
	public Object[] CalcZF_Params = null;
	/**
	 * Inputs and outputs shared with CalcZFThread; calcZ(Object[], double[]) sets them before the
	 * workers run, and each worker writes only its own indices.
	 */
	public double[] CalcZF_freqs = null, CalcZF_magni = null, CalcZF_phase = null;
	
		
	public ImpedanceCalculatorWWIDesignerOptim(){
		temp = 22.5; 
		this.optim_2 = new double[4];
		for(int i=0;i<optim_2.length;i++){
			optim_2[i] = 1.0;
		}
	}
	
	/**
	 * Each worker handles the indices where i % nb_threads == threadnum, so with 4 threads worker
	 * 1 takes 1, 5, 9 and so on, and no two workers write the same slot.
	 */
	class CalcZFThread extends Thread {
		private Thread t;
		private int threadnum;
		private int nb_threads;
		public CalcZFThread(int threadnum, int nb_threads){
			this.threadnum = threadnum;
			this.nb_threads = nb_threads;
		}
		public void run() {			
			for(int i=0;i<CalcZF_freqs.length;i++){
				if(i%nb_threads==threadnum){
					Complex c = calcZ(CalcZF_Params, CalcZF_freqs[i]);
					CalcZF_magni[i] = ImpedanceUtils.magnitudedB(c);
					CalcZF_phase[i] = ImpedanceUtils.phaseDeg(c);
				}
			}			
		}
	}

	/**
	 * Sections of zero length are dropped, and diameters in millimetres become radii in metres.
	 */
	public Object[] instToParams(InstrumentPart inst){
		if(inst==null) return new double[0][0];
		// Bezier bodies are converted first, so the loops below read plain sections.
		if(inst.body.isBezier()) inst = inst.toInstrumentNoBezier();
		
		InstrumentPartList first = inst.body;
		InstrumentPartList last = inst.body.last();
		
		first.calcAll();
		first = inst.body;
		
		// For example, cd1 = 12 mm gives 12/2/1000 = 0.006 m.
		double StartRadius = first.cd1/2.0/1000.0;  
		double EndRadius = last.cd2/2.0/1000.0;  
		
		PhysicalParameters parameters;
		// Setup
		if(optim_2.length >= 4) parameters = new PhysicalParameters(temp, Constants.TemperatureType.C, 101.325, 45, 0.00039, optim_2); 
		else parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);  
		double z0 = parameters.calcZ0(StartRadius);
		

		TerminationCalculator term = new ThickFlangedOpenEndCalculator();  
		StateVector sv = null;
		Termination ter = new Termination(); 
		// Flange and bore both take the end diameter, EndRadius*2 = cd2/1000 m.
		ter.setFlangeDiameter(EndRadius*2.0); 
		ter.setBoreDiameter(EndRadius*2.0); 
		
		// Get each section
		InstrumentPartList t = first;
		// The first pass counts the sections with nonzero length so that the array can be sized;
		// the second pass fills it.
		int cnt=0;
		while(t!=null){
			if(t.L!=0) cnt++;
			t = t.I1;
		}
		t = first;
		double[][] InstList = new double[cnt][];
		cnt = 0;
		while(t!=null){
			if(t.L!=0){
				// The rows are stored in reverse, with the last section at index 0, so calcZ
				// starts from the open end. L=100, cd1=12, cd2=14 gives {0.1, 0.006, 0.007}.
				InstList[InstList.length-1-cnt] = new double[]{t.L/1000.0, t.cd1 /2.0 /1000.0 , t.cd2 /2.0 /1000.0};
				cnt++;
			}
			t = t.I1;
		}
		
		// The casts in every calcZ overload depend on this order.
		return new Object[] {InstList, parameters, z0, term, ter};
	}
	
	public Complex calcZ(InstrumentPart inst, double freq){
		return calcZ(instToParams(inst), freq);
	}
	public Complex calcZ(Object[] Params, double freq){
		double[][] InstList = (double[][])Params[0];
		PhysicalParameters parameters = (PhysicalParameters)Params[1];
		double z0 = (double)Params[2];
		TerminationCalculator term = (TerminationCalculator)Params[3];
		Termination ter = (Termination)Params[4];
		StateVector sv = null;
		
		// Params[3] is replaced by a fresh calculator, so this call uses its own object.
		term = new ThickFlangedOpenEndCalculator();  
		double waveNumber = parameters.calcWaveNumber(freq);
		// The state vector starts at the open end for this wave number.
		sv =  term.calcStateVector(ter, waveNumber, parameters);			
		double[][] params = InstList;	
    	this.tm1 = new TransferMatrix[params.length];
    	for (int i = 0; i < params.length; i++) {
    		// Null rows and rows of zero length are skipped.
    		if (params[i] != null && params[i][0]!=0.0) {
	        	TransferMatrix tm = Tube.calcConeMatrix(waveNumber, params[i][0], params[i][1],    
	        			params[i][2], parameters);                            
	        	// Each cone matrix carries the impedance one section closer to the start of the
	        	// bore.
	        	sv = tm.multiply(sv); 
    		}
    	}
    	// The mouthpiece is applied only when both Lips_a and Lips_b differ from -1.
    	if(Lips_a!=-1 && Lips_b!=-1){
	    	SimpleReedMouthpieceCalculator mouthpieceCalculator = new SimpleReedMouthpieceCalculator();
	    	Mouthpiece mouthpiece = new Mouthpiece(); 
			Mouthpiece.LipReed reed = new Mouthpiece.LipReed(); 
			reed.setAlpha(Lips_a); 
			mouthpiece.setLipReed(reed); 
			
			mouthpiece.setPosition(0.0);	
			mouthpiece.setBeta(Lips_b);
	    	sv = mouthpieceCalculator.calcStateVector(sv, mouthpiece, waveNumber, parameters);
    	}
    	org.apache.commons.math3.complex.Complex impedance = sv.getImpedance(); 
		return new Complex(impedance.getReal(), impedance.getImaginary());
		
	}

	public double[][] calcZ(InstrumentPart inst, double[] freqs){
		return calcZ(instToParams(inst), freqs);
	}
	/**
	 * The results go into freshly allocated magnitude and phase arrays, while the returned
	 * frequency row is the caller's own array.
	 */
	public double[][] calcZ(Object[] Params, double[] freqs){
		double[][] InstList = (double[][])Params[0];
		PhysicalParameters parameters = (PhysicalParameters)Params[1];
		double z0 = (double)Params[2];
		TerminationCalculator term = (TerminationCalculator)Params[3];
		Termination ter = (Termination)Params[4];
		StateVector sv = null;
		
		term = new ThickFlangedOpenEndCalculator();  
		
		CalcZF_freqs = freqs; CalcZF_magni = new double[freqs.length]; CalcZF_phase = new double[freqs.length]; CalcZF_Params = Params;
		int nb_threads = Runtime.getRuntime().availableProcessors();
		Thread[] thd = new Thread[freqs.length];
		for(int i=0;i<thd.length;i++) thd[i] = new CalcZFThread(i, nb_threads);
		for(int i=0;i<thd.length;i++) thd[i].run();
		for(int i=0;i<thd.length;i++) {
			try {
				thd[i].join(); //the workers ran in this thread through run(), so this returns at once
			} catch (InterruptedException ex) {
				ex.printStackTrace();
	        }
		}
		// The rows are frequency, magnitude in dB and phase in degrees.
		return(new double[][]{CalcZF_freqs, CalcZF_magni, CalcZF_phase});
	}
	
	public double[][] calcZ(InstrumentPart inst, double f0, double f1, double fs){
		return calcZ(instToParams(inst), f0, f1, fs);
	}
	/**
	 * Builds a linear grid from f0 inclusive to f1 exclusive: f0=100, f1=101, fs=0.25 gives 100,
	 * 100.25, 100.5, 100.75.
	 */
	public double[][] calcZ(Object[] Params, double f0, double f1, double fs){
		double[][] InstList = (double[][])Params[0];
		PhysicalParameters parameters = (PhysicalParameters)Params[1];
		double z0 = (double)Params[2];
		TerminationCalculator term = (TerminationCalculator)Params[3];
		Termination ter = (Termination)Params[4];
		
		StateVector sv = null;
		
		term = new ThickFlangedOpenEndCalculator();  
		
		int cnt = 0;
		for(double f = f0;f<f1; f+=fs) cnt++;
		double[] freq = new double[cnt];
		double[] magni = new double[cnt];
		double[] phase = new double[cnt];
		cnt = 0;
		for(double f = f0;f<f1; f+=fs){
			freq[cnt] = f;
			cnt++;
		}
		return calcZ(Params, freq);
	}
	

	public double[][] calcResonances(InstrumentPart inst, double f0, double f1){
		return calcResonances(instToParams(inst), f0, f1);
	}
	public double[][] calcResonances(Object[] Params, double f0, double f1){
		int cnt;
		// Steps of 25 cents: mult = 2^(25/1200) ≈ 1.0145, so f0=100 gives 100, 101.45, 102.92 and
		// so on, up to f1 inclusive.
		double nb_cents = 25, mult = FastMath.pow(2.0, nb_cents/1200.0);
		cnt = 0;
		for(double f = f0; f<=f1; f*=mult) cnt++;
		double freqs[] = new double[cnt];
		cnt = 0;
		for(double f = f0; f<=f1; f*=mult) {
			freqs[cnt] = f;
			cnt++;
		}
		double[][] ret = calcZ(Params, freqs);
		// Each maximum is used as an index into the sweep rows.
		double max[] = Util.maxima(ret[1]);

		cnt = 0;
		for(int i=0;i<max.length;i++){
			// Index 0 and the last index are rejected, so peaks at either edge of the sweep don't
			// count.
			if(max[i]!=0 && !(max[i]>ret[0].length-2)) 
				cnt++;
		}
		double[] freq = new double[cnt], magn = new double[cnt], phas = new double[cnt];
		cnt = 0;
		for(int i=0;i<max.length;i++){
			if(max[i]!=0 && !(max[i]>ret[0].length-2)){
				freq[cnt] = ret[0][(int)max[i]];
				magn[cnt] = ret[1][(int)max[i]];
				phas[cnt] = ret[2][(int)max[i]];
				cnt++;
			}
		}
		
		// Each pass sweeps ±cents around every peak in steps of cents/10 and keeps a point only if
		// it is strictly louder. cents then runs 25, 2.5, 0.25, 0.025, 0.0025, which gives five
		// passes.
		double cents = nb_cents;
		while(cents>0.001){
			for(int i=0;i<freq.length;i++){
				double step_mult =  FastMath.pow(2.0, cents/10.0/1200.0);
				double fs0 = freq[i]/FastMath.pow(2.0, cents/1200.0),  fs1 = freq[i]*FastMath.pow(2.0, cents/1200.0);
				cnt = 0;
				for(double f = fs0; f<=fs1; f*=step_mult) cnt++;
				freqs = new double[cnt];
				cnt = 0;
				for(double f = fs0; f<=fs1; f*=step_mult) {
					freqs[cnt] = f;
					cnt++;
				}
				CalcZF_freqs = freqs;
				double[][] ret2 = calcZ(Params, freqs);
				for(int j=0;j<ret2[0].length;j++){
					if(ret2[1][j]>magn[i]){
						freq[i] = ret2[0][j];
						magn[i] = ret2[1][j];
						phas[i] = ret2[2][j];
					}
				}

			}	
			cents /= 10.0;
		} 
		double[] qfact = new double[freq.length];
		for(int i=0;i<freq.length;i++){
			// The probes sit 5 cents above and below the peak (0.05 semitone).
			double fr1 = freq[i]*FastMath.pow(2.0, 0.05/12.0), fr2 = freq[i]*FastMath.pow(2.0, -0.05/12.0);
			Complex z1 = calcZ(Params, fr1); double mag1 = ImpedanceUtils.magnitudedB(z1); 
			Complex z2 = calcZ(Params, fr2); double mag2 = ImpedanceUtils.magnitudedB(z2);
			// Compares the peak dB with the mean of the two probes: a 40 dB peak with 38 dB flanks
			// gives (40/38-1)*100 ≈ 5.26.
			qfact[i] = (magn[i]/((mag1+mag2)/2.0)-1.0)*100.0;
		}	
		return(new double[][]{freq, magn, phas, qfact});
	}
	
	/**
	 * A single cone given in millimetres; this path ignores optim_2, and its reed gets only alpha.
	 */
	public Complex calcZCone(double L, double d1, double d2, double freq){
		// Setup
		double StartRadius = d1/2.0/1000;  
		double EndRadius = d2/2.0/1000;  
		PhysicalParameters parameters = new PhysicalParameters(temp, Constants.TemperatureType.C);  
		double z0 = parameters.calcZ0(StartRadius);
		double waveNumber = parameters.calcWaveNumber(freq);
		TerminationCalculator term = new ThickFlangedOpenEndCalculator();  
		StateVector sv = null;
		Termination ter = new Termination(); 
		ter.setFlangeDiameter(EndRadius*2.0); 
		ter.setBoreDiameter(EndRadius*2.0); 	
		sv = term.calcStateVector(ter, waveNumber, parameters);		
	    {
	    	TransferMatrix tm = Tube.calcConeMatrix(waveNumber, L/1000, d1/2/1000, d2/2/1000, parameters);                            
	    	sv = tm.multiply(sv); 
	    }
    	if(Lips_a!=-1 && Lips_b!=-1){
	    	SimpleReedMouthpieceCalculator mouthpieceCalculator = new SimpleReedMouthpieceCalculator();
	    	Mouthpiece mouthpiece = new Mouthpiece(); 
			Mouthpiece.LipReed reed = new Mouthpiece.LipReed(); 
			reed.setAlpha(Lips_a); 
			mouthpiece.setLipReed(reed); 
			sv = mouthpieceCalculator.calcStateVector(sv, mouthpiece, waveNumber, parameters);
    	}
    	org.apache.commons.math3.complex.Complex impedance = sv.getImpedance(); 
		return new Complex(impedance.getReal(), impedance.getImaginary());
	}
	/**
	 * Computes each point directly in this thread, on the same f0-inclusive, f1-exclusive grid.
	 */
	public double[][] calcZCone(double L, double d1, double d2, double f0, double f1, double fs){
		int cnt = 0;
		for(double f = f0;f<f1; f+=fs) cnt++;
		double[] freq = new double[cnt];
		double[] magni = new double[cnt];
		double[] phase = new double[cnt];
		cnt = 0;
		for(double f = f0;f<f1; f+=fs){
			freq[cnt] = f;
			Complex c = calcZCone(L, d1, d2, freq[cnt]);
			magni[cnt] = ImpedanceUtils.magnitudedB(c);
			phase[cnt] = ImpedanceUtils.phaseDeg(c);
			cnt++;
		}		
		return(new double[][]{freq, magni, phase});
	}
	
	/**
	 * Starts from a 1 Hz grid, so a peak's first estimate is at most about 1 Hz off.
	 */
	public double[][] calcResonancesCone(double L, double d1, double d2, double f0, double f1){
		double fs = 1.0;
		double[][] ret = calcZCone(L, d1, d2, f0, f1, fs);
		double max[] = Util.maxima(ret[1]);

		int cnt = 0;
		for(int i=0;i<max.length;i++){
			if(max[i]!=0 && !(max[i]>ret[0].length-2)) 
				cnt++;
		}
		double[] freq = new double[cnt], magn = new double[cnt];
		cnt = 0;
		for(int i=0;i<max.length;i++){
			if(max[i]!=0 && !(max[i]>ret[0].length-2)){
				freq[cnt] = ret[0][(int)max[i]];
				magn[cnt] = ret[1][(int)max[i]];
				cnt++;
			}
		}

		
		double fss = fs;
		// Each pass scans ±fss around every peak in steps of fss/10 and then divides fss by 10;
		// the result has only frequency and magnitude rows.
		while(fss>0.00000001){	
			for(int i=0;i<freq.length;i++){
				fs = fss/10;
				for(double f = freq[i]-fss; f<=freq[i]+fss; f+=fs){
					double mag = ImpedanceUtils.magnitudedB(calcZCone(L, d1, d2, f));
					if(mag>magn[i]){
						magn[i] = mag;
						freq[i] = f;
					}
				}
			}	
			fss /= 10;
		} 
		return(new double[][]{freq, magn});
	}
	

}
