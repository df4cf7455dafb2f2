/*
 * Wraps another stream so that read and skip failures are stored instead of thrown. Instances come
 * from a shared pool through obtain and go back through recycle.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * An InputStream wrapper that swallows IOExceptions thrown while reading or skipping,
 * keeping the last one so it can be checked later.
 *
 * Instances of this class may be reused by recycling them.
 */
public class PooledInputStream extends InputStream {

    /**
     * The pool is shared by all instances, and every poll and offer locks on the queue itself.
     */
    private static final Queue<PooledInputStream> pool = QueueFactory.create(0);

    /**
     * Reuses a pooled instance when one is free, otherwise creates a new one, then attaches the
     * given stream.
     */
    public static PooledInputStream obtain(InputStream stream) {

        PooledInputStream pooled;

        synchronized (pool) {
            pooled = pool.poll();
        }

        if (pooled == null) {
            pooled = new PooledInputStream();
        }

        pooled.setStream(stream);

        return pooled;
    }

    private InputStream stream;

    private IOException exception;

    PooledInputStream() {
    }

    void setStream(InputStream stream) {

        this.stream = stream;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {

        // A failure returns -1, which looks like end of stream, so callers must check getException
        // to tell an error from real end of data.
        try {
            return stream.read(buffer);
        } catch (IOException e) {
            exception = e;
        }

        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {

        try {
            return stream.read(buffer, offset, length);
        } catch (IOException e) {
            exception = e;
        }

        return -1;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long n) throws IOException {

        try {
            return stream.skip(n);
        } catch (IOException e) {
            exception = e;
        }

        // A failed skip reports zero bytes skipped and keeps the exception.
        return 0L;
    }

    @Override
    public int read() throws IOException {

        try {
            return stream.read();
        } catch (IOException e) {
            exception = e;
        }

        return -1;
    }

    public IOException getException() {

        return exception;
    }

    /**
     * Clears the stored exception so a reused instance starts fresh, and drops the stream
     * reference without closing it. The caller must not use this object after recycling.
     */
    public void recycle() {

        exception = null;
        stream = null;

        synchronized (pool) {
            pool.offer(this);
        }
    }
}
