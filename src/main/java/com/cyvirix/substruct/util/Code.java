package com.cyvirix.substruct.util;

import java.util.Locale;

/**
 * Formats code-side strings (keys, SQL fragments, headers) the same way in every locale.
 */
public final class Code {
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
