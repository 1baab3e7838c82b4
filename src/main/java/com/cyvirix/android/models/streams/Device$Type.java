package com.cyvirix.android.models.streams;

import java.util.Locale;

/**
 * toString gives the lower-case name, e.g. WINDOWS becomes "windows", the reverse of the
 * upper-casing used when parsing.
 */
public enum Device$Type {
    ANDROID, CHROME, FIREFOX, IOS, WINDOWS, STREAM, SAFARI, MAC, OPERA, WEBSITE;

    @Override
    public final String toString() {
        return name().toLowerCase(Locale.US);
    }
}
