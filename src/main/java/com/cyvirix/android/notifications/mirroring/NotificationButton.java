package com.cyvirix.android.notifications.mirroring;

import android.app.PendingIntent;

/**
 * A button of a mirrored notification: its label and the intent that pressing it sends.
 */
class NotificationButton {
    final String label;
    final PendingIntent intent;

    NotificationButton(String label, PendingIntent intent) {
        this.label = label;
        this.intent = intent;
    }
}
