/*
 * Unchecked exception carrying another exception's toString text as its message, without keeping
 * it as the cause.
 */
package app.util;

public class WrappedException extends RuntimeException {
    public WrappedException(Exception e) {
        this(e.toString());
    }

    public WrappedException(String message) {
        super(message);
    }
}
