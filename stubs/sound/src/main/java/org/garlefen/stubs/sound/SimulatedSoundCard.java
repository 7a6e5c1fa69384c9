/*
 * Stand-in for a sound card with a measurement head and an instrument between line out and line
 * in. Source and target lines (PCM signed, mono, little-endian, 8/16/32 bit, any rate) share one
 * sample clock, the time since this mixer was made. What a source line writes comes back on the
 * target lines LATENCY_S later, passed through SimulatedInstrument, plus a little noise; when
 * nothing plays the target lines hear only that noise.
 */
package org.garlefen.stubs.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class SimulatedSoundCard implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Simulated sound card", "garlefen stubs",
            "Stand-in: line out to line in through a simulated instrument", "1.0") { };

    static final double LATENCY_S = 0.010;
    static final double NOISE = 0.001;

    private static SimulatedSoundCard card;

    static synchronized SimulatedSoundCard get() {
        if (card == null)
            card = new SimulatedSoundCard();
        return card;
    }

    private final long origin = System.nanoTime();
    private final List<Segment> played = new ArrayList<Segment>();
    private final Random random = new Random();

    /** Instrument response to one written block, tail included, at the source line's rate. */
    private static class Segment {
        long startFrame;
        double rate;
        double[] samples;
    }

    /** The shared clock, in seconds. */
    double now() {
        return (System.nanoTime() - origin) / 1e9;
    }

    /** Blocks until the shared clock reaches the given time. */
    void waitUntil(double seconds) {
        double wait;
        while ((wait = seconds - now()) > 0) {
            try {
                Thread.sleep((long) (wait * 1000), (int) ((wait * 1e9) % 1000000));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A source line played these samples from startFrame (frames at rate) on. */
    synchronized void play(long startFrame, double rate, double[] samples) {
        Segment s = new Segment();
        s.startFrame = startFrame;
        s.rate = rate;
        s.samples = SimulatedInstrument.fromSystemProperty().respond(samples, rate);
        // responses that ended more than a minute ago are heard by nobody
        played.removeIf(p -> (p.startFrame + p.samples.length) / p.rate < now() - 60);
        played.add(s);
    }

    /** What line in hears at the frames startFrame.. at rate. */
    synchronized double[] hear(long startFrame, double rate, int frames) {
        double[] out = new double[frames];
        for (int i = 0; i < frames; i++)
            out[i] = random.nextGaussian() * NOISE;
        for (Segment s : played) {
            for (int i = 0; i < frames; i++) {
                double x = ((startFrame + i) / rate - LATENCY_S) * s.rate - s.startFrame;
                int k = (int) Math.floor(x);
                if (k < -1 || k >= s.samples.length)
                    continue;
                double w = x - k; // the segment is silent outside its samples
                out[i] += (k >= 0 ? s.samples[k] * (1 - w) : 0) + (k + 1 < s.samples.length ? s.samples[k + 1] * w : 0);
            }
        }
        return out;
    }

    static AudioFormat[] formats() {
        AudioFormat[] f = new AudioFormat[3];
        int[] bits = { 8, 16, 32 };
        for (int i = 0; i < bits.length; i++)
            f[i] = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, bits[i], 1,
                    bits[i] / 8, AudioSystem.NOT_SPECIFIED, false);
        return f;
    }

    private static final Line.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, formats(),
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final Line.Info TARGET_INFO = new DataLine.Info(TargetDataLine.class, formats(),
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { SOURCE_INFO };
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] { TARGET_INFO };
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(SOURCE_INFO) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(TARGET_INFO) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(SOURCE_INFO) || info.matches(TARGET_INFO);
    }

    @Override
    public Line getLine(Line.Info info) throws IllegalArgumentException {
        if (info.matches(SOURCE_INFO))
            return new SimulatedSourceDataLine(this, SOURCE_INFO);
        if (info.matches(TARGET_INFO))
            return new SimulatedTargetDataLine(this, TARGET_INFO);
        throw new IllegalArgumentException("Line not supported: " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("No controls");
    }

    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
