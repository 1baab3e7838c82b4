package com.cyvirix.android.etc;

import com.cyvirix.substruct.util.Event;

/**
 * Posted when a push is queued to be sent; carries the push's iden.
 */
public class PushQueuedEvent extends Event {
    public final String iden;

    public PushQueuedEvent(String iden) {
        this.iden = iden;
    }
}
