/*
 * Stand-in for a sound card (part of SimulatedSoundCard): line in. A read returns the full length
 * asked, the frames that follow the previous read, once the card's clock has passed the last of
 * them.
 */
package org.garlefen.stubs.sound;

import javax.sound.sampled.Line;
import javax.sound.sampled.TargetDataLine;

class SimulatedTargetDataLine extends SimulatedDataLine implements TargetDataLine {

    SimulatedTargetDataLine(SimulatedSoundCard card, Line.Info info) {
        super(card, info);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        start();
        int frames = len / format.getFrameSize();
        card.waitUntil((frame + frames) / rate());
        toBytes(card.hear(frame, rate(), frames), b, off);
        frame += frames;
        return frames * format.getFrameSize();
    }

    @Override
    public void drain() {
    }

    @Override
    public void flush() {
    }

    @Override
    public int available() {
        long ready = Math.max(0, clockFrame() - frame);
        return (int) Math.min(bufferSize / format.getFrameSize(), ready) * format.getFrameSize();
    }
}
