/*
 * Wraps a stream in a buffered stream that keeps a running total of bytes read or skipped. It
 * reports each new total, and the close, to an optional observer. Mark and reset are refused, so
 * the total only ever grows.
 */
package com.cyvirix.substruct.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObservableInputStream extends BufferedInputStream {
    /**
     * Cumulative count across all reads and skips; only addBytesRead changes it.
     */
    private long count = 0L;
    private ObservableInputStream.InputStreamObserver observer;

    public ObservableInputStream(InputStream in) {
        super(in);
    }

    /**
     * Can be set at any time, or to null; bytes read before an observer is set are counted but not
     * reported.
     */
    public final void setObserver(ObservableInputStream.InputStreamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void close() throws IOException {
        // The observer is told before the underlying stream closes.
        if(this.observer != null) {
            this.observer.onClose();
        }

        super.close();
    }

    @Override
    public void mark(int readlimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if(b != -1) {
            this.addBytesRead(1L);
        }

        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Not counted here: the inherited read(byte[]) calls read(buffer, 0, length), which this
        // class overrides and counts, so adding here would count twice.
        long read = super.read(buffer);

        return (int)read;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        long read = super.read(buffer, offset, byteCount);

        // -1 at end of stream passes through and leaves the count alone.
        return read == -1 ? -1 : (int)this.addBytesRead(read);
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long count) throws IOException {
        count = super.skip(count);

        // Counts only the bytes actually skipped, which may be fewer than requested or zero.
        return this.addBytesRead(count);
    }

    /**
     * Returns its argument, so callers can pass the byte count straight back to their own caller.
     */
    private long addBytesRead(long read) {
        this.count += read;
        if(this.observer != null) {
            this.observer.onBytesRead(this.count);
        }

        return read;
    }

    public interface InputStreamObserver {
        void onBytesRead(long totalBytesRead);

        void onClose();
    }
}
