/*
 * Click listener that forwards the clicked view, together with the PersistentNotificationActivity
 * captured at construction, to the static PersistentNotificationActivity.onChannelSettingsClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.PersistentNotificationActivity;

public final class PersistentNotificationClickDelegate implements View.OnClickListener {
    public final PersistentNotificationActivity activity;

    public PersistentNotificationClickDelegate(PersistentNotificationActivity persistentNotificationActivity) {
        this.activity = persistentNotificationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PersistentNotificationActivity.onChannelSettingsClick(this.activity, view);
    }
}
