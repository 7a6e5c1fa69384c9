/*
 * Wraps a JTransforms DoubleFFT_1D that is planned once for a fixed size, and adds static helpers
 * for interleaved complex arrays, zero-padding, dB and phase spectra, FFT band filtering, spectral
 * noise subtraction, and Hilbert-based rotation, envelope and phase. Instance methods transform
 * the caller's array in place, in the layout JTransforms expects for the size given at
 * construction. Static helpers build a new FFT sized to their input. Several of them overwrite the
 * passed array, while spectre, remove_noise_filter and magnitude_phase return new arrays. Complex
 * data is interleaved throughout, with the real part at 2i and the imaginary part at 2i+1.
 */
package org.garlefen.lib.sound.FFT;

import org.apache.commons.math3.util.FastMath;
import org.jtransforms.fft.DoubleFFT_1D;
import org.garlefen.Global;
import org.garlefen.lib.sound.Util;

public final class FFT
{
    private final DoubleFFT_1D fft;
    private final boolean windowFunction;
    /**
     * Holds the length given at construction. binToHz and powerPhaseFFT2 use it, not the length of
     * the array passed to them.
     */
    private final int fftSize;

    public FFT(int size)
    {
        this(size, false);
    }

    /**
     * Instance transforms expect n doubles for realForward and realInverse, and 2n for the complex
     * and "Full" variants.
     */
    public FFT(int size, boolean windowFunction)
    {
        fft = new DoubleFFT_1D(size);
        fftSize = size;
        this.windowFunction = windowFunction;
    }
    
    /**
     * Because length/2 rounds down, an odd trailing value is dropped.
     */
    public static double[] complex_data_re(double[] data)
    {
    	double[] re = new double[data.length / 2];
    	for(int i = 0; i < re.length; i++)
    			re[i] = data[2 * i];
    	return re;
    }
    public static double[] complex_data_im(double[] data)
    {
    	double[] im = new double[data.length / 2];
    	for(int i = 0; i < im.length; i++)
    			im[i] = data[2 * i + 1];
    	return im;
    }
    
    /**
     * The matching lengths are checked only when assertions are enabled.
     */
    public static double[] complex_data(double[] re, double[] im)
    {
    	assert(re.length == im.length);
    	
    	double[] data = new double[re.length * 2];
    	
    	for(int i = 0; i < re.length; i++)
    	{
    		int realIndex = 2 * i;
            int imgIndex = 2 * i + 1;
            data[realIndex] = re[i];
            data[imgIndex] = im[i];
    	}
    	
    	return data;
    }
    
    public static void complex_to_magnitude_phase(double[] comp, double[] magnitude, double[] phase)
    {
    	assert(comp.length/2 == magnitude.length);
    	assert(comp.length/2 == phase.length);

    	for(int i = 0; i < magnitude.length; i++)
    	{
    		int realIndex = 2 * i;
            int imgIndex = 2 * i + 1;
    		magnitude[i] = FastMath.sqrt( comp[realIndex] * comp[realIndex] + comp[imgIndex] * comp[imgIndex]);
    		phase[i] = FastMath.atan2(comp[imgIndex], comp[realIndex]);
    	}
    }

    /**
     * Unlike the interleaved overload, the loop starts at 1, so magnitude[0] and phase[0] keep
     * whatever the caller stored there.
     */
    public static void complex_to_magnitude_phase(double[] re, double[] im, double[] magnitude, double[] phase)
    {
    	assert(re.length == im.length);
    	assert(re.length == magnitude.length);
    	assert(re.length == phase.length);

    	for(int i = 1; i < re.length; i++)
    	{
    		magnitude[i] = FastMath.sqrt( re[i] * re[i] + im[i] * im[i]);
    		phase[i] = FastMath.atan2(im[i], re[i]);
    	}
    }

    /**
     * This loop also starts at 1, so re[0] and im[0] are left untouched.
     */
    public static void magnitude_phase_to_complex(double[] re, double[] im, double[] magnitude, double[] phase)
    {
    	assert(re.length == im.length);
    	assert(re.length == magnitude.length);
    	assert(re.length == phase.length);

    	for(int i = 1; i < re.length; i++)
    	{
    		re[i] = magnitude[i] * FastMath.cos(phase[i]);
    		im[i] = magnitude[i] * FastMath.sin(phase[i]);
    	}
    }

    public static double[] float2double(float[] t)
    {
    	double[] r = new double[t.length];
    	for(int i = 0; i < t.length; i++)
    		r[i] = t[i];
    	return r;
    }

    public static float[] double2float(double[] t)
    {
    	float[] r = new float[t.length];
    	for(int i = 0; i < t.length; i++)
    		r[i] = (float)t[i];
    	return r;
    }

    /**
     * Returns the same array when its length is already a power of two, so the caller's data is
     * then shared. Otherwise a length of 1000 gives floor(log2 1000) = 9 and a new zero-padded
     * array of 1024.
     */
    public static double[] double_length_next_pow2(double[] data)
    {
    	double[] dat = data;
    	if(!org.jtransforms.utils.CommonUtils.isPowerOf2(data.length))
    	{
    		int N = (int)FastMath.pow(2, 1 + FastMath.floor(FastMath.log(data.length) / FastMath.log(2)));
    	    dat = new double[N];
    	    System.arraycopy(data, 0, dat, 0, data.length);
    	}
    	return dat;
    }

    /**
     * Copies min(data.length, length) values, so a smaller length truncates and a larger one pads
     * with zeros.
     */
    public static double[] doubleZeroPadding(double[] data, int length)
    {
		double[] ret = new double[length];
		System.arraycopy(data, 0, ret, 0, FastMath.min(data.length, length));
    	return ret;
    }

    public static double[] double_length2x(double[] data)
    {
		return doubleZeroPadding(data, data.length*2);
    }

    /**
     * Keeps the first floor(n/2) values; with n = 5 only indices 0 and 1 survive.
     */
    public static double[] double_length_d2(double[] data)
    {
    	double[] ret = new double[data.length/2];
    	System.arraycopy(data, 0, ret, 0, ret.length);
		return ret;
    }

    public void realForward(double[] data)
    {
    	fft.realForward(data);
    }

    /**
     * Scaled, so realForward followed by realInverse returns the original samples.
     */
    public void realInverse(double[] data)
    {
    	fft.realInverse(data, true);
    }

    public void realForwardFull(double[] data)
    {
    	fft.realForwardFull(data);
    }

    public void complexForward(double[] data)
    {
    	fft.complexForward(data);
    }

    public void complexInverse(double[] data)
    {
    	fft.complexInverse(data, true);
    }

    public void complexInverse(double[] data, boolean scale)
    {
    	fft.complexInverse(data, scale);
    }
    
    public void forwardTransform(double[] data)
    {
    	fft.realForward(data);
    }

    public void complexForwardTransform(double[] data)
    {
    	fft.complexForward(data);
    }

    public void backwardsTransform(double[] data)
    {
    	fft.realInverse(data, true);
    }

    /**
     * Unlike the other inverses, this one passes scale=false, so the result is not divided by the
     * size.
     */
    public void backwardsTransformFull(double[] data)
    {
    	fft.realInverseFull(data, false);
    }

    /**
     * With fftSize 1024 at 44100 Hz, bin 10 gives 10·44100/1024 ≈ 430.7 Hz.
     */
    public double binToHz(int binIndex, double sampleRate)
    {
        return binIndex * sampleRate / fftSize;
    }

    /**
     * The index counts complex bins, so index k reads data[2k] and data[2k+1].
     */
    public double modulus(double[] data, int index)
    {
        int realIndex = 2 * index;
        int imgIndex = 2 * index + 1;
        double modulus = data[realIndex] * data[realIndex] + data[imgIndex] * data[imgIndex];
        return FastMath.sqrt(modulus);
    }

    public void modulus(double[] data, double[] amplitudes)
    {
        assert (data.length / 2 == amplitudes.length);
        for (int i = 0; i < amplitudes.length; i++)
        {
            amplitudes[i] = modulus(data, i);
        }
    }

    /**
     * Transforms data in place into JTransforms' packed real layout. In that layout, data[0] is
     * the DC real part and data[1] is the Nyquist real part for even sizes, so pair 0 is not an
     * ordinary bin. Bin 0 is therefore set apart: power gets the negated DC value and phase is
     * fixed at π, while bins 1 onward get a modulus and an atan2 phase.
     */
    public void powerPhaseFFT(double[] data, double[] power, double[] phase)
    {
        assert (data.length / 2 == power.length);
        assert (data.length / 2 == phase.length);
        fft.realForward(data);

        phase[0] = FastMath.PI; // (360° = 2PI)
        power[0] = -data[0];
        for (int i = 1; i < power.length; i++)
        {
            int realIndex = 2 * i;
            int imgIndex = 2 * i + 1;
            power[i] = FastMath.sqrt( data[realIndex] * data[realIndex] + data[imgIndex] * data[imgIndex]);
            phase[i] = FastMath.atan2(data[imgIndex], data[realIndex]);
        }
    }

    public void powerPhaseFFTBeatRootOnset(double[] data,
                                               double[]  power,
                                               double[]  phase)
    {
        // Only bin 0 changes afterwards, combining the packed DC and Nyquist values.
        powerPhaseFFT(data, power, phase);

        // replace the first bin with the modulus of the first two transformed values
        power[0] = FastMath.sqrt(data[0] * data[0] + data[1] * data[1]);
    }

    /**
     * Leaves data untransformed. It puts fftSize zeros ahead of data through Util.concat_sound,
     * transforms that longer buffer with a new FFT of matching size, then copies power and phase
     * starting fftSize/2 bins in. The joined buffer needs at least power.length + fftSize/2 pairs
     * for that copy to stay inside dpo.
     */
    public void powerPhaseFFT2(double[] data, double[] power, double[] phase)
    {
        assert (data.length / 2 == power.length);
        assert (data.length / 2 == phase.length);

        double[] silence = new double[this.fftSize];
        for(int i = 0; i < silence.length; i++) {
        	silence[i] = 0.0;
        }
        double[] padded = Util.concat_sound(silence, data);
        double[] dpo = new double[padded.length / 2];
        double[] dpa = new double[padded.length / 2];
        new FFT(padded.length).powerPhaseFFT(padded, dpo, dpa);
        int fs2 = this.fftSize / 2;
        for(int i = 0; i < power.length; i++) {
        	power[i] = dpo[i + fs2];
        	phase[i] = dpa[i + fs2];
        }
    }
    /**
     * Rebuilds the packed spectrum from bin 1 onward and then applies the scaled inverse. data[0]
     * and data[1], the DC and Nyquist slots, enter the inverse as the caller left them.
     */
    public void powerPhaseFFT_inv(double[] data, double[] power, double[] phase)
    {
    	assert (data.length / 2 == power.length);
    	assert (data.length / 2 == phase.length);
    	for (int i = 1; i < power.length; i++)
        {
    		int realIndex = 2 * i;
            int imgIndex = 2 * i + 1;
            data[realIndex] = power[i] * FastMath.cos(phase[i]);
            data[imgIndex] = power[i] * FastMath.sin(phase[i]);
        }

    	fft.realInverse(data, true);
    }
    public static void spectre_frequencies(double[] data, int samplerate)
    {
    	for(int i = 0; i < data.length; i++)
	    	data[i] = 1.0 * i * (samplerate/2) / (data.length - 1);
    }
    /**
     * Expects the packed realForward layout, so pair 0 combines DC and Nyquist into one magnitude.
     */
    private static void complexe_magnitude_phase(double[] data)
    {
    	double[] magnitude = new double[data.length / 2];
    	double[] phase = new double[data.length / 2];
    	double max = Double.MIN_VALUE;
    	for(int i = 0; i < magnitude.length; i++)
    	{
    		double re = data[2 * i];
    		double im = data[2 * i + 1];
    		magnitude[i] = FastMath.sqrt(re * re + im * im);
    		if(magnitude[i] > max)
    			max = magnitude[i];
    	}
    	// Bins more than 80 dB below the peak (under max/10000) get phase 0 instead of an atan2 of
    	// near-noise values.
    	double threshold = max/10000.0;
    	for(int i = 0; i < magnitude.length; i++)
    	{
    		double re = data[2 * i];
    		double im = data[2 * i + 1];
    		double val = magnitude[i];
    		if(val < threshold)
    			phase[i] = 0.0;
    		else
    			phase[i] = FastMath.atan2(-im, re); // phase of the negated imaginary part

    	}
    	// On return the first half holds magnitudes and the second half holds phases in radians.
    	System.arraycopy(magnitude, 0, data, 0, magnitude.length);
    	System.arraycopy(phase, 0, data, magnitude.length, phase.length);
    }
    public static double[][] spectre_accuracy(double[] data, double f0, double f1, int samplerate, double accuracy)
    {
    	if(accuracy == 0.0)
    		accuracy = 0.01;// 0.01 Hz
    	double mul = 0.0;
    	// Doubles the padding until the bin spacing is at or below accuracy. With 1000 samples at
    	// 44100 Hz the spacing is 22050/999 ≈ 22.07 Hz, and reaching 0.01 Hz needs mul = 12, a
    	// 4,096,000-sample buffer that spectre then pads to 4,194,304.
    	while(1.0 * (samplerate/2.0)/((data.length - 1.0)*FastMath.pow(2.0,mul)) > accuracy) {
    		mul += 1.0;
    	}
    	data = doubleZeroPadding(data, (int)(data.length * FastMath.pow(2.0,mul)));
		return spectre(data, f0, f1, samplerate);

    }
    public static double[][] spectre(double[] data, int samplerate)
    {
    	return spectre(data, 0.0, samplerate/2.0, samplerate);
    }
    /**
     * Returns three rows: frequency in Hz, magnitude in dB (a zero magnitude gives −Infinity), and
     * phase in degrees. When data already has a power-of-two length it is transformed and
     * overwritten in place.
     */
    public static double[][] spectre(double[] data, double f0, double f1, int samplerate)
    {
    	data = double_length_next_pow2(data);
    	FFT fft = new FFT(data.length);
    	fft.realForward(data);
    	complexe_magnitude_phase(data);
    	for(int i = 0; i < data.length/2; i++)
        	data[i] = 20 * FastMath.log10(data[i]); // magnitude in dB
    	for(int i = data.length/2; i < data.length; i++)
        	data[i] = data[i] * 180 / FastMath.PI;// phase in degrees
    	int len = data.length/2;
    	// Bounds include one extra bin on each side, clamped to 0 and len. With len 512 at 44100
    	// Hz and a range of 1000 to 2000 Hz, pf0 = 22 and pf1 = 47, giving 25 columns.
    	int pf0 = (int)FastMath.max(0.0,f0 * (len - 1)/(samplerate/2) - 1.0);
    	int pf1 = (int)FastMath.min(len,f1 * (len - 1)/(samplerate/2) + 1.0);
    	int length = pf1 - pf0;
    	double[][] spectre = new double[3][length];
    	for(int i = pf0; i < pf1; i++)
    	{
    			spectre[0][i - pf0] = 1.0 * i * (samplerate/2.0) / (len - 1.0);
        		spectre[1][i - pf0] = data[i];
               	spectre[2][i - pf0] = data[i + len];
    	}

    	return spectre;
    }
    public static void bandpass_filter(double[] data, double fmin, double fmax, int samplerate)
    {
    	FFT fft = new FFT(data.length);
    	fft.realForward(data);
    	// The mask runs over packed array indices, not bins. Index i holds bin i/2 at
    	// (i/2)·samplerate/n, which is i·ratio. With n = 1024 at 44100 Hz, ratio ≈ 21.5, so a 300
    	// to 3000 Hz band keeps indices 13 to 138.
    	double ratio = samplerate/2.0/data.length;
    	int pos_min = (int)(fmin/ratio);
    	int pos_max = (int)(fmax/ratio);
    	for(int i = 0; i < pos_min; i++)
    		data[i] = 0;
    	for(int i = pos_max; i < data.length; i++)
    		data[i] = 0;
    	fft.realInverse(data);
    	// replace each odd sample by the mean of its neighbours
    	for(int i = 0; i < data.length/2 - 2; i++)
    	{
    		// The loop ends at i = length/2 − 3, so the last two odd samples keep their filtered
    		// values.
    		data[i*2+1] = (data[i*2] + data[i*2+2])/2;
    	}
    }

    /**
     * Min and max are taken before squaring, then passed to Util.normalise with the squared data.
     * Squaring keeps each value's sign.
     */
    private static void remove_noise_filter_square_scale(double[] data)
    {
    	double max = Double.MIN_VALUE;
    	double min = Double.MAX_VALUE;
    	for(int i = 0; i < data.length; i++)
    	{
    		if(max < data[i])
    			max = data[i];
    		if(min > data[i])
    			min = data[i];

    		if(data[i] < 0)
    			data[i] = -(data[i] * data[i]);
    		else
    			data[i] *= data[i];
    	}

    	// normalize again
    	Util.normalise(data, min, max);
    }

    /**
     * Truncates or zero-pads noise to data's length. It doubles both arrays with zeros and runs an
     * n-point complex FFT on each 2n buffer, so consecutive sample pairs become real and imaginary
     * inputs. debugWAV receives each intermediate stage under a label.
     */
    public static double[] remove_noise_filter(double[] data, double[] noise, boolean square_scale, double level)
    {
    	double[] noi = new double[data.length];
    	int min = FastMath.min(data.length, noise.length);
    	System.arraycopy(noise, 0, noi, 0, min);

    	Global.db.debugWAV("data", data);
    	FFT fftn = new FFT(noi.length);
    	noi = double_length2x(noi);
    	fftn.complexForward(noi);
    	
    	FFT fft = new FFT(data.length);
    	data = double_length2x(data);
    	fft.complexForward(data);
    	Global.db.debugWAV("dataFFT", data);
    	// data is in complex

    	for(int i = 0; i < data.length/2; i++)
    	{
    		double m_data = FastMath.sqrt((data[i*2]*data[i*2] + data[i*2+1]*data[i*2+1]));
    		double p_data = FastMath.atan2(data[i*2+1], data[i*2]);
    		double m_noi = FastMath.sqrt((noi[i*2]*noi[i*2] + noi[i*2+1]*noi[i*2+1]));
    		double p_noi = FastMath.atan2(noi[i*2+1],noi[i*2]);
    		// The magnitude has no floor at zero. When level·m_noi exceeds m_data the result is
    		// negative, and the rebuilt bin points opposite its original phase.
    		m_data -= m_noi * level;
    		data[i*2] = m_data * FastMath.cos(p_data);
    		data[i*2+1] = m_data * FastMath.sin(p_data);
    	}
    	Global.db.debugWAV("dataFFTnonoi", data);
    	fft.complexInverse(data);
    	// Only the first data.length values of the scaled inverse are returned, and the caller's
    	// array is not modified.
    	data = double_length_d2(data);
    	Global.db.debugWAV("dataremnoise", data);
    	return data;
    }
    private static double[] hilbert_part(double[] data)
    {
    	FFT fft = new FFT(data.length);
    	data = double_length2x(data);
    	fft.complexForward(data);
    	// The mask is indexed per double, not per complex bin. For 4 input samples the array has 8
    	// entries and h is [0,1,1,1,0,−1,−1,−1].
    	double[] h = new double[data.length];
    	h[0] = 0;
    	int h2 = h.length / 2;
    	for(int i = 1; i < h2; i++)
    		h[i] = 1;
    	for(int i = h2+1; i < h.length; i++)
    		h[i] = -1;
    	for(int i = 0; i < data.length; i++)
    		data[i] *= h[i];
    	fft.complexInverse(data);
    	return data;
    }
    public static void hilbert(double[] data)
    {
    	// Copies the first data.length values of the 2n result from hilbert_part.
    	System.arraycopy(hilbert_part(data), 0, data, 0, data.length);
    	// replace each odd sample by the mean of its neighbours
    	for(int i = 0; i < data.length/2 - 2; i++)
    	{
    		data[i*2+1] = (data[i*2] + data[i*2+2])/2;
    	}
    }
    public static void rotate(double[] data, double alpha)
    {
    	double[] hilb = data.clone();
    	// Alpha is given in degrees. At 90 the output becomes the hilbert result, and at 0 the
    	// data is left unchanged.
    	alpha = alpha * FastMath.PI / 180;
    	hilbert(hilb);
    	for(int i = 0; i < hilb.length; i++)
    	{
    		data[i] = data[i] * FastMath.cos(alpha) + hilb[i] * FastMath.sin(alpha);
    	}
    }
    public static void magnitude(double[] data)
    {
    	double[] hilb = data.clone();
    	hilbert(hilb);
    	for(int i = 0; i < hilb.length; i++)
    	{
    		// The envelope comes from the data and its hilbert result, followed by the same
    		// odd-sample smoothing that hilbert applies.
    		data[i] = FastMath.sqrt(data[i] * data[i] + hilb[i] * hilb[i]);
    	}
    	for(int i = 0; i < data.length/2 - 2; i++)
    	{
    		data[i*2+1] = (data[i*2] + data[i*2+2])/2;
    	}
    }

    public static void phase(double[] data)
    {
    	double[] hilb = data.clone();
    	hilbert(hilb);
    	for(int i = 0; i < hilb.length; i++)
    	{
    		// Uses the signal as the y argument and the hilbert result as the x argument of atan2.
    		data[i] = FastMath.atan2(data[i], hilb[i]);
    	}
    }
    /**
     * Returns 2n values, magnitudes first and then phases. Unlike magnitude(), the envelope is not
     * smoothed.
     */
    public static double[] magnitude_phase(double[] data)
    {
    	double[] hilb = data.clone();
    	double[] ret = new double[data.length*2];
    	hilbert(hilb);
    	int pos = data.length;
    	for(int i = 0; i < hilb.length; i++)
    	{
    		ret[i] = FastMath.sqrt(data[i] * data[i] + hilb[i] * hilb[i]);
    		ret[i+pos] = FastMath.atan2(data[i], hilb[i]);
    	}
    	return ret;
    }

}
