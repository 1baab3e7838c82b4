/*
 * Sends one push to the API for the account named in the intent. It fetches an auth token, builds
 * a JSON body from the type and target extras, posts it, then stores the returned push through
 * PushesProvider. A file push without a file_url is handed to UploadFileService with the same
 * intent instead. Success shows a toast through ToastService; any exception inside the main try
 * posts a notification whose tap re-runs the same intent. The finally block clears the push-to-all
 * flag and sends analytics, so this happens after success, failure and the upload hand-off alike.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.ui.UiUtils;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.EventProperties;
import com.cyvirix.substruct.reporting.ErrorLogger;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.AppSetup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends BaseIntentService {

    public PushService() {
        super("PushService");
    }

    @Override
    protected final void doWork(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException {
        String accountName = intent.getStringExtra("authAccount");
        Account account = new Account(accountName, "com.cyvirix");
        AccountManager am = AccountManager.get(this);
        // Blocks until a token is available. Its exceptions, like an unknown type on the next
        // line, are thrown before the try, so they escape doWork without the failure notification
        // or analytics.
        String accessToken = am.blockingGetAuthToken(account, "default", true);
        // Locale.US keeps upper-casing independent of the device locale, so "link" always maps to
        // LINK.
        PushType pushType = PushType.valueOf(intent.getStringExtra("type").toUpperCase(Locale.US));
        JSONObject body;
        String targetDeviceIden = intent.getStringExtra("target_device_iden");
        String targetEmail = intent.getStringExtra("target_email");

        try {
            body = new JSONObject();
            body.put("type", pushType);

            // Without a device or email target the push goes to all devices
            boolean toAllDevices;
            // A device iden takes precedence over an email. For example, with both extras set,
            // only device_iden is put and toAllDevices is false.
            if (!TextUtils.isEmpty(targetDeviceIden)) {
                body.put("device_iden", targetDeviceIden);
                toAllDevices = false;
            } else if (!TextUtils.isEmpty(targetEmail)) {
                body.put("email", targetEmail);
                toAllDevices = false;
            } else {
                toAllDevices = true;
            }

            if (pushType == PushType.NOTE || pushType == PushType.LINK) {
                String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
                body.put("title", title);
                body.put("body", msg);
                if (pushType == PushType.LINK) {
                    String url = intent.getStringExtra("link_url");
                    body.put("url", url);
                }
            } else if (pushType == PushType.ADDRESS) {
                String name = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String address = intent.getStringExtra(Intent.EXTRA_TEXT);
                body.put("name", name);
                body.put("address", address);
            } else if (pushType == PushType.LIST) {
                String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                body.put("title", title);
                // A missing list_items extra makes the loop throw, and the outer catch turns that
                // into the failure notification.
                ArrayList<String> items = intent.getStringArrayListExtra("list_items");
                JSONArray itemsArray = new JSONArray();
                for (String item : items) {
                    itemsArray.put(item);
                }
                body.put("items", itemsArray);
            } else if (pushType == PushType.FILE) {
                String fileName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String fileUrl = intent.getStringExtra("file_url");
                String fileType = intent.getStringExtra("file_type");
                String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
                // The return still runs the finally block, so the push-to-all flag is reset and
                // the android_push event is tracked before the upload service takes over.
                if (fileUrl == null) {
                    startService(intent.setComponent(new ComponentName(getPackageName(), UploadFileService.class.getName())));
                    return;
                }
                body.put("file_type", fileType);
                body.put("file_name", fileName);
                body.put("file_url", fileUrl);
                body.put("body", msg);
            }

            // Set just before the request and reset in the finally block, so the flag is true only
            // while this push to all devices is in flight.
            Push.setPushingToAll(toAllDevices);
            Response res = new ApiRequest(Request.Method.POST, "https://api.cyvirix.com/v2/pushes", account).setAuthToken(accessToken).setBody(Request.ContentType.JSON, body.toString()).execute();
            // Any status other than 200 becomes an IOException, which the outer catch reports as a
            // failed push.
            if (res.statusCode != 200) {
                throw new IOException("Push failed, server returned " + res.statusCode);
            }
            // The success toast is shown before the response is parsed. Parse or storage errors
            // below are only logged and never show the failure notification.
            startService(new Intent(this, ToastService.class).putExtra(Intent.EXTRA_TEXT, getString(R.string.toast_push_succeeded)));
            try {
                JSONObject resultJson = new JSONObject(res.body);
                Push pushResult = new Push(resultJson);
                // Builds a second push model from the same response JSON and stores both through
                // the provider.
                PushesProvider.insertPush(new app.model.push.Push(resultJson), resultJson);
                if(pushType == PushType.FILE){
                    Uri result = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // Extract file path from result
                    String filePath = UiUtils.getFilePath(this, result);
                    // Records the local file URI under "push_" plus the server iden. The
                    // notifyChange call passes no observer to skip and no network sync, so content
                    // observers of the pushes URI reload and can see it.
                    AppSetup.putString("push_" + pushResult.iden, Uri.fromFile(new File(filePath)).toString());
                    getContentResolver().notifyChange(PushesContract.CONTENT_URI, null, false);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } catch (Exception e) {
            showPushFailedNotification(intent);
            Analytics.track("android_push_error");
        } finally {
            Push.setPushingToAll(false);
            EventProperties event = new EventProperties();
            event.put("type", pushType.toString());
            Analytics.track("android_push", event);
            Analytics.track("android_active");
        }
    }

    protected static void showPushFailedNotification(Intent intent) {
        // Wraps the original intent with request code 0 and FLAG_UPDATE_CURRENT, so a later
        // failure with a matching intent replaces the extras a tap would resend.
        PendingIntent pi = PendingIntent.getService(CyvirixApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification
                .Builder(BaseApplication.instance)
                .setSmallIcon(R.drawable.ic_cyvirix_white)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(CyvirixApplication.instance.getString(R.string.label_push_failed))
                .setContentText(CyvirixApplication.instance.getString(R.string.desc_download_failed))
                .setContentIntent(pi);
        // Builder.build() exists from API 16; older releases fall back to getNotification().
        Notification n = Build.VERSION.SDK_INT >= 16 ? builder.build() : builder.getNotification();
        // The fixed id -10 means each new failure replaces the previous failure notification
        // rather than adding another.
        AndroidUtils.getNotificationManager().notify(-10, n);
    }
}
