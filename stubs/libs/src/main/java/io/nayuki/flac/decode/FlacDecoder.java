/*
 * Stand-in for io.nayuki.flac.decode.FlacDecoder of the FLAC library io.nayuki.flac, which no
 * registry serves: reads a FLAC file's metadata blocks and audio blocks, with the members
 * WrapperAudio uses. The decoding itself is done by jflac (org.jflac:jflac-codec).
 */
package io.nayuki.flac.decode;

import io.nayuki.flac.common.StreamInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jflac.ChannelData;
import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.Metadata;

public final class FlacDecoder implements AutoCloseable {

    /** Set by the first readAndHandleMetadataBlock (STREAMINFO comes first in every FLAC file). */
    public StreamInfo streamInfo;

    private final InputStream input;
    private final FLACDecoder decoder;
    private boolean metadataDone;

    public FlacDecoder(File file) throws IOException {
        input = new BufferedInputStream(new FileInputStream(file));
        decoder = new FLACDecoder(input);
    }

    /** Reads the next metadata block and returns it; null once the last one has been read. */
    public Object readAndHandleMetadataBlock() throws IOException {
        if (metadataDone)
            return null;
        Metadata block;
        if (streamInfo == null) {
            org.jflac.metadata.StreamInfo read = decoder.readStreamInfo();
            streamInfo = new StreamInfo();
            streamInfo.sampleRate = read.getSampleRate();
            streamInfo.numChannels = read.getChannels();
            streamInfo.sampleDepth = read.getBitsPerSample();
            streamInfo.numSamples = read.getTotalSamples();
            block = read;
        } else {
            block = decoder.readNextMetadata();
        }
        metadataDone = block.isLast();
        return block;
    }

    /**
     * Decodes the next frame into samples[channel][off ..] and returns its length in samples per
     * channel; 0 at the end of the stream.
     */
    public int readAudioBlock(int[][] samples, int off) throws IOException {
        Frame frame = decoder.readNextFrame();
        if (frame == null)
            return 0;
        int length = frame.header.blockSize;
        ChannelData[] channels = decoder.getChannelData();
        for (int ch = 0; ch < samples.length; ch++)
            System.arraycopy(channels[ch].getOutput(), 0, samples[ch], off, length);
        return length;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
