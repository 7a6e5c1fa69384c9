package org.garlefen.lib.sound.FFT;

/**
 * Base of the IIR filters: y[n] = sum a[i]*x[n-i] + sum b[j]*y[n-1-j]. The feedback terms are
 * added, so a filter with a[0] + b[0] = 1, as LowPassSP, passes a constant unchanged. The last
 * inputs and outputs are kept, so a signal may be filtered in pieces.
 */
public abstract class IIRFilter
{

	  protected double[] a;
	  protected double[] b;
	  protected double sampleRate;

	  private double freq;
	  // in[i] is x[n-i] and out[j] is y[n-1-j] for the next sample n
	  private double[] in;
	  private double[] out;

	  public IIRFilter(double freq, double sampleRate)
	  {
	    this.freq = freq;
	    this.sampleRate = sampleRate;
	    calcCoeff();
	    in = new double[a.length];
	    out = new double[b.length];
	  }

	  public double frequency()
	  {
	    return freq;
	  }

	  protected abstract void calcCoeff();

	  /**
	   * Filters signal in place.
	   */
	  public synchronized void process(double[] signal)
	  {
	    for (int n = 0; n < signal.length; n++)
	    {
	      System.arraycopy(in, 0, in, 1, in.length - 1);
	      in[0] = signal[n];
	      double y = 0;
	      for (int i = 0; i < a.length; i++)
	      {
	        y += a[i]*in[i];
	      }
	      for (int j = 0; j < b.length; j++)
	      {
	        y += b[j]*out[j];
	      }
	      System.arraycopy(out, 0, out, 1, out.length - 1);
	      out[0] = y;
	      signal[n] = y;
	    }
	  }
}
