/*
 * Builds the DashClock extension's card from the local pushes provider. onUpdateData publishes
 * null first, then stops unless an account of AccountUtil.ACCOUNT_TYPE exists and at least one
 * push is pending. It reads the newest push of a known type under the PushesProvider.class lock,
 * which the push-editing services also hold. That push becomes an optional sender line plus its
 * text, and is published with the pending count as title and a click intent to LaunchActivity.
 */
package com.cyvirix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.ui.LaunchActivity;

import app.analytics.Analytics;
import app.model.push.Push;
import app.model.push.Push.PushType;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;

public class CyviRixDashClockExtension extends DashClockExtension {
    @Override
    protected final void onUpdateData(int reason) {
        // Publishes null before any check, so every early return below, and the catch, end with
        // null as the last update rather than an older card.
        publishUpdate(null);

        // With no account of this type nothing else runs: no analytics event and no content watch.
        Account[] accounts = AccountManager.get(this).getAccountsByType(AccountUtil.ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return;
        }

        // Sent as "android_dashclock_extension_active".
        Analytics.trackEvent("dashclock_extension_active");

        // Updates again whenever the pushes change.
        addWatchContentUris(new String[]{PushesContract.CONTENT_URI.toString()});

        // The pushes table holds the one signed-in account's pushes (it has no owner column);
        // pending pushes are the ones still waiting for their notification.
        int pushCount;
        // Only the row count is used, and it becomes the number in the title; rows with a negative
        // sync_state are left out here and in the query below.
        try (Cursor pending = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"_id"},
                "sync_state >= 0 AND needs_notification=?", new String[]{"1"}, null)) {
            // A null cursor counts as zero pending pushes.
            pushCount = pending == null ? 0 : pending.getCount();
        }
        if (pushCount == 0) {
            return;
        }

        Push push = null;
        try {
            ContentResolver resolver = getContentResolver();
            // EditListService, MarkCheckedService and MarkDeletedService take this same lock
            // around their updates, so this read never runs in the middle of one of them.
            synchronized (PushesProvider.class) {
                // Each PushType value's string form is quoted and joined with "', '", so two
                // values a and b give type IN ('a', 'b'); rows of any other type are never picked.
                String where = "sync_state >= 0 AND "
                        + "type IN ('" + TextUtils.join("', '", PushType.values()) + "')";
                // The LIMIT rides on the sort order to fetch just the newest row; this query does
                // not filter on needs_notification, so the row can be a push that is no longer
                // pending.
                Cursor cursor = resolver.query(PushesContract.CONTENT_URI, new String[]{"data"}, where,
                        null, "created DESC LIMIT 1");
                try {
                    if (cursor.moveToFirst()) {
                        push = Push.fromCursor(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // No matching row: return with null still the published data.
                if (push == null) {
                    return;
                }
            }
            StringBuilder message = new StringBuilder();
            // For incoming pushes, a sender line is added. The name falls back to
            // the raw sender iden while no contact is cached, as on the first call, which returns
            // the empty placeholder.
            if (push.direction == Push.Direction.INCOMING) {
                PushTarget contact = SyncCache.findSyncable(push.getSender());
                String senderName = contact == null ? push.getSender() : contact.getName();
                message.append(String.format(getString(R.string.label_sender), senderName) + "\n");
            }
            // Notes add only the body; links and files add a title line when the title is
            // non-empty, then the body; any other type leaves just the sender line. For example,
            // an incoming link titled Docs with body x gives the sender line, then Docs, then x.
            if (push.type == PushType.NOTE || push.type == PushType.LINK) {
                if (push.type == PushType.NOTE) {
                    message.append(push.body);
                } else {
                    Push linkPush = push;
                    if (!TextUtils.isEmpty(linkPush.title)) {
                        message.append(linkPush.title + "\n");
                    }
                    message.append(linkPush.body);
                }
            } else if (push.type == PushType.FILE) {
                Push filePush = push;
                if (!TextUtils.isEmpty(filePush.title)) {
                    message.append(filePush.title + "\n");
                }
                message.append(filePush.body);
            }
            // The main version's pushes have no list type, so the item-count branch is gone.

            String title = String.format(getResources().getQuantityString(R.plurals.label_number_pushes, pushCount),
                    pushCount);

            // The title built above picks the plural form for pushCount, the count from the first
            // query, so 3 pending pushes select the form for three; the click intent names the
            // account through the authAccount extra.
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra("authAccount", AccountUtil.getAccount().name);
            publishUpdate(new ExtensionData().visible(true).icon(R.drawable.ic_cyvirix_white).status(title)
                    .expandedTitle(title).expandedBody(message.toString()).clickIntent(intent));
        } catch (Exception e) {
            // Any failure is only reported, and the null published at the start stays in place.
            CrashReporter.reportException(e);
        }
    }
}
