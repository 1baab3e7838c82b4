/*
 * Stateless click listener that forwards the clicked view to the static
 * PersistentNotificationActivity.onFixDoneClick; it captures no activity instance.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.PersistentNotificationActivity;

public final class PersistentNotificationDismissDelegate implements View.OnClickListener {
    public PersistentNotificationDismissDelegate() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PersistentNotificationActivity.onFixDoneClick(view);
    }
}
