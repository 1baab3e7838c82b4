/*
 * Formats with Locale.US so that numbers never pick up the device locale's digits or separators.
 */
package app.util;

import java.util.Locale;

public final class LocaleFormat {
    public static String format(String format, Object... arr) {
        return String.format(Locale.US, format, arr);
    }
}
