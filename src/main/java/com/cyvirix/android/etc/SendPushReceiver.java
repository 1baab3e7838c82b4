/*
 * Creates outgoing pushes locally from intents built by Builder. Builder.send broadcasts an
 * explicit intent carrying title, body, link, file and target extras. sendPush turns those extras
 * into push JSON, posts PushSentEvent, inserts the push as a synced row through PushesProvider and
 * schedules a sync. When the intent holds a content URI but no local file path, a FileCopyTask
 * takes the intent instead. onReceive reports any exception to CrashReporter.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.providers.pushes.PushesProvider;

import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.DefaultUser;
import app.model.push.Device;
import app.model.push.Push;
import app.model.push.PushTarget;

import java.util.UUID;

import app.analytics.Analytics;
import app.sync2.FileCopyTask;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.BaseEvent;
import app.util.CrashReporter;
import app.util.Events;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPushReceiver extends BroadcastReceiver {
    /**
     * The iden extra is required; without it nothing is sent and only an error is logged.
     */
    private void sendPush(Intent intent) throws JSONException {
        String iden = intent.getStringExtra("iden");
        if (TextUtils.isEmpty(iden)) {
            Logger.logError("Bailing out of sending push without guid");
        } else {
            Push.PushType type = (Push.PushType)intent.getSerializableExtra("type");
            Uri fileUri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
            String deviceIden = intent.getStringExtra("device_iden");
            String email = intent.getStringExtra("email");
            String channelTag = intent.getStringExtra("channel_tag");
            String title = intent.getStringExtra("android.intent.extra.TITLE");
            String body = intent.getStringExtra("android.intent.extra.TEXT");
            String url = intent.getStringExtra("link_url");
            String fileName = intent.getStringExtra("file_name");
            String fileType = intent.getStringExtra("file_type");
            String filePath = intent.getStringExtra("file_path");
            String fileUrl = intent.getStringExtra("file_url");
            boolean showToast = intent.getBooleanExtra("show_toast", false);
            // The push is built now when a local path is already known or no file is attached. A
            // stream URI without a path goes to the copy task first.
            if (!TextUtils.isEmpty(filePath) || fileUri == null) {
                // The event is posted on the receiving thread before the row is inserted in the
                // background.
                Events.post(new PushSentEvent(iden));
                // Timestamps are Unix seconds with a fraction, so 12345 ms becomes 12.345.
                double now = (double)System.currentTimeMillis() / 1000.0D;
                final JSONObject json = new JSONObject();
                json.put("iden", iden);
                json.put("owner_iden", AccountUtil.getUserIden());
                json.put("created", now);
                json.put("modified", now);
                json.put("active", true);
                json.put("type", type);
                json.put("dismissed", false);
                json.put("source_device_iden", AccountUtil.getDeviceIden());
                // The target comes from the first non-empty extra in the order device, email,
                // channel tag. With none of these, the push is a SELF push.
                if (!TextUtils.isEmpty(deviceIden)) {
                    json.put("device_iden", deviceIden);
                    json.put("target_device_iden", deviceIden);
                    json.put("direction", Push.Direction.SELF.toString());
                } else if (!TextUtils.isEmpty(email)) {
                    json.put("email", email);
                    json.put("receiver_email_normalized", email);
                    json.put("direction", Push.Direction.OUTGOING.toString());
                } else if (!TextUtils.isEmpty(channelTag)) {
                    json.put("channel_tag", channelTag);
                    json.put("direction", Push.Direction.OUTGOING.toString());
                } else {
                    json.put("direction", Push.Direction.SELF.toString());
                }

                // org.json's put removes the key when the value is null, so extras that are absent
                // leave no field in the JSON.
                json.put("title", title);
                json.put("body", body);
                json.put("url", url);
                json.put("file_name", fileName);
                json.put("file_type", fileType);
                json.put("file_path", filePath);
                json.put("file_url", fileUrl);
                json.put("show_toast", showToast);
                final Push push = new Push(json);
                final String pushIden = iden;
                final String localFilePath = filePath;
                // goAsync keeps the broadcast alive until the insert finishes. The finally block
                // releases it even if the insert or sync scheduling throws.
                final PendingResult pendingResult = this.goAsync();
                (new BackgroundTask() {
                    @Override
                    protected void performWork() {
                        try {
                            PushesProvider.insertSyncedPush(push, json);
                            SyncReceiver.scheduleSync();
                            // SyncTask.pushPendingPushes uploads the file of a local push
                            // (file_path without file_url) before posting it.

                            Analytics.trackEvent("push_sent");
                        } finally {
                            pendingResult.finish();
                        }

                    }
                }).executeOnThreadPool();
            } else {
                // The file has to be copied locally before the push can be created.
                (new FileCopyTask(fileUri, intent)).executeOnThreadPool();
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.sendPush(intent);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }

    }

    public static class Builder {
        private PushTarget stream;
        private Uri fileUri;
        private String title;
        private String body;
        private String url;
        private String iden;
        private boolean showToast;

        /**
         * Each call creates a fresh intent, and an unset iden gets a new UUID every time.
         */
        public Intent buildIntent() {
            Intent intent = new Intent(CyvirixApplication.instance, SendPushReceiver.class);
            intent.setFlags(268435456);
            // A random UUID is used when no iden was set. send returns it so callers can match
            // PushSentEvent.
            intent.putExtra("iden", TextUtils.isEmpty(this.iden) ? UUID.randomUUID().toString() : this.iden);
            intent.putExtra("android.intent.extra.STREAM", this.fileUri);
            intent.putExtra("android.intent.extra.TITLE", this.title);
            intent.putExtra("android.intent.extra.TEXT", this.body);
            intent.putExtra("link_url", this.url);
            intent.putExtra("show_toast", this.showToast);
            // The type is FILE when a file URI is set, else LINK when a url is set, else NOTE. A
            // url plus a file gives FILE.
            if (this.fileUri != null) {
                intent.putExtra("type", Push.PushType.FILE);
            } else if (!TextUtils.isEmpty(this.url)) {
                intent.putExtra("type", Push.PushType.LINK);
            } else {
                intent.putExtra("type", Push.PushType.NOTE);
            }

            // Device maps to device_iden, Chat to its contact's email, and Channel or Channel2 to
            // a channel tag. Account2, DefaultUser, Chat2 and a null stream add no target extra,
            // so sendPush makes them SELF pushes. Any other type throws IllegalArgumentException.
            PushTarget target = this.stream;
            if (target != null) {
                if (target instanceof Device) {
                    intent.putExtra("device_iden", ((Device)target).iden);
                } else if (target instanceof Chat) {
                    intent.putExtra("email", ((Chat)target).contact.email);
                } else if (target instanceof Channel) {
                    intent.putExtra("channel_tag", ((Channel)target).tag);
                } else if (target instanceof Channel2) {
                    intent.putExtra("channel_tag", ((Channel2)target).profile.tag);
                } else {
                    if (!(target instanceof Account2) && !(target instanceof DefaultUser) && !(target instanceof Chat2)) {
                        throw new IllegalArgumentException("Cannot push to stream of type " + target.getClass().getName());
                    }

                }
            }

            return intent;
        }

        /**
         * Returns the iden actually placed in the intent, whether set or generated.
         */
        public String send() {
            Intent intent = this.buildIntent();
            CyvirixApplication.instance.sendBroadcast(intent);
            return intent.getStringExtra("iden");
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setIden(String iden) {
            this.iden = iden;
            return this;
        }

        public void setShowToast(boolean showToast) {
            this.showToast = showToast;
        }

        public Builder setStream(PushTarget stream) {
            this.stream = stream;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * The name PushForm and SendFileRequestTask use for the Builder.
     */
    public static class PushIntentBuilder extends Builder {
        /**
         * Same as setUrl; the value becomes the link_url extra.
         */
        public Builder setLinkUrl(String url) {
            return setUrl(url);
        }
    }

    /**
     * Carries the iden of the push just created, the same value Builder.send returned.
     */
    public static class PushSentEvent extends BaseEvent {
        public final String iden;

        PushSentEvent(String iden) {
            this.iden = iden;
        }
    }
}
