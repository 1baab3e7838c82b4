/*
 * Base for digests that consume input in 4-byte words: it buffers partial words, hands each
 * complete word to processBlock, and counts the total bytes. finish applies the padding, then
 * subclasses receive the bit length and complete the final block; reset and copyFrom clear or
 * clone this shared buffering state.
 */
package app.digest;

import app.crypto.DigestEngine;
import app.state.Copyable;

public abstract class BlockDigest implements DigestEngine, Copyable {
    private final byte[] buffer;
    private int bufferOffset;
    /**
     * Counts every byte fed in, including the padding bytes that finish adds through updateByte.
     */
    private long byteCount;

    protected BlockDigest() {
        this.buffer = new byte[4];
        this.bufferOffset = 0;
    }

    protected BlockDigest(BlockDigest blockDigest) {
        this.buffer = new byte[4];
        this.bufferOffset = 0;
        this.copyFrom(blockDigest);
    }

    @Override
    public int getByteLength() {
        return 64;
    }

    protected void copyFrom(BlockDigest inputDigest) {
        System.arraycopy(inputDigest.buffer, 0, this.buffer, 0, inputDigest.buffer.length);
        this.bufferOffset = inputDigest.bufferOffset;
        this.byteCount = inputDigest.byteCount;
    }

    public void finish() {
        // The length is captured in bits before padding. After 5 input bytes it is 40, and the
        // 0x80 byte plus two zero bytes then complete the second word.
        long len = this.byteCount << 3;
        this.updateByte((byte) -128);

        while (this.bufferOffset != 0) {
            this.updateByte((byte) 0);
        }

        this.processLength(len);
        this.finishBlock();
    }

    protected abstract void finishBlock();

    protected abstract void processLength(long len);

    protected abstract void processBlock(byte[] buffer, int start);

    public void updateByte(byte b) {
        byte[] buf = this.buffer;
        int pos;
        pos = this.bufferOffset;
        this.bufferOffset = pos + 1;
        buf[pos] = b;
        if (this.bufferOffset == this.buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferOffset = 0;
        }
        ++this.byteCount;
    }

    @Override
    public void reset() {
        this.byteCount = 0L;
        bufferOffset = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0x0;
        }
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        int done = 0;
        int resolved = Math.max(0, length);

        // Complete a partially filled word first
        if (bufferOffset != 0) {
            while (done < resolved) {
                buffer[bufferOffset++] = input[done + offset];
                done++;
                if (bufferOffset == 4) {
                    processBlock(buffer, 0);
                    bufferOffset = 0;
                    break;
                }
            }
        }

        // Process whole words directly from the input
        int wholeEnd = (resolved - done & ~3) + done;
        for (; done < wholeEnd; done += 4) {
            processBlock(input, offset + done);
        }

        // Keep the remaining bytes for later
        for (; done < resolved; done++) {
            buffer[bufferOffset++] = input[done + offset];
        }

        byteCount += (long) resolved;
    }
}
