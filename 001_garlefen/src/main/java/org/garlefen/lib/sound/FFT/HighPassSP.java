/*
 * One-pole high-pass with x = e^(−2π·frequency/sampleRate). a gets ±(1+x)/2 and b gets x.
 */
package org.garlefen.lib.sound.FFT;

  public class HighPassSP extends IIRFilter
  {

    public HighPassSP(double freq, double sampleRate)
    {
      super(freq, sampleRate);
    }

    protected void calcCoeff()
    {
      double fracFreq = frequency()/sampleRate;
      double x = Math.exp(-2*Math.PI*fracFreq);
      a = new double[] { (1+x)/2, -(1+x)/2 };
      b = new double[] { x };
    }

  }
