package app.fragments;

import com.cyvirix.android.ui.LaunchActivity;

/**
 * Sends the callback arguments straight to LaunchActivity's static handler.
 */
public final class LaunchDialogCallback implements i0.f_2.l_2 {
    @Override
    public final void a(i0.f_2 dialog, i0.b_2 action) {
        LaunchActivity.handleHuaweiDialog(dialog, action);
    }
}
