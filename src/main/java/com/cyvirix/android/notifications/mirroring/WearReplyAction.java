/*
 * Immutable pairing of a reply PendingIntent with either a platform Notification.Action or a list
 * of remote-input result keys. Each constructor sets exactly one of the two forms and leaves the
 * other null. Both constructors reject a null argument and an empty set of inputs. Callers tell
 * the forms apart by checking whether getAction returns null.
 */
package com.cyvirix.android.notifications.mirroring;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;

import com.cyvirix.substruct.util.MorePreconditions;

import java.util.List;

@TargetApi(19)
class WearReplyAction {
    /** Reply action, only set on Lollipop and above */
    private final Notification.Action action;

    /** Remote input keys, only set below Lollipop */
    private final List<String> remoteInputKeys;

    /**
     * Pending intent that is sent with the reply.
     */
    private final PendingIntent pendingIntent;

    @TargetApi(21)
    public WearReplyAction(Notification.Action action, PendingIntent pendingIntent) {
        MorePreconditions.checkNotNull(action);
        MorePreconditions.checkNotNull(pendingIntent);
        if (action.getRemoteInputs().length == 0) {
            throw new RuntimeException("Wear Reply Actions need at least one remote input");
        }
        this.action = action;
        this.remoteInputKeys = null;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Keys-only form for devices where the Action form is not used. The list is stored as given,
     * and an empty list is rejected.
     */
    public WearReplyAction(List<String> remoteInputKeys, PendingIntent pendingIntent) {
        MorePreconditions.checkNotNull(remoteInputKeys);
        MorePreconditions.checkNotNull(pendingIntent);
        if (remoteInputKeys.size() == 0) {
            throw new RuntimeException("Wear Reply Actions need at least one remote input");
        }
        this.action = null;
        this.remoteInputKeys = remoteInputKeys;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Returns null when the object was built from remote-input keys.
     */
    @TargetApi(21)
    public final Notification.Action getAction() {
        return action;
    }

    public final List<String> getRemoteInputKeys() {
        return remoteInputKeys;
    }

    public final PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
