/*
 * Applies the clipboard sync settings each time it is started. It removes the shared clip
 * listener, writes any EXTRA_TEXT to the clipboard, and re-registers the listener only when there
 * is an account, clipboard sync is enabled and the user is pro. The service stops itself at the
 * end of each start, while the static listener stays registered with the ClipboardManager.
 */
package com.cyvirix.android.etc;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.util.L;
import app.util.AccountUtil;
import app.util.AndroidUtils;

public class ClipboardService extends Service {
    /**
     * Static so the same instance is removed and re-added on every start; the static block below
     * creates it.
     */
    private static final ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override public int onStartCommand(Intent intent, int i, int j) {
        ClipboardManager clipboardManager = AndroidUtils.getClipboardManager();
        // Removing first means a start whose checks fail leaves the listener off.
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        if (AccountUtil.hasAccount() && AccountUtil.UserSettings.getBoolean("clipboard_sync_enabled") && AccountUtil.isPro()) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                ClipData clipData = ClipData.newPlainText("", text);
                try {
                    L.info("Setting clip (clip size = " + text.length() + ")");
                    clipboardManager.setPrimaryClip(clipData);
                } catch (Exception e) {
                }
            }
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
        ProcessGuardService.update(CyvirixApplication.instance);
        stopSelf();
        return Service.START_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start() {
        CyvirixApplication.instance.startService(new Intent(CyvirixApplication.instance, ClipboardService.class));
    }

    /**
     * Stores the clipboard sync setting and restarts the service, which registers the listener only
     * where its checks allow.
     */
    public static void setEnabled(boolean enabled) {
        AccountUtil.UserSettings.putBoolean("clipboard_sync_enabled", enabled);
        start();
    }

    static {
        clipListener = new ClipboardSync.ClipChangeListener();
    }
}
