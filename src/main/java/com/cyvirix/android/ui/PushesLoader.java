package com.cyvirix.android.ui;

import android.content.CursorLoader;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;

import app.util.AccountUtil;

/**
 * Loads the active account's pushes that have sync_state >= 0 and a known type, most recently
 * modified first.
 */
public class PushesLoader extends CursorLoader {

    public PushesLoader(LaunchActivity activity) {
        // The type filter inlines each PushType value's toString() as a quoted SQL literal, e.g.
        // "type IN ('NOTE', 'LINK')". Only the sync state and account go through bound arguments.
        super(activity,
            PushesContract.Pushes.CONTENT_URI,
            new String[]{"_id", "push_id", "type",
                    "created", "modified", "account", "data"},
            "sync_state" + ">=? AND " +
                    "account" + "=? AND " +
                    "type" + " IN ('" + TextUtils.join("', '", PushType.values()) + "')",
            new String[]{Integer.toString(0), AccountUtil.getAccount().name},
            "modified" + " DESC"
        );
    }

    @Override
    public Cursor loadInBackground() {
        // Holds the PushesProvider class lock for the whole query, so it never runs while other
        // code holds that lock.
        synchronized (PushesProvider.class) {
            return super.loadInBackground();
        }
    }
}
