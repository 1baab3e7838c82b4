package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.substruct.util.Event;

/**
 * Carries the original intent so listeners can read its action and tag, together with the outcome.
 */
public class SubscriptionCrudService$SubscriptionOperationEvent extends Event {
    /**
     * Package-private, so only code in this package can reach the service that posted the event.
     */
    final SubscriptionCrudService service;
    public final Intent intent;
    public final boolean success;

    public SubscriptionCrudService$SubscriptionOperationEvent(SubscriptionCrudService service, Intent intent, boolean success) {
        this.service = service;
        this.intent = intent;
        this.success = success;
    }
}
