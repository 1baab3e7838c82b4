package com.cyvirix.android.notifications.mirroring;

/**
 * One action read out of a RemoteViews by RemoteViewsParser: its action type, the view it targets
 * and its payload (text, nested views or a PendingIntent).
 */
final class RemoteAction {
    final int type;
    final int viewId;
    final Object value;

    RemoteAction(int type, int viewId, Object value) {
        this.type = type;
        this.viewId = viewId;
        this.value = value;
    }
}
