/*
 * Finds a way to answer a notification inline. fromNotification checks three sources in a fixed
 * order and returns the first match as a ReplyAction, or null if none matches. A match carries the
 * PendingIntent to fire plus either the whole Notification.Action or just the result keys of its
 * remote inputs, so exactly one of action and remoteInputKeys is non-null.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.Notification;
import android.app.Notification.Action;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class ReplyAction {

    /**
     * Set only for matches found in the wearable extensions; null otherwise.
     */
    final Action action;

    /**
     * Result keys under which reply text is to be placed; null whenever action is set.
     */
    final List<String> remoteInputKeys;

    final PendingIntent pendingIntent;

    private ReplyAction(Action action, PendingIntent pendingIntent) {
        this.action = action;
        this.remoteInputKeys = null;
        this.pendingIntent = pendingIntent;
    }

    private ReplyAction(List<String> remoteInputKeys, PendingIntent pendingIntent) {
        this.action = null;
        this.remoteInputKeys = remoteInputKeys;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Wearable extension actions are tried first, then the car conversation bundle, then the
     * notification's own actions. A notification offering several of these therefore yields the
     * wearable one. A notification with no extras returns null before any source is checked.
     */
    static ReplyAction fromNotification(Notification notification) {
        Bundle extras = notification.extras;
        if (extras == null) return null;

        // Try to find a reply action using wearable extensions.
        Bundle wearExtensions = extras.getBundle("android.wearable.EXTENSIONS");
        if (wearExtensions != null && wearExtensions.containsKey("actions")) {
            @SuppressWarnings("unchecked") ArrayList<Action> wearActions = (ArrayList<Action>) wearExtensions.get("actions");
            // Only actions with at least one remote input qualify, and the first such action wins.
            for (final Action action : wearActions) {
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    return new ReplyAction(action, action.actionIntent);
                }
            }
        }

        // Try to find a reply action using car extensions.
        Bundle carBundle = extras.getBundle("android.car.EXTENSIONS");
        if (carBundle != null && carBundle.containsKey("car_conversation")) {
            Bundle convBundle = carBundle.getBundle("car_conversation");
            if (convBundle.containsKey("remote_input")) {
                final RemoteInput remoteInput = (RemoteInput) convBundle.getParcelable("remote_input");
                if (remoteInput != null) {
                    PendingIntent replyPi = convBundle.getParcelable("on_reply");
                    // A car conversation carries a single RemoteInput, so the key list holds
                    // exactly one entry. It is paired with the on_reply intent, which is null when
                    // that key is absent.
                    return new ReplyAction(new ArrayList<String>() {
                        {
                            add(remoteInput.getResultKey());
                        }
                    }, replyPi);
                }
            }
        }

        // Try to find reply action from notification actions.
        if (notification.actions != null) {
            for (Action action : notification.actions) {
                RemoteInput[] remoteInputs = action.getRemoteInputs();
                // Actions without remote inputs are skipped. The first action that has any is
                // returned even when every result key was empty, which gives an empty key list.
                if (remoteInputs == null) continue;
                final List<String> remoteInputKeys = new ArrayList<>(remoteInputs.length);
                for (RemoteInput remoteInput : remoteInputs) {
                    String resultKey = remoteInput.getResultKey();
                    if (!TextUtils.isEmpty(resultKey)) {
                        remoteInputKeys.add(resultKey);
                    }
                }
                return new ReplyAction(remoteInputKeys, action.actionIntent);
            }
        }

        return null;
    }
}
