/*
 * Wraps an output stream, forwards each write and keeps a running total of bytes written, which
 * subclasses extend through addCount.
 */
package io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    private long count = 0;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * A value of -1 is ignored, so an end-of-stream result can be passed without changing the
     * count.
     */
    protected void addCount(long value) {
        if (value != -1) count += value;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Passes the whole range in one call instead of FilterOutputStream's byte-by-byte default; the
     * count grows only after the write returns.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        addCount(len);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        addCount(1);
    }
}
