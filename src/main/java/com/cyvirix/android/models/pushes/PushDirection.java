package com.cyvirix.android.models.pushes;

import java.util.Locale;

public enum PushDirection {
    /**
     * Pushes between devices/people belonging to the same user.
     */
    SELF,

    /**
     * Pushes sent by, not received by, the user.
     */
    OUTGOING,

    /**
     * Pushes received by the user.
     */
    INCOMING;

    @Override
    public final String toString() {
        // Lowercase to match the JSON form, which BasePush parses back by upper-casing.
        return name().toLowerCase(Locale.US);
    }
}
