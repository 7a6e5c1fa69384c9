/*
 * Round-trips a generated noisy tone through FLAC files in a temporary folder and reads each back
 * with loadFlac into a WrapperAudio made with other settings. The files are one written by
 * saveFlac, one written by the javaflacencoder library from a WAV saved by save, and an 8-bit one.
 * It also checks that setBuffer and getBuffer keep the samples at 8 and 32 bits.
 */
package org.garlefen.lib.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Random;

import net.sourceforge.javaflacencoder.FLAC_FileEncoder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WrapperAudioFlacTest {

    @TempDir
    Path dir;

    // 10000 samples (two 4096-sample blocks and a short one) of a noisy tone
    private static WrapperAudio tone() {
        // A fixed seed gives every run and every test the same samples.
        Random random = new Random(1);
        double[] x = new double[10000];
        for (int i = 0; i < x.length; i++) x[i] = 0.8 * Math.sin(i * 0.01) + 0.1 * random.nextDouble() - 0.05;
        x[0] = -1;
        x[1] = 1; // full scale, which the scaling in saveFlac and loadFlac keeps
        WrapperAudio wa = new WrapperAudio(44100, 16);
        wa.setBuffer(x);
        return wa;
    }

    @Test
    public void savedFlacLoadsBackTheSameSamples() throws Exception {
        WrapperAudio wa = tone();
        String flac = dir.resolve("tone.flac").toString();
        wa.saveFlac(flac);
        // Built with a different rate and sample size, so the asserts show that loadFlac took
        // these values from the file.
        WrapperAudio back = new WrapperAudio(8000, 8);
        back.loadFlac(flac);
        assertEquals(44100, back.SAMPLE_RATE);
        // The 1e-4 tolerance allows for 16-bit quantisation, whose step is about 3e-5.
        assertArrayEquals(wa.getBuffer(), back.getBuffer(), 1e-4);
    }

    @Test
    public void flacOfAnotherEncoderLoadsWhole() throws Exception {
        WrapperAudio wa = tone();
        File wav = dir.resolve("tone.wav").toFile(), flac = dir.resolve("tone.flac").toFile();
        wa.save(wav.getPath());
        new FLAC_FileEncoder().encode(wav, flac);
        WrapperAudio back = new WrapperAudio(8000, 8);
        back.loadFlac(flac.getPath());
        assertArrayEquals(wa.getBuffer(), back.getBuffer(), 1e-4);
    }

    @Test
    public void savedFlacOf8BitClipLoadsBack() throws Exception {
        WrapperAudio wa = tone();
        wa.setBuffer(wa.getBuffer(), 8);
        String flac = dir.resolve("tone8.flac").toString();
        wa.saveFlac(flac);
        WrapperAudio back = new WrapperAudio(44100, 16);
        back.loadFlac(flac);
        assertEquals(8, back.sampleSizeInBits);
        // The 0.02 tolerance allows for 8-bit steps of about 0.008.
        assertArrayEquals(wa.getBuffer(), back.getBuffer(), 0.02);
    }

    @Test
    public void bufferKeepsItsSamplesAt8And32Bits() {
        double[] x = {0, 0.5, -0.5, 0.25};
        for (int bits : new int[] {8, 32}) {
            WrapperAudio wa = new WrapperAudio(44100, bits);
            wa.setBuffer(x);
            // The 0.01 tolerance covers the coarser of the two depths, 8 bits.
            assertArrayEquals(x, wa.getBuffer(), 0.01);
        }
    }
}
