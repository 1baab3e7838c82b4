/*
 * Sends an authorized HTTP DELETE for the stored path as a background task, or shows a
 * connectivity toast when the device is offline. A non-success response is thrown out of
 * performWork as a WrappedException.
 */
package app.sync2;

import com.cyvirix.android.R;

import app.util.BackgroundTask;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.NetworkUtils;
import app.util.ToastHelper;
import app.util.WrappedException;

public class DeleteFileTask extends BackgroundTask {

    private final String path;

    public DeleteFileTask(String path) {
        this.path = path;
    }

    @Override
    protected void performWork() {
        if (!NetworkUtils.isNetworkConnected()) {
            // Offline, no request is made and nothing is thrown.
            ToastHelper.showResString(R.string.toast_no_connectivity);
        } else {
            HttpResponse response = HttpClient.newAuthorizedRequest(this.path).delete();
            if (!response.isSuccessful()) {
                throw new WrappedException("Deleting failed, server returned " + response.getStatusCode());
            }
        }
    }
}
