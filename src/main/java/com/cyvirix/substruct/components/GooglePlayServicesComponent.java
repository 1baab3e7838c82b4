/*
 * Checks Google Play services on every resume and, when they are unavailable, shows the library's
 * error dialog; cancelling that dialog closes the activity.
 */
package com.cyvirix.substruct.components;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyvirix.substruct.app.BaseActivity;

public class GooglePlayServicesComponent extends Component {
    public GooglePlayServicesComponent(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void onResume() {
        super.onResume();

        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
        // Zero is the success status; any other code gets a dialog, with request code 0.
        if (statusCode != 0) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    GooglePlayServicesComponent.this.activity.finish();
                }
            });

            // Outside taps no longer dismiss it, so the dialog stays until cancelled or resolved.
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
        }
    }
}
