/*
 * Demo-mode helpers in their current form: isDemoMode always returns false, and applyDemoMode
 * returns the identity it was given.
 */
package com.cyvirix.substruct.util;

import com.cyvirix.substruct.collections.Maps;

import java.util.HashMap;

public class DemoMode {
    private static final HashMap<String, String> DEMO_EMAILS = Maps.mapOf("user1@mail.example",
            "demo1@company.example", "user2@mail.example", "demo2@company.example",
            "user3@mail.example", "demo3@company.example", "user4@company.example",
            "demo3@company.example");

    /**
     * The isDebuggable result is discarded, so the answer is false whatever the build.
     */
    public static boolean isDemoMode() {
        AndroidUtils.isDebuggable();
        return false;
    }

    /**
     * Both branches leave the identity untouched and return the same reference.
     */
    public static String applyDemoMode(String identity) {
        if (AndroidUtils.isDebuggable()) {
            AndroidUtils.isDebuggable();
        }
        return identity;
    }
}
