package app.state;

/**
 * State that a copy can be made from (BlockDigest's copy constructor).
 */
public interface Copyable {
}
