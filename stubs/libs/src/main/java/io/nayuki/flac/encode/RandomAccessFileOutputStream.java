/*
 * Stand-in for io.nayuki.flac.encode.RandomAccessFileOutputStream of the FLAC library
 * io.nayuki.flac, which no registry serves: an OutputStream writing at the file pointer of a
 * RandomAccessFile, so the caller can seek back and rewrite the STREAMINFO block.
 */
package io.nayuki.flac.encode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class RandomAccessFileOutputStream extends OutputStream {

    private final RandomAccessFile file;

    public RandomAccessFileOutputStream(RandomAccessFile file) {
        this.file = file;
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
