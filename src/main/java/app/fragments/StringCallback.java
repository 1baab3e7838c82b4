/*
 * Success listener that casts the task result to String and passes it to
 * LaunchActivity.dispatchPendingKey; a non-String result fails the cast.
 */
package app.fragments;

import com.cyvirix.android.ui.LaunchActivity;
import com.google.android.gms.tasks.OnSuccessListener;

public final class StringCallback implements OnSuccessListener {
    @Override
    public final void onSuccess(Object obj) {
        LaunchActivity.dispatchPendingKey((String) obj);
    }
}
