package com.cyvirix.android.etc;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

import app.util.ToastHelper;

/**
 * Puts text on the clipboard: directly (copy, copyText) or as the Service the notification's copy
 * action starts with the text as EXTRA_TEXT.
 */
public class CopyService extends Service {
    public static void copy(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // ClipboardManager wants a looper thread, so the copy itself runs on the main thread.
        CyvirixApplication.mainHandler.post(() -> {
            ClipboardManager clipboard = (ClipboardManager) CyvirixApplication.instance
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            ToastHelper.showResString(R.string.toast_copied);
        });
    }

    public static void copyText(String text) {
        copy(text);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            copy(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
