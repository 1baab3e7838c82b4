package com.cyvirix.android.ui;

import com.cyvirix.substruct.util.Event;

/**
 * chatIdentifier is always an email address here.
 */
public class OpenChatFragment$OpenChatEvent extends Event {
    public final String chatIdentifier;

    public OpenChatFragment$OpenChatEvent(String chatIdentifier) {
        this.chatIdentifier = chatIdentifier;
    }
}
