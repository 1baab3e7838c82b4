/*
 * Result that SubscriptionCrudService posts on the EventBus after each create or delete attempt.
 * It carries the original intent, so listeners can read the action and tag, and whether the server
 * call succeeded.
 */
package com.cyvirix.android.sync;

import android.content.Intent;

import com.cyvirix.substruct.util.Event;

public class SubscriptionCrudService$SubscriptionOperationEvent extends Event {
    final SubscriptionCrudService service;
    public final Intent intent;
    public final boolean succeeded;

    public SubscriptionCrudService$SubscriptionOperationEvent(SubscriptionCrudService service, Intent intent, boolean succeeded) {
        super();
        this.service = service;
        this.intent = intent;
        this.succeeded = succeeded;
    }
}
