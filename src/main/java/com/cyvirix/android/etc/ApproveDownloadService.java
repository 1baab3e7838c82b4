/*
 * Marks a push's file download as approved: it loads the push from the intent's data URI, sets
 * "approved_" true and "canceled_" false for its iden in Prefs, and marks its notification
 * handled.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import app.model.push.Push;
import app.util.Logger;
import app.util.Prefs;

import services.IntentTask;

import com.cyvirix.android.notifications.Notifier;

import org.json.JSONException;

public class ApproveDownloadService extends IntentTask {
    @Override
    protected void handleIntent(Intent intent) throws JSONException {
        Push push = Push.load(intent.getData());
        Logger.logInfo("Approving download of push " + push.iden);
        Prefs.putBoolean("approved_" + push.iden, true);
        Prefs.putBoolean("canceled_" + push.iden, false);
        Notifier.markNotified(push);
    }
}
