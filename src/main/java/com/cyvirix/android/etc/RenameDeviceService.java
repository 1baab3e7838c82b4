/*
 * Renames a device by POSTing a nickname, taken from Intent.EXTRA_TEXT, to the URL for the iden in
 * deviceIdenExtra. An unsuccessful response throws a QuietException with the status code.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.QuietException;
import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a device.
 */
public class RenameDeviceService extends BaseIntentService {
    /**
     * The device iden should be passed with this extra.
     */
    public static final String deviceIdenExtra = AndroidConstants.extraKey("device_iden");

    public RenameDeviceService() {
        super("RenameDeviceService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws QuietException, JSONException {
        String deviceIden = intent.getStringExtra(deviceIdenExtra);
        String name = intent.getStringExtra(Intent.EXTRA_TEXT);

        // When Strings.isEmpty reports the name empty, no request is made and the method returns
        // without error, so a blank rename leaves the device unchanged.
        if (!Strings.isEmpty(name)) {
            JSONObject post = new JSONObject();
            post.put("nickname", name);

            Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getDeviceUrl(deviceIden)).post(post);

            if (!response.isSuccessful()) {
                throw new QuietException("Renaming device failed, server returned " + response.getStatusCode());
            }
        }
    }
}
