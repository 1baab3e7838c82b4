/*
 * Forwards a MaterialDialog button click, together with the activity given at construction, to
 * RatingPrompt.rateApp, which decides what the click does.
 */
package app.util;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class ActivityListener implements MaterialDialog.SingleButtonCallback {
    public final Activity activity;

    public ActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        RatingPrompt.rateApp(this.activity, dialog, which);
    }
}
