/*
 * Synthesizes mono signals as double arrays: sine tones, Gaussian noise, silence, frequency sweeps
 * and notes made of weighted partials. Lengths are ms/1000 times the sample rate, truncated to an
 * int. create_Chirp picks a sweep route by type: closed-form phase in Chirp_phase, per-sample
 * phase accumulation in ToneGen, or spectral synthesis followed by an inverse FFT.
 */
package org.garlefen.lib.sound;

import java.util.Random;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.sound.FFT.FFT;

public class SoundGenerator {


public static double Pi2=2*Math.PI;





public static double Sin_phase (double t_add, double t, double f0) {
	return FastMath.sin(Pi2*t*f0+t_add);
}

/**
 * asin gives one of two times where the sine passes through x1. The mirrored time 0.5/f0 - ret is
 * taken when the next predicted sample lies closer to x0 than to x1. x1 must lie in [-1,1],
 * otherwise asin yields NaN. The time is returned as a phase in radians, as Sin_phase's t_add.
 */
public static double Sin_rephase (double x0, double x1, double t, double f0, int SAMPLE_RATE) {
	int n=0;
	// With n 0, ret is asin(x1)/(2π·f0) - t, so Sin_phase at time t with this offset returns
	// exactly x1.
	double ret= (FastMath.asin(x1)+Pi2*(n-f0*t))/(Pi2*f0);
	double fut = Sin_phase (ret*Pi2*f0, t+1.0/SAMPLE_RATE, f0);
	// With t 0, as create_Chirp_log calls it, the mirror gives phase π - asin(x1): the same value
	// on the opposite slope, chosen when the next sample would move back toward x0.
	if (FastMath.abs(fut-x0)<FastMath.abs(fut-x1))
		ret=-ret+0.5/f0;
	return ret*Pi2*f0;
}

public static double[] create_Tone(double freq, int ms, String type, double amplitude, int SAMPLE_RATE) {
	return create_Tone(0,freq,ms,type,amplitude, SAMPLE_RATE);
  }

public static double[] create_Tone(double t_add, double freq, int ms, String type, double amplitude, int SAMPLE_RATE) {
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	for (int i = 0; i < ret.length; i++)
	  if (type=="sinusoide" || type=="sin") {
	  	ret[i] = Sin_phase (t_add,(1.0*i/SAMPLE_RATE), freq)*amplitude;
	  	  
	  }
	return ret;
}

public static double[] create_WhiteNoise(int ms, double amplitude, int SAMPLE_RATE) {
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	Random r=new Random();
	// Samples are Gaussian with mean 0 and standard deviation amplitude, so they can exceed
	// amplitude; the unseeded Random makes each call differ.
	for (int i = 0; i < ret.length; i++)  
	  	ret[i] = r.nextGaussian() *amplitude;

	return ret;
}

public static double[] create_NoNoise(int ms, int SAMPLE_RATE) {
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	for (int i = 0; i < ret.length; i++)  
		ret[i] = 0;
	return ret;
}

/**
 * Instantaneous frequency at t of a sweep from f0 at time 0 to f1 at t1; linear 100 to 300 Hz over
 * 2 s gives 150 Hz at 0.5 s. Unknown types return 0.
 */
public static double Chirp_frequencie (double t, double f0, double f1, double t1, String type, boolean vertex_zero) {
	if (type.equals("linear")) 
		return (f1-f0)*(t/t1)+f0;
	
	if (type=="quadratic") {
		if (vertex_zero)
			return f0+(f1-f0)*FastMath.pow(t, 2)/FastMath.pow(t1,2);
		else
			return  f1-(f1-f0)*FastMath.pow(t1-t, 2)/FastMath.pow(t1,2)  ;
	}
	if (type=="logarithmic") {
		return f0*FastMath.pow(f1/f0, t/t1);
	}
	if (type=="geometric") {
		return f0*FastMath.pow(f1/f0, t/t1);
	}
	if (type=="hyperbolic") {
		return f0*f1*t1/((f0-f1)*t+f1*t1);
	}
	return 0;
}



/**
 * Sine of 2π times the integral of Chirp_frequencie's frequency, plus phi. Every formula is 0 at t
 * 0, so the wave starts at sin(phi), and unknown types give sin(phi) throughout. Equal end
 * frequencies are handled apart because ln(k) and f0-f1 would be zero divisors.
 */
public static double Chirp_phase (double phi, double t, double f0, double f1, double t1, String type, boolean vertex_zero) {
	double phase=0;
	if (type=="linear") {
		double k= (f1-f0)/t1;
		phase=Pi2*(f0+0.5*k*t)*t;
	}
	
	if (type=="quadratic") {
		double beta=(f1-f0)/FastMath.pow(t1,2);
		if (vertex_zero)
			phase=Pi2*(f0*t+beta*FastMath.pow(t, 3)/ 3.0);
		else
			phase=Pi2*(f1*t+beta*(FastMath.pow(t1-t,3)-FastMath.pow(t1,3))/ 3.0); 
	}
	if (type=="logarithmic" || type=="geometric") {
		if (f0==f1)
			phase=Pi2*f0*t;
		else {
			double k=FastMath.pow(f1/f0, 1/t1);
			phase=Pi2*(f0*FastMath.pow(k,t)-f0)/FastMath.log(k);
		}
	}
	if (type=="hyperbolic")  {
		if (f0==f1)
			phase=Pi2*f0*t;
		else {
			double sing=-f1*t1/(f0-f1);
			phase=Pi2*(-sing*f0)*FastMath.log(FastMath.abs(1-t/sing));
		}
	}
	return FastMath.sin(phase+phi);
}

public static double[] create_Chirp(double f0, double f1, int ms, String type, boolean vertex_zero, int SAMPLE_RATE) {
	
	// The two lowpeak types use spectral synthesis, while logarithmic and linear go to ToneGen as
	// sines. Other types, such as quadratic or hyperbolic, are sampled from Chirp_phase with t1 =
	// ms/1000.
	if (type=="linear_lowpeak") 
		return low_peak_chirp (f0, f1, ms, SAMPLE_RATE);
	if (type=="logarithmic") 
		return ToneGen ("Logarithmic", "Sine",f0,f1,ms, SAMPLE_RATE);
	
	if (type=="logarithmic_lowpeak") 
		return low_peak_chirp_log(f0, f1, ms, SAMPLE_RATE);

	if (type=="linear") 
		return ToneGen ("Linear", "Sine",f0,f1,ms, SAMPLE_RATE);

	
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	for (int i = 0; i < ret.length; i++) {
	  	ret[i] = Chirp_phase (0.0,i*1.0/SAMPLE_RATE, 1.0*f0,1.0*f1,ms/1000.0 , type, vertex_zero);
	}

	return ret;
	
}

/**
 * Exponential sweep fn = f0·(f1/f0)^(t/t1), built sample by sample from previous outputs rather
 * than from t.
 */
public static double[] create_Chirp_log(double f0, double f1, int ms, int SAMPLE_RATE) {
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	double rephase=0;
	double val1=0.0;
	double val=0.0;	
	double t1=ms/1000.0;
	double fn=f0;
	double fn1=f0;
	for (int i = 0; i < ret.length; i++) {
		double t=i*1.0/SAMPLE_RATE;
		
		fn1=fn;
		fn=f0*FastMath.pow(FastMath.pow(f1/f0,1.0/t1), t);
		if (i==ret.length-1) rephase=0.0;
		// From the third sample on, Sin_rephase finds the phase where a sine at the previous
		// frequency fn1 equals val, on the slope implied by val1. One sample period later at the
		// new frequency fn gives the next value, so the wave stays continuous.
		if (i>1) {
			rephase=Sin_rephase (val1, val, 0.0, fn1, SAMPLE_RATE);
			val1=val;
			val=Sin_phase (rephase, 1.0/SAMPLE_RATE, fn);
		}
		else {
			rephase=0;
			val1=val;
			val=Sin_phase (rephase, t, fn);
			}
		ret[i]=val;
		
	}

	return ret;
}


  /**
  * Generate a tone whose frequency sweeps from f0 to f1.
  *
  * @param type
  * "Logarithmic" for a logarithmic sweep, anything else for a linear one.
  * @param shape
  * Waveform: "Sine", "Square", "Sawtooth" or "Square, no alias".
  * @param f0
  * Frequency of the signal at the start.
  * @param f1
  * Frequency of the signal at the end.
  * @param ms
  * Length in milliseconds.
  * @param SAMPLE_RATE
  * Sampling rate in samples/second
  */
 public static double[] ToneGen (String type,String shape,double f0, double f1, double ms, int SAMPLE_RATE ) {
	
	double mSampleRate=1.0*SAMPLE_RATE;
	double StartFreq=1.0*f0;
	double EndFreq=1.0*f1;
	double StartAmp=1.0;
	double EndAmp=1.0;
	double mFrequency[]={StartFreq,EndFreq};
	double mLogFrequency[]={StartFreq,EndFreq};
	double mAmplitude[]={StartAmp,EndAmp};

	double b,tmp2;
	double throwaway = 0.0;
	double f=0;
	double BlendedFrequency;
	double BlendedLogFrequency=0;
        
	// 100 ms at 8000 Hz gives 800 samples; a linear 100 to 900 Hz sweep then steps 1 Hz per
	// sample.
	double ret[] = new double[(int) ((ms / 1000.0) * SAMPLE_RATE)];
	double doubleSampleCount = ret.length;
	double doubleSample = 1.0;
	double amplitudeQuantum = (mAmplitude[1] - mAmplitude[0]) / doubleSampleCount;
    // Starting one quantum past the start value and adding one per sample makes the last sample
    // use exactly the end frequency and amplitude.
    double BlendedAmplitude = mAmplitude[0] + amplitudeQuantum*doubleSample;

	double pre2PI=2*Math.PI;
	double pre4divPI=4/Math.PI;

	// Sums the frequency of every earlier sample; divided by the sample rate it is the phase in
	// cycles, so the waveform stays continuous while the frequency changes.
	double mPositionInCycles = 0;
	double frequencyQuantum=0;
	int mSample=0;
    
	if (type == "Logarithmic") {
	    // Stepping log10 of the frequency evenly gives an exponential sweep; f0 and f1 must be
	    // positive for log10 to be finite.
	    mLogFrequency[0] = FastMath.log10(mFrequency[0]); 
	    mLogFrequency[1] = FastMath.log10(mFrequency[1]);
	    frequencyQuantum =
		(mLogFrequency[1] - mLogFrequency[0]) / doubleSampleCount;
	    BlendedLogFrequency = mLogFrequency[0] + frequencyQuantum*doubleSample;
	    BlendedFrequency = FastMath.pow(10,BlendedLogFrequency);
	} else {
	    frequencyQuantum =
		(mFrequency[1] - mFrequency[0]) / doubleSampleCount;
	    BlendedFrequency = mFrequency[0] + frequencyQuantum * doubleSample;
	}	
	for (int i = 0 ; i<ret.length; i++) {	
	        
	    if (shape=="Sine") {
	    	double tmp = pre2PI*mPositionInCycles/mSampleRate;
		f=FastMath.sin(tmp);
	    
	    }
	    else if (shape== "Square") {
		double tmp = mPositionInCycles / mSampleRate;
		tmp2=(long)tmp;
		f = tmp - tmp2 < 0.5 ? 1 : -1;
	    }
	    else if (shape== "Sawtooth") {
		// The 0.5 shift makes the sawtooth 0 at phase 0, rising to 1 and jumping to -1 at
		// mid-cycle.
		double tmp = mPositionInCycles / mSampleRate + 0.5;
		tmp2=(long)tmp;		
		f= 2*(tmp - tmp2) - 1;
	    }
	    else if (shape== "Square, no alias")
	    {
		// Band-limited square: the fundamental plus odd harmonics k under 200 and under half the
		// sample rate. Each harmonic is weighted by 4/(πk) times the ratio of 1 + cos(2πk·f/fs) to
		// the fundamental's factor, which fades harmonics near that limit.
		b = (1 + FastMath.cos(pre2PI*BlendedFrequency / mSampleRate)) / pre4divPI;
		f = pre4divPI*FastMath.sin(pre2PI*mPositionInCycles / mSampleRate);
		int k = 3;
		while (k < 200 && (k*BlendedFrequency < mSampleRate / 2)) {
		    double a = 1 + FastMath.cos(pre2PI*k*BlendedFrequency / mSampleRate);
		    f += a*FastMath.sin(pre2PI*mPositionInCycles / mSampleRate*k) / (b*k);
		    k += 2;
		}
		
	    }
	    
	    ret[i] = BlendedAmplitude*f;
	    mPositionInCycles = mPositionInCycles + BlendedFrequency;
	    
	    BlendedAmplitude += amplitudeQuantum;
	    if (type ==  "Logarithmic") {
		BlendedLogFrequency += frequencyQuantum;
		BlendedFrequency = FastMath.pow(10,BlendedLogFrequency);
	    }
	    else {
		BlendedFrequency += frequencyQuantum;

		}    
	}
	
	return ret;
    }
    
	/**
	 * Bins from nstart to nstop get magnitude 1, so power is spread evenly across them and the
	 * resulting sweep is linear in time.
	 */
	public static double[] low_peak_chirp(double f0, double f1, int ms, int fs) {

		int Nsample=(int) (fs*ms/1000.);
		int N=Nsample/2;
	
		double [] Magnitude= new double[N];
		// Bin index is f·N/(fs/2), with fs/2 truncated, widened by one bin each side. With fs 8000
		// and 1000 ms, N is 4000 and 100 to 3000 Hz becomes bins 99 to 3001. f0 must map to bin 1
		// or more, or nstart is -1 and Magnitude[-1] throws.
		int nstart = (int)(f0 * N / (fs/2)) -1;
		int nstop = FastMath.min((int)(f1 * N / (fs/2)) + 1, N - 1);
		for (int i=nstart; i<=nstop; i++) Magnitude[i]=1;
		
		int Nbin=N;

		double TotalPower = 0;
		for (int i=0; i<N; i++)
			TotalPower += Magnitude[i] * Magnitude[i];

		double NormFactor = 1.0 / TotalPower;
                
		double TwoPi = 2.0 * Math.PI;
		double Phi = 0.0;
		double Power = 0.0;
		
		{
			double[] Spectrum = new double[Nbin*4];
			for (int j = 0; j < Nbin; j++)
			{
				Spectrum[j*2] = Magnitude[j] * FastMath.cos(Phi);		// real part
				Spectrum[j*2+1] = Magnitude[j] * FastMath.sin(Phi);	// imaginary part

				Power += NormFactor * Magnitude[j] * Magnitude[j];
				// Each bin's phase falls by 2π times the share of power up to it, so its group
				// delay is that share of the 2N-sample buffer, placing each frequency in time by
				// cumulative power.
				Phi -= TwoPi * Power ;
			}

			int Nbin41=Nbin * 4 - 1;

			// Writes negated conjugates of bins 1 to N-1 into bins 2N-1 down to N+1, leaving bin N
			// zero. Under that symmetry an inverse DFT yields purely imaginary values, so the
			// imaginary parts form the signal.
			for(int j=0; j<Nbin; j++) {
				Spectrum[Nbin41-j*2] 	= Spectrum[j*2+3];
				Spectrum[Nbin41-(j*2+1)] = - Spectrum[j*2+2];
			}
			FFT fft = new FFT(Spectrum.length/2);
	
			fft.complexInverse(Spectrum);

			double [] im =FFT.complex_data_im(Spectrum);

			Util.normalise(im,-1.0,1.0);
			return im;
		}
	
	}

	public static double mag2db(double d) {
    		return 20.0*FastMath.log10(d); 
	}

 	public static double db2mag(double d) {
    		return FastMath.pow(10.0,d/20.0);
	}

	public static double scale(double i, double nb) {
		return (i/nb);
	}
	
	public static double scale_log(double i, double nb) {
		return FastMath.log(i+1e-17)/FastMath.log(nb);
	
	}

	public static double[] low_peak_chirp_log(double f0, double f1, int ms, int fs) {

		int Nsample=(int) (fs*ms/1000.);
		int N=Nsample/2;


		double [] Magnitude= new double[N];
		
		int nstart = (int)(f0 * N / (fs/2)) -1;
		int nstop = FastMath.min((int)(f1 * N / (fs/2)) + 1, N - 1);

                double fmax=fs/2.0;
		double freq;

		// Band bins get magnitude fmax/freq, so power falls with the square of frequency and low
		// frequencies take a larger share of the duration.
		for (int i=nstart; i<=nstop; i++) { freq=(double)i/N*fmax; FastMath.log10(freq); Magnitude[i]= fmax/freq;}

		int Nbin=N;

		double TotalPower = 0;
		for (int i=0; i<N; i++)
			TotalPower += Magnitude[i] * Magnitude[i];

		double NormFactor = 1.0 / TotalPower;
                
		double TwoPi = 2.0 * Math.PI;
		double Phi = 0.0;
		double Power = 0.0;
		
		{
			double[] Spectrum = new double[Nbin*4];
			for (int j = 0; j < Nbin; j++)
			{
				Spectrum[j*2] = Magnitude[j] * FastMath.cos(Phi);		// real part
				Spectrum[j*2+1] = Magnitude[j] * FastMath.sin(Phi);	// imaginary part

				Power += NormFactor * Magnitude[j] * Magnitude[j];
				Phi -= TwoPi * Power ;
			}

			int Nbin41=Nbin * 4 - 1;

			for(int j=0; j<Nbin; j++) {
				Spectrum[Nbin41-j*2] 	= Spectrum[j*2+3];
				Spectrum[Nbin41-(j*2+1)] = - Spectrum[j*2+2];
			}
			FFT fft = new FFT(Spectrum.length/2);
			fft.complexInverse(Spectrum);
			double [] im =FFT.complex_data_im(Spectrum);
			Util.normalise(im,-1.0,1.0);
			return im;
		}
	}
	/**
	 * Each partial's frequency is freq times lst_freq[j]/lst_freq[0]. Entries at or
	 * below 2.0 add silence. A non-finite lst_magn weight becomes a ramp from 1.25 down toward
	 * 0.25.
	 */
	public static double[] GenerateNote( double lst_freq[], double lst_magn[], double freq, double length_ms, int samplerate) {
		double[] sn = new double[(int) ((samplerate*(length_ms/1000.0)))];
		double[][] snds = new double[lst_freq.length][];
		double f=freq;
		// Partial 0 always sounds at freq, and lst_freq[0] only serves as the reference ratio;
		// entries 200, 400 with freq 110 give partials at 110 and 220 Hz.
		snds[0] =  ToneGen ("Linear", "Sine",f,f,length_ms, samplerate);
		for (int j=1; j<lst_freq.length;j++) {
			if (lst_freq[j]>2.0) {
				f=freq*lst_freq[j]/lst_freq[0];
				snds[j] =  ToneGen ("Linear", "Sine",f,f,length_ms, samplerate);
			} else {
				snds[j]= new double [(int)(length_ms*samplerate/1000.0)];
			}
		}

		// Partials are summed without normalising, so peaks can reach the sum of the absolute
		// weights; lst_magn needs at least as many entries as lst_freq.
		for (int j=0; j<lst_freq.length;j++) {
			for (int k=0; k<sn.length;k++) {
				if (Double.isFinite(lst_magn[j]))
					sn[k]+=snds[j][k]*lst_magn[j];
				else
					sn[k]+=snds[j][k]*(1.25-((double)k/sn.length));
			}
		}

		return sn;
	
	}

}
