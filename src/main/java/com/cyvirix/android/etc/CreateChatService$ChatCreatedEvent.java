package com.cyvirix.android.etc;

import com.cyvirix.substruct.util.Event;

/**
 * Carries only the email from the request, not whether a chat was created.
 */
public class CreateChatService$ChatCreatedEvent extends Event {
    public final String email;

    public CreateChatService$ChatCreatedEvent(String email) {
        this.email = email;
    }
}
