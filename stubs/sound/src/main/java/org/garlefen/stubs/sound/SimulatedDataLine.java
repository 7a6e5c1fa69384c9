/*
 * Stand-in for a sound card (part of SimulatedSoundCard): what its source and target lines share.
 * Frames are counted on the card's clock at the line's rate; samples are PCM signed, mono,
 * little-endian.
 */
package org.garlefen.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Keeps a simulated line's flags, format and buffer size, counts its frames on the card's clock
 * from the last start, and converts PCM bytes to samples of full scale 1.0 and back.
 */
abstract class SimulatedDataLine implements DataLine {

    final SimulatedSoundCard card;
    private final Line.Info info;
    AudioFormat format;
    int bufferSize;
    boolean open, running;
    long startFrame, frame; // where the line started and where it is now, on the card's clock

    SimulatedDataLine(SimulatedSoundCard card, Line.Info info) {
        this.card = card;
        this.info = info;
    }

    double rate() {
        return format.getSampleRate();
    }

    long clockFrame() {
        return (long) Math.ceil(card.now() * rate());
    }

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (!card.isLineSupported(new DataLine.Info(info.getLineClass(), format)))
            throw new IllegalArgumentException("Format not supported: " + format);
        this.format = format;
        this.bufferSize = bufferSize == AudioSystem.NOT_SPECIFIED
                ? (int) (format.getSampleRate() / 2) * format.getFrameSize() : bufferSize;
        open = true;
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(new AudioFormat(44100, 16, 1, true, false));
    }

    @Override
    public void start() {
        // Starting a stopped line resets its position to zero, whereas a javax.sound line counts
        // frames from when it was opened.
        if (!running)
            startFrame = frame = clockFrame();
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void close() {
        running = false;
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        // Active here just means started; a javax.sound line is active only while it does I/O.
        return running;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        return Math.min(frame, clockFrame()) - startFrame;
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / rate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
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

    /**
     * Listeners are ignored, so no line events are sent, unlike javax.sound lines.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }

    /** Full scale is 1.0. */
    double[] toSamples(byte[] b, int off, int len) {
        int size = format.getFrameSize();
        double[] x = new double[len / size];
        for (int i = 0; i < x.length; i++) {
            int p = off + i * size;
            if (size == 1)
                x[i] = b[p] / 128.0;
            else if (size == 2)
                x[i] = (short) ((b[p] & 0xff) | (b[p + 1] << 8)) / 32768.0;
            else
                x[i] = ((b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | b[p + 3] << 24) / 2147483648.0;
        }
        return x;
    }

    /** Values beyond full scale are clipped, as a sound card's converter does. */
    void toBytes(double[] x, byte[] b, int off) {
        int size = format.getFrameSize();
        for (int i = 0; i < x.length; i++) {
            double v = Math.max(-1, Math.min(1, x[i]));
            int p = off + i * size;
            if (size == 1)
                b[p] = (byte) Math.round(v * 127);
            else if (size == 2) {
                int s = (int) Math.round(v * 32767);
                b[p] = (byte) s;
                b[p + 1] = (byte) (s >> 8);
            } else {
                int s = (int) Math.round(v * Integer.MAX_VALUE);
                b[p] = (byte) s;
                b[p + 1] = (byte) (s >> 8);
                b[p + 2] = (byte) (s >> 16);
                b[p + 3] = (byte) (s >> 24);
            }
        }
    }
}
