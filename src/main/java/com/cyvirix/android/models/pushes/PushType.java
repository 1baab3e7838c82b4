package com.cyvirix.android.models.pushes;

import java.util.Locale;

public enum PushType {
    NOTE, LINK, FILE, ADDRESS, LIST;

    /**
     * Returns false when called with no arguments.
     */
    public final boolean isAnyOf(PushType... types) {
        for (PushType type : types) {
            if (this == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Lowercase to match the JSON form, which BasePush parses back by upper-casing.
        return name().toLowerCase(Locale.US);
    }
}
