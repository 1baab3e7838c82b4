/*
 * Syncs clipboard text both ways. Incoming: triggerSync, or any broadcast to this receiver, writes
 * EXTRA_TEXT to the clipboard if the user has an account, clipboard sync on and pro status.
 * Outgoing: below Android 10, one shared ClipChangeListener is registered. On each local text
 * change it builds a "clip" push, encrypts it when end-to-end encryption is on, and posts it as an
 * ephemeral. onReceive detaches the listener before its own write and re-attaches it afterwards.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import push.EphemeralSender;

import app.util.AndroidUtils;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.EndToEndCrypto;
import app.util.CrashReporter;
import app.util.Logger;

import com.cyvirix.android.CyvirixApplication;

import org.json.JSONObject;

public class ClipboardSync extends BroadcastReceiver {
    /**
     * One static instance, so lastText survives re-registration and the remove and add in
     * onReceive always target the same object.
     */
    private static final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipChangeListener();

    public static void triggerSync() {
        Intent intent = new Intent(CyvirixApplication.instance, ClipboardSync.class);
        CyvirixApplication.instance.sendBroadcast(intent);
    }

    @Override public void onReceive(Context context, Intent intent) {
        ClipboardManager clipboardManager = AndroidUtils.getClipboardManager();
        // Removed before the checks, so a failed account, setting or pro check leaves no listener
        // registered. Removing first also keeps the add below from registering it twice, and the
        // clip is written while the listener is detached.
        clipboardManager.removePrimaryClipChangedListener(listener);

        if (!AccountUtil.hasAccount() || !UserSettings.getBoolean("clipboard_sync_enabled") || !AccountUtil.isPro()) {
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Missing or empty text leaves the clipboard unchanged, but the listener is still
        // re-registered (below Android 10).
        if (!TextUtils.isEmpty(text)) {
            ClipData clip = ClipData.newPlainText("", text);
            try {
                Logger.logDebug("Setting clip (clip size = " + text.length() + ")");
                clipboardManager.setPrimaryClip(clip);
            } catch (Exception e) {
                // Failing to set the clip is ignored.
            }
        }

        // From Android 10 on, the app may write the clipboard but not read it in the background,
        // so the listener is not registered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        clipboardManager.addPrimaryClipChangedListener(listener);
    }

    static final class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
        /**
         * Text of the last clip handled, shared across every change callback.
         */
        private String lastText;

        @Override
        public void onPrimaryClipChanged() {
            try {
                ClipboardManager clipboardManager = AndroidUtils.getClipboardManager();
                ClipData clip = clipboardManager.getPrimaryClip();
                if (clip == null) return;

                // Only the first item is examined; clips whose item has a URI or intent, or no
                // text, are not sent.
                ClipData.Item item = clip.getItemAt(0);
                if (item.getUri() != null || item.getIntent() != null || item.getText() == null) {
                    Logger.logInfo("Skipping non-text clip");
                    return;
                }

                String text = item.getText().toString();

                if (text.equals(lastText)) {
                    Logger.logInfo("Skipping identical clip");
                    return;
                }
                // Set before the account check, so copying "abc" and then "abc" again posts at
                // most once, even if the first copy was not sent.
                lastText = text;

                if (!AccountUtil.hasAccount() || !AccountUtil.isPro()) {
                    return;
                }

                JSONObject push = new JSONObject();
                push.put("type", "clip");
                push.put("source_user_iden", AccountUtil.getUserIden());
                push.put("source_device_iden", AccountUtil.getDeviceIden());
                push.put("body", text);

                JSONObject obj = new JSONObject();
                obj.put("type", "push");
                // With encryption on, the whole push JSON string is encrypted and sent as
                // {"encrypted": true, "ciphertext": ...}, so the idens and body travel only inside
                // the ciphertext.
                if (EndToEndCrypto.isEncryptionEnabled()) {
                    JSONObject encryptedPush = new JSONObject();
                    encryptedPush.put("encrypted", true);
                    encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(push.toString()));
                    obj.put("push", encryptedPush);
                } else {
                    obj.put("push", push);
                }
                Logger.logDebug("Mirroring clip (clip size = " + text.length() + ")");
                EphemeralSender.postEphemeral(obj, false);
            } catch (Throwable t) {
                CrashReporter.reportException(t);
            }
        }
    }
}
