/*
 * Redirect that launches the stored intent with startActivityForResult on the stored activity, so
 * the result returns to that activity under requestCode. A null intent makes redirect do nothing.
 */
package app.gms.internal;

import android.app.Activity;
import android.content.Intent;

final class StartActivityTask extends Redirect {
    final Intent intent;

    final Activity activity;

    final int requestCode;

    StartActivityTask(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void redirect() {
        Intent delegate = this.intent;
        if (delegate != null) {
            activity.startActivityForResult(delegate, requestCode);
        }
    }
}
