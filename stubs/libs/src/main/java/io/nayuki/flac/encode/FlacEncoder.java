/*
 * Stand-in for io.nayuki.flac.encode.FlacEncoder of the FLAC library io.nayuki.flac, which no
 * registry serves: encodes whole samples as FLAC frames of a fixed block size and fills in the
 * block sizes of the StreamInfo. Only the audio frames are written: the "fLaC" marker and the
 * metadata blocks are the caller's. The encoding itself is done by java-flac-encoder
 * (net.sourceforge.javaflacencoder:java-flac-encoder).
 */
package io.nayuki.flac.encode;

import io.nayuki.flac.common.StreamInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACStreamOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

public final class FlacEncoder {

    /** samples[channel][i], each fitting info.sampleDepth bits; blockSize from 16 to 65535. */
    public FlacEncoder(StreamInfo info, int[][] samples, int blockSize, SubframeEncoder.SearchOptions opt,
            BitOutputStream out) throws IOException {
        int length = samples[0].length;
        int[] interleaved = new int[length * samples.length];
        for (int i = 0; i < interleaved.length; i++)
            interleaved[i] = samples[i % samples.length][i / samples.length];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FLACEncoder encoder = new FLACEncoder();
        encoder.setStreamConfiguration(new StreamConfiguration(samples.length, blockSize, blockSize,
                info.sampleRate, info.sampleDepth));
        encoder.setOutputStream(new FLACStreamOutputStream(bytes));
        encoder.openFLACStream();
        encoder.addSamples(interleaved, length);
        encoder.encodeSamples(length - length % blockSize, false);
        // java-flac-encoder's subframe search fails on a last block of 2 to 4 samples: the short last
        // block is written verbatim.
        EncodingConfiguration verbatim = new EncodingConfiguration();
        verbatim.setSubframeType(EncodingConfiguration.SubframeType.VERBATIM);
        encoder.setEncodingConfiguration(verbatim);
        encoder.encodeSamples(length % blockSize, true);
        // java-flac-encoder writes a whole stream: its marker and metadata blocks are left out.
        byte[] stream = bytes.toByteArray();
        int pos = 4;
        boolean last;
        do {
            last = stream[pos] < 0;
            pos += 4 + ((stream[pos + 1] & 0xFF) << 16 | (stream[pos + 2] & 0xFF) << 8 | (stream[pos + 3] & 0xFF));
        } while (!last);
        for (; pos < stream.length; pos++)
            out.writeInt(8, stream[pos]);
        info.minBlockSize = info.maxBlockSize = blockSize;
    }
}
