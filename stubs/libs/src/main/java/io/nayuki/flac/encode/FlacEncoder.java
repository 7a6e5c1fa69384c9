/*
 * Stand-in for io.nayuki.flac.encode.FlacEncoder of the FLAC library io.nayuki.flac, which no
 * registry serves: encodes whole samples as FLAC frames (RFC 9639) of a fixed block size, channels
 * coded independently, and fills in the block and frame sizes of the StreamInfo. Only the audio
 * frames are written: the "fLaC" marker and the metadata blocks are the caller's.
 */
package io.nayuki.flac.encode;

import io.nayuki.flac.common.StreamInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FlacEncoder {

    /** samples[channel][i], each fitting info.sampleDepth bits; blockSize from 16 to 65535. */
    public FlacEncoder(StreamInfo info, int[][] samples, int blockSize, SubframeEncoder.SearchOptions opt,
            BitOutputStream out) throws IOException {
        int length = samples[0].length;
        info.minBlockSize = info.maxBlockSize = Math.min(blockSize, length);
        info.minFrameSize = Integer.MAX_VALUE;
        info.maxFrameSize = 0;
        for (int start = 0, frame = 0; start < length; start += blockSize, frame++) {
            byte[] bytes = encodeFrame(info, samples, start, Math.min(blockSize, length - start), frame, opt);
            for (byte b : bytes)
                out.writeInt(8, b);
            info.minFrameSize = Math.min(info.minFrameSize, bytes.length);
            info.maxFrameSize = Math.max(info.maxFrameSize, bytes.length);
        }
        if (info.maxFrameSize == 0)
            info.minFrameSize = 0;
    }

    private static byte[] encodeFrame(StreamInfo info, int[][] samples, int start, int n, int frame,
            SubframeEncoder.SearchOptions opt) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        int rateCode = rateCode(info.sampleRate);
        out.writeInt(14, 0x3FFE);               // frame sync
        out.writeInt(1, 0);
        out.writeInt(1, 0);                     // fixed block size: the header counts frames
        out.writeInt(4, 7);                     // block size - 1 follows in 16 bits
        out.writeInt(4, rateCode);
        out.writeInt(4, samples.length - 1);    // channels coded independently
        out.writeInt(3, depthCode(info.sampleDepth));
        out.writeInt(1, 0);
        writeCodedNumber(out, frame);
        out.writeInt(16, n - 1);
        if (rateCode == 13)
            out.writeInt(16, info.sampleRate);
        out.flush();
        out.writeInt(8, crc(bytes.toByteArray(), 8, 0x07));
        for (int[] channel : samples)
            SubframeEncoder.encode(channel, start, n, info.sampleDepth, opt, out);
        out.flush();                            // zero bits up to a whole byte
        out.writeInt(16, crc(bytes.toByteArray(), 16, 0x8005));
        out.flush();
        return bytes.toByteArray();
    }

    // Sample rate codes of the frame header; 13 means the rate in Hz follows in 16 bits, 0 that it
    // is only in STREAMINFO.
    private static int rateCode(int rate) {
        int[] rates = {0, 88200, 176400, 192000, 8000, 16000, 22050, 24000, 32000, 44100, 48000, 96000};
        for (int code = 1; code < rates.length; code++)
            if (rates[code] == rate)
                return code;
        return rate < 65536 ? 13 : 0;
    }

    // Sample depth codes of the frame header; 0 means it is only in STREAMINFO.
    private static int depthCode(int depth) {
        int[] depths = {0, 8, 12, 0, 16, 20, 24, 32};
        for (int code = 1; code < depths.length; code++)
            if (depths[code] == depth)
                return code;
        return 0;
    }

    // The frame number in the UTF-8 style coding of the frame header.
    private static void writeCodedNumber(BitOutputStream out, int value) throws IOException {
        if (value < 0x80) {
            out.writeInt(8, value);
            return;
        }
        int extra = 1;                          // continuation bytes of 6 bits each
        while (value >>> (6 * extra) >= (1 << (6 - extra)))
            extra++;
        out.writeInt(8, (0xFF00 >> (extra + 1)) | (value >>> (6 * extra)));
        for (int i = extra - 1; i >= 0; i--)
            out.writeInt(8, 0x80 | ((value >>> (6 * i)) & 0x3F));
    }

    // CRC of the given width (8 or 16), most significant bit first, initial value 0.
    private static int crc(byte[] data, int width, int polynomial) {
        int top = 1 << (width - 1);
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << (width - 8);
            for (int i = 0; i < 8; i++)
                crc = (crc & top) != 0 ? (crc << 1) ^ polynomial : crc << 1;
            crc &= (1 << width) - 1;
        }
        return crc;
    }
}
