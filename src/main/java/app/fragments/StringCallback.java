package app.fragments;

import com.cyvirix.android.ui.LaunchActivity;

/**
 * Casts the argument to String, so any other type throws ClassCastException.
 */
public final class StringCallback implements d2.f_2 {
    @Override
    public final void c(Object obj) {
        LaunchActivity.dispatchPendingKey((String) obj);
    }
}
