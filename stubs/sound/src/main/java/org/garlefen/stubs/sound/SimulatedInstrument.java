/*
 * Stand-in for a sound card (part of SimulatedSoundCard): the instrument under the measurement
 * head. Its response is a small direct path plus one second-order band-pass resonance of quality
 * Q at each frequency of the system property garlefen.sound.resonances (Hz, comma-separated;
 * DEFAULT_RESONANCES when unset; read at each write on line out), each peaking at RESONANCE_GAIN.
 */
package org.garlefen.stubs.sound;

public class SimulatedInstrument {

    public static final String PROPERTY = "garlefen.sound.resonances";
    public static final String DEFAULT_RESONANCES = "233,349,466,587,698";
    static final double Q = 30;
    static final double DIRECT_GAIN = 0.1;
    static final double RESONANCE_GAIN = 0.7;

    private final double[] frequencies;

    SimulatedInstrument(double[] frequencies) {
        this.frequencies = frequencies;
    }

    static SimulatedInstrument fromSystemProperty() {
        String[] f = System.getProperty(PROPERTY, DEFAULT_RESONANCES).split(",");
        double[] frequencies = new double[f.length];
        for (int i = 0; i < f.length; i++)
            frequencies[i] = Double.parseDouble(f[i].trim());
        return new SimulatedInstrument(frequencies);
    }

    /**
     * The response to x, sampled at rate, from rest; it runs on after x ends until the
     * resonances have died away (ten time constants of the lowest one).
     */
    double[] respond(double[] x, double rate) {
        double lowest = Double.MAX_VALUE;
        for (double f : frequencies)
            lowest = Math.min(lowest, f);
        int tail = frequencies.length == 0 ? 0 : (int) Math.ceil(10 * Q / (Math.PI * lowest) * rate);
        double[] y = new double[x.length + tail];
        for (int i = 0; i < x.length; i++)
            y[i] = DIRECT_GAIN * x[i];
        for (double f : frequencies) {
            if (f <= 0 || f >= rate / 2)
                continue;
            // band-pass biquad with unit gain at f
            double w0 = 2 * Math.PI * f / rate;
            double alpha = Math.sin(w0) / (2 * Q);
            double a0 = 1 + alpha, a1 = -2 * Math.cos(w0), a2 = 1 - alpha;
            double x1 = 0, x2 = 0, y1 = 0, y2 = 0;
            for (int i = 0; i < y.length; i++) {
                double xi = i < x.length ? x[i] : 0;
                double yi = (alpha * xi - alpha * x2 - a1 * y1 - a2 * y2) / a0;
                x2 = x1;
                x1 = xi;
                y2 = y1;
                y1 = yi;
                y[i] += RESONANCE_GAIN * yi;
            }
        }
        return y;
    }
}
