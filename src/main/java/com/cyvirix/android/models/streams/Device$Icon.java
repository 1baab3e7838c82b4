package com.cyvirix.android.models.streams;

import java.util.Locale;

/**
 * toString gives the lower-case name, e.g. LAPTOP becomes "laptop", the reverse of the
 * upper-casing used when parsing.
 */
public enum Device$Icon {
    DESKTOP, BROWSER, WEBSITE, LAPTOP, TABLET, PHONE, WATCH, SYSTEM;

    @Override
    public final String toString() {
        return name().toLowerCase(Locale.US);
    }
}
