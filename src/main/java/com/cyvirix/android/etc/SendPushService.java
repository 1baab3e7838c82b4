/*
 * Creates an outgoing push locally and queues it for sync. IntentBuilder fills the intent with a
 * target, content and file URI and starts the service. processIntent sends a file that has a URI
 * but no file_path through CopyFileService first. Otherwise it builds the push JSON, inserts it
 * through PushesProvider, schedules a sync and records the file path under the push iden. An iden
 * is required, which send() supplies; an intent without one is dropped with a warning.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.analytics.Analytics;
import com.cyvirix.android.models.pushes.PushDirection;
import app.model.push.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;
import app.util.Prefs;
import com.cyvirix.android.providers.pushes.PushesProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SendPushService extends BaseIntentService {
    /**
     * Names the same "file_url" extra that processIntent reads.
     */
    public static final String EXTRA_FILE_URL = "file_url";

    @Override
    protected final void processIntent(Intent intent) throws JSONException {
        String iden = intent.getStringExtra("iden");

        if (TextUtils.isEmpty(iden)) {
            L.warn("Bailing out of sending push without guid");
        } else {

            PushType type = (PushType) intent.getSerializableExtra("type");
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String deviceIden = intent.getStringExtra("device_iden");
            String email = intent.getStringExtra("email");
            String channelTag = intent.getStringExtra("channel_tag");
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            String body = intent.getStringExtra(Intent.EXTRA_TEXT);
            String linkUrl = intent.getStringExtra("link_url");
            String fileName = intent.getStringExtra("file_name");
            String fileType = intent.getStringExtra("file_type");
            String filePath = intent.getStringExtra("file_path");
            String fileUrl = intent.getStringExtra("file_url");
            boolean showToast = intent.getBooleanExtra("show_toast", false);

            // A shared file is copied first; the copy service sends this intent back when done
            if (TextUtils.isEmpty(filePath) && uri != null) {
                // IntentBuilder never sets file_path, so a push given a file through setFile
                // always passes through this copy step first.
                Intent copyFileIntent = new Intent(SendPushService.this, CopyFileService.class);
                copyFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
                copyFileIntent.putExtra("success_intent", intent);
                startService(copyFileIntent);
            } else {
                // PushQueuedEvent is posted only on this path, not when the file is first handed
                // off to be copied.
                EventBus.post(new PushQueuedEvent(iden));
                // Times are seconds as a double, so 1,500 ms becomes 1.5.
                double now = System.currentTimeMillis() / 1000.;

                JSONObject push = new JSONObject();
                push.put("iden", iden);
                push.put("owner_iden", Prefs.getString("user_iden"));
                push.put("created", now);
                push.put("modified", now);
                push.put("active", true);
                push.put("type", type);
                push.put("dismissed", false);
                push.put("source_device_iden", Prefs.getString("device_iden"));
                // Targets are checked in this order: device iden, then email, then channel tag. A
                // device target and the no-target case are both marked SELF, and email and channel
                // targets are OUTGOING.
                if (!TextUtils.isEmpty(deviceIden)) {
                    push.put("device_iden", deviceIden);
                    push.put("target_device_iden", deviceIden);
                    push.put("direction", PushDirection.SELF.toString());
                } else if (!TextUtils.isEmpty(email)) {
                    push.put("email", email);
                    push.put("receiver_email_normalized", email);
                    push.put("direction", PushDirection.OUTGOING.toString());
                } else if (!TextUtils.isEmpty(channelTag)) {
                    push.put("channel_tag", channelTag);
                    push.put("direction", PushDirection.OUTGOING.toString());
                } else {
                    push.put("direction", PushDirection.SELF.toString());
                }
                // org.json's put with a null value leaves the key out, so extras that were never
                // set are absent from the push.
                push.put("title", title);
                push.put("body", body);
                push.put("url", linkUrl);
                push.put("file_name", fileName);
                push.put("file_type", fileType);
                push.put("file_path", filePath);
                push.put("file_url", fileUrl);
                push.put("show_toast", showToast);

                // The push is stored locally before a sync is scheduled.
                PushesProvider.insertPush(new Push(push), push);

                SyncReceiver.scheduleSync();
                if (!TextUtils.isEmpty(filePath)) {
                    // The local path is stored in KV under the push iden, and only when a path
                    // exists.
                    KV.setString(iden, filePath);
                }

                Analytics.trackEvent("push_sent");
            }
        }
    }

    /**
     * Builds and starts this service's intent. The stream gives the target: a device's iden, a
     * chat's or contact's email, or a channel's or subscription's tag; Me and all devices send to
     * the user's own.
     */
    public static class IntentBuilder {
        private final Intent intent = new Intent(CyvirixApplication.instance, SendPushService.class);

        /**
         * Types are checked in this order and only the first match sets an extra. A stream of any
         * other type sets nothing, so the push falls to the SELF branch. Subscription is checked
         * before Channel and uses its channel's tag.
         */
        public void setStream(Stream stream) {
            if (stream instanceof Device) {
                intent.putExtra("device_iden", stream.getIden());
            } else if (stream instanceof Chat) {
                intent.putExtra("email", ((Chat) stream).with.email);
            } else if (stream instanceof Contact) {
                intent.putExtra("email", ((Contact) stream).email);
            } else if (stream instanceof Subscription) {
                intent.putExtra("channel_tag", ((Subscription) stream).channel.tag);
            } else if (stream instanceof Channel) {
                intent.putExtra("channel_tag", ((Channel) stream).tag);
            }
        }

        /**
         * This can be combined with setStream; in processIntent, device_iden takes precedence over
         * email and channel tag.
         */
        public void setDeviceIden(String deviceIden) {
            intent.putExtra("device_iden", deviceIden);
        }

        public void setType(PushType type) {
            intent.putExtra("type", type);
        }

        public void setTitle(String title) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        public void setBody(String body) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        public void setUrl(String url) {
            intent.putExtra("link_url", url);
        }

        public void setFile(Uri uri) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        /**
         * Gives the push a new iden, starts the service and tells the push form to close.
         */
        public void send() {
            // Each call draws a fresh iden on the same intent, so calling send twice on one
            // builder creates two pushes that share every other extra.
            intent.putExtra("iden", UUID.randomUUID().toString());
            CyvirixApplication.instance.startService(intent);
            EventBus.post(new DismissPushFormEvent());
        }
    }

    /**
     * Carries no data; posting it is the whole message.
     */
    public static class DismissPushFormEvent extends Event {
    }
}
