package encoding;

import java.io.OutputStream;

// This exists as an OutputStream that does nothing but count how many bytes
// have been written to it.
final class ByteCounter extends OutputStream {

    private long count = 0;

    long getCount() {
        return count;
    }

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] bytes) {
        count += bytes.length;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        // The (offset + length) < 0 check catches int overflow: offset 1 with length
        // Integer.MAX_VALUE wraps negative and passes the other checks.
        if (offset < 0 || offset > bytes.length || length < 0
                || (offset + length) > bytes.length || (offset + length) < 0) {
            throw new IndexOutOfBoundsException();
        }
        // Bytes are never stored, only counted.
        count += length;
    }

}
