/*
 * Stand-in for io.nayuki.flac.common.StreamInfo of the FLAC library io.nayuki.flac, which no
 * registry serves: the STREAMINFO metadata block of a FLAC stream, with the members WrapperAudio
 * uses. Written from the FLAC format specification (RFC 9639).
 */
package io.nayuki.flac.common;

import io.nayuki.flac.encode.BitOutputStream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StreamInfo {

    public int minBlockSize;    // samples per channel in a block, set by FlacEncoder
    public int maxBlockSize;
    public int sampleRate;      // Hz
    public int numChannels;
    public int sampleDepth;     // bits per sample
    public long numSamples;     // samples per channel; 0 means unknown
    public byte[] md5Hash = new byte[16]; // all zero means unknown

    /**
     * MD5 of the audio as FLAC defines it: samples interleaved by channel, each as a signed
     * little-endian integer of depth/8 (rounded up) bytes.
     */
    public static byte[] getMd5Hash(int[][] samples, int depth) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        int bytes = (depth + 7) / 8;
        byte[] row = new byte[samples.length * bytes];
        int length = samples.length == 0 ? 0 : samples[0].length;
        for (int i = 0; i < length; i++) {
            for (int ch = 0, k = 0; ch < samples.length; ch++)
                for (int b = 0; b < bytes; b++, k++)
                    row[k] = (byte) (samples[ch][i] >> (8 * b));
            md5.update(row);
        }
        return md5.digest();
    }

    /** Writes the block header (last marks the last metadata block) and the 34-byte body. */
    public void write(boolean last, BitOutputStream out) throws IOException {
        out.writeInt(1, last ? 1 : 0);
        out.writeInt(7, 0);     // block type 0: STREAMINFO
        out.writeInt(24, 34);   // body length in bytes
        out.writeInt(16, minBlockSize);
        out.writeInt(16, maxBlockSize);
        out.writeInt(24, 0);    // minimum and maximum frame size in bytes: 0, unknown
        out.writeInt(24, 0);
        out.writeInt(20, sampleRate);
        out.writeInt(3, numChannels - 1);
        out.writeInt(5, sampleDepth - 1);
        out.writeInt(4, (int) (numSamples >>> 32));
        out.writeInt(32, (int) numSamples);
        for (byte b : md5Hash)
            out.writeInt(8, b);
    }
}
