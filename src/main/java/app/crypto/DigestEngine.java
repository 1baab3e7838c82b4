package app.crypto;

/**
 * A message digest that takes its input in pieces.
 */
public interface DigestEngine {
    /** The size, in bytes, of the digest's internal block. */
    int getByteLength();

    void reset();

    void update(byte[] input, int offset, int length);
}
