/*
 * One-pole low-pass with x = e^(−2π·frequency/sampleRate). a gets 1−x and b gets x, so the two sum
 * to one.
 */
package org.garlefen.lib.sound.FFT;

public class LowPassSP extends IIRFilter
{

	  public LowPassSP(double freq, double sampleRate)
	  {
	    super(freq, sampleRate);
	  }

	  protected void calcCoeff()
	  {
	    double fracFreq = frequency()/sampleRate;
	    double x = Math.exp(-2*Math.PI*fracFreq);
	    a = new double[] { 1-x };
	    b = new double[] { x };
	  }
}
