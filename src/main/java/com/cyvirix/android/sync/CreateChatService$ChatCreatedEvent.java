/*
 * Event that CreateChatService posts on the EventBus once it has handled a chat for the carried
 * email, whether or not a request succeeded.
 */
package com.cyvirix.android.sync;

import com.cyvirix.substruct.util.Event;

public class CreateChatService$ChatCreatedEvent extends Event {
    public final String email;

    public CreateChatService$ChatCreatedEvent(String email) {
        this.email = email;
    }
}
