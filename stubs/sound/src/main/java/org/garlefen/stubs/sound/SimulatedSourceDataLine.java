/*
 * Stand-in for a sound card (part of SimulatedSoundCard): line out. A write is heard from the
 * frame where the previous one ended, or from now if that has passed; it returns when at most
 * one buffer of it is left to play, and drain returns when all of it has played.
 */
package org.garlefen.stubs.sound;

import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

class SimulatedSourceDataLine extends SimulatedDataLine implements SourceDataLine {

    SimulatedSourceDataLine(SimulatedSoundCard card, Line.Info info) {
        super(card, info);
    }

    @Override
    public int write(byte[] b, int off, int len) {
        start();
        double[] x = toSamples(b, off, len);
        frame = Math.max(frame, clockFrame());
        card.play(frame, rate(), x);
        frame += x.length;
        card.waitUntil((frame - bufferSize / format.getFrameSize()) / rate());
        return x.length * format.getFrameSize();
    }

    @Override
    public void drain() {
        card.waitUntil(frame / rate());
    }

    @Override
    public void flush() {
    }

    @Override
    public int available() {
        long queued = frame - Math.min(frame, clockFrame());
        return bufferSize - (int) Math.min(bufferSize / format.getFrameSize(), queued) * format.getFrameSize();
    }
}
