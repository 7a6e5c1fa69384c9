/*
 * Stand-in for io.nayuki.flac.encode.BitOutputStream of the FLAC library io.nayuki.flac, which no
 * registry serves: writes bit fields, most significant bit first, as FLAC streams are laid out.
 */
package io.nayuki.flac.encode;

import java.io.IOException;
import java.io.OutputStream;

public final class BitOutputStream {

    private final OutputStream out;
    private long bitBuffer;     // bits not yet written, in the low bitCount bits
    private int bitCount;       // 0..7 between calls

    public BitOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the low n bits (0 to 32) of val. */
    public void writeInt(int n, int val) throws IOException {
        bitBuffer = (bitBuffer << n) | (val & ((1L << n) - 1));
        bitCount += n;
        while (bitCount >= 8) {
            bitCount -= 8;
            out.write((int) (bitBuffer >>> bitCount));
        }
    }

    /** Pads a started byte with zero bits (as a FLAC frame ends) and flushes the stream below. */
    public void flush() throws IOException {
        if (bitCount > 0)
            writeInt(8 - bitCount, 0);
        out.flush();
    }
}
