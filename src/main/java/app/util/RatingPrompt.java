/*
 * Shows a one-time prompt to rate the app once a user with an account has launched it enough
 * times. maybePromptRating keeps a call count in Prefs and, past the threshold, marks the prompt
 * as shown before displaying it. The dialog's positive button is wired to ActivityListener, and
 * rateApp launches a market link as a new task.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;

public final class RatingPrompt {
    public static void rateApp(Activity activity, MaterialDialog dialog, DialogAction which) {
        openStore(activity, dialog, which);
    }

    private static void openStore(Activity activity, MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvirix.android"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store is installed to handle the link; the prompt is simply dropped.
        }
    }

    /**
     * The count is read before it is incremented, so starting from a stored 0 the sixth counted
     * call is the first with launchCount 5 and shows the dialog. Counting stops once the prompt
     * has been shown, and nothing is counted while there is no account.
     */
    public static void maybePromptRating(Activity activity) {
        if (AccountUtil.hasAccount() && !Prefs.getBoolean("rating_prompt_shown")) {
            int launchCount = Prefs.getIntValue("rating_launch_count");
            Prefs.putInt("rating_launch_count", launchCount + 1);

            if (launchCount > 4) {
                showRatingDialog(activity);
            }
        }
    }

    private static void showRatingDialog(Activity activity) {
        // The flag is stored before show(), so the dialog is never offered again, whatever the
        // user picks.
        Prefs.putBoolean("rating_prompt_shown", true);

        new MaterialDialog.Builder(activity)
                .title(R.string.label_rate_cyvirix)
                .content(R.string.desc_rate_cyvirix)
                .positiveText(R.string.label_rate)
                .negativeText(R.string.label_no_thanks)
                .onPositive(new ActivityListener(activity))
                .build()
                .show();
    }
}
