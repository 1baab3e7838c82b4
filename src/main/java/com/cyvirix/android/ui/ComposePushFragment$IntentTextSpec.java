package com.cyvirix.android.ui;

/**
 * Result of parseIntentText. Either field may be null.
 */
public class ComposePushFragment$IntentTextSpec {
    public final String text;
    public final String url;

    ComposePushFragment$IntentTextSpec(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
