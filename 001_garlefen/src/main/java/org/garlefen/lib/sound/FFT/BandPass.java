/*
 * Band-pass filter that keeps its bandwidth as a fraction of sampleRate. Each setBandWidth call
 * recomputes a and b through calcCoeff. For example, 441 Hz at 44100 gives bw 0.01 and R = 0.97.
 */
package org.garlefen.lib.sound.FFT;

public class BandPass extends IIRFilter
{

	private double bw;

	  public BandPass(double freq, double bandWidth, double sampleRate)
	  {
	    super(freq, sampleRate);
	    setBandWidth( bandWidth );
	  }

	  public synchronized void setBandWidth(double bandWidth)
	  {
	    bw = bandWidth / sampleRate;
	    calcCoeff();
	  }

	  public double getBandWidth()
	  {
	    return bw*sampleRate;
	  }

	  protected void calcCoeff()
	  {
	    double R = 1 - 3*bw;
	    // T is twice the cosine of the centre frequency as an angle per sample.
	    double T = 2*Math.cos( Math.PI*2*(frequency()/sampleRate) );
	    double K = (1 - R*T + R*R)/(2-T);
	    a = new double[] { 1 - K, (K-R)*T, R*R - K };
	    b = new double[] { R*T, -R*R };
	  }
}
