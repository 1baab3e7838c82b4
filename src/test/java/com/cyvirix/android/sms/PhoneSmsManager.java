package com.cyvirix.android.sms;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Test support: the host's SMS service for SmsManager.divideMessage, which Robolectric's SmsManager leaves to the
 * platform's SMS service (absent here: "Sms is not supported"). It splits as GSM 7-bit texts are split: one part
 * up to 160 characters, else parts of 153 (set for all tests in robolectric.properties, since a shadow binds when
 * SmsManager's default instance is made). Sending stays with Robolectric's ShadowSmsManager, which records it.
 */
@Implements(SmsManager.class)
public class PhoneSmsManager extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        if (text.length() <= 160) {
            parts.add(text);
            return parts;
        }
        for (int i = 0; i < text.length(); i += 153) {
            parts.add(text.substring(i, Math.min(text.length(), i + 153)));
        }
        return parts;
    }
}
