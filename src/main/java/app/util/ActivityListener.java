package app.util;

import android.app.Activity;

public final class ActivityListener implements i0.f_2.l_2 {
    public final Activity activity;

    public ActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(i0.f_2 dialog, i0.b_2 which) {
        // Passes the held activity and both arguments to RatingPrompt.rateApp.
        RatingPrompt.rateApp(this.activity, dialog, which);
    }
}
