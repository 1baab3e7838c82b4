package com.cyvirix.android;

import com.cyvirix.substruct.util.Code;

/**
 * Holds no members; key helpers are in Constants.Keys.
 */
public final class Constants {

    public static class Keys {
        /**
         * Builds the key from the "bootstrapped_%s" pattern and the given name.
         */
        public static String getBootstrappedKey(String string) {
            Object[] formatArgs = new Object[]{string};
            return Code.format("bootstrapped_%s", formatArgs);
        }
    }
}
