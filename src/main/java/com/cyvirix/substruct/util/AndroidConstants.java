/*
 * Builds extra, action and state key strings from a key plus the name of the class that called the
 * helper, found three frames up the current thread's stack, through Code.format patterns.
 */
package com.cyvirix.substruct.util;

public class AndroidConstants {
    public static String extraKey(String key) {
        return Code.format("%s_extra_%s", callerClassName(), key);
    }

    public static String actionKey(String key) {
        return Code.format("%s_action_%s", callerClassName(), key);
    }

    public static String stateKey(String key) {
        return Code.format("%s_state_%s", callerClassName(), key);
    }

    // Frame 3 is the class that called extraKey/actionKey/stateKey
    private static String callerClassName() {
        return Thread.currentThread().getStackTrace()[3].getClassName();
    }
}
