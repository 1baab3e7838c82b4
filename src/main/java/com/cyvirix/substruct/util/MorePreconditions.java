/*
 * Argument checks that return their input when it passes, so a call can sit inside an assignment.
 */
package com.cyvirix.substruct.util;

public final class MorePreconditions {
    public static String checkNotEmpty(String str, String message) {
        // Null counts as empty; an empty message falls back to a generic text.
        if (Strings.isEmpty(str))
            throw new RuntimeException(Strings.isEmpty(message) ? "Null or empty." : message);
        else
            return str;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null)
            throw new NullPointerException();
        else
            return reference;
    }
}
