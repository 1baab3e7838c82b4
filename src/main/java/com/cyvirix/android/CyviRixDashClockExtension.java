package com.cyvirix.android;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.cyvirix.android.etc.LoadContactsService;
import com.cyvirix.android.models.a.FilePush;
import com.cyvirix.android.models.a.LinkPush;
import com.cyvirix.android.models.a.ListPush;
import com.cyvirix.android.models.a.NotePush;
import com.cyvirix.android.models.a.Push;
import com.cyvirix.android.models.a.PushType;
import com.cyvirix.android.models.b.Contact;
import com.cyvirix.android.notifications.NotificationDismisser;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.util.AccountUtil;
import com.cyvirix.substruct.d.Analytics;
import com.cyvirix.substruct.d.ErrorLogger;

import java.util.Map;

public class CyviRixDashClockExtension extends DashClockExtension {
    @Override
    protected final void b() {
        a(null);

        Account[] accounts = AccountUtil.getAccounts();
        // No accounts: nothing to show, and no analytics report is sent.
        if (accounts.length == 0) {
            return;
        }

        Analytics.report("android_dashclock_extension_active");

        c();

        // Idens of every account, used to limit the query to pushes one of them owns.
        String[] ownerIdens = new String[accounts.length];
        int i = 0;
        for (Account account : accounts) {
            ownerIdens[i++] = AccountUtil.getIden(account);
        }

        int pushCount = NotificationDismisser.getPushCount();
        // No pending pushes: the query is skipped entirely.
        if (pushCount == 0) {
            return;
        }

        Push push = null;
        try {
            ContentResolver resolver = getContentResolver();
            // Reads under the same provider class lock that the list, check and delete services
            // hold while writing.
            synchronized (PushesProvider.class) {
                // Rows with negative sync_state, such as the -1 MarkDeletedService writes, are
                // excluded. Example: idens a and b give owner_iden IN ('a', 'b').
                String where = "sync_state >= 0 AND "
                        + "type IN ('" + TextUtils.join("', '", PushType.values()) + "') AND "
                        + "owner_iden IN ('" + TextUtils.join("', '", ownerIdens) + "')";
                // Only the newest push is fetched; the limit rides on the sort order string.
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
                if (push == null) {
                    return;
                }
            }
            StringBuilder message = new StringBuilder();
            // When source and owner idens match, a sender line is added. The name falls back to
            // the raw sender iden while no contact is cached, as on the first call, which returns
            // the empty placeholder.
            if (push.sourceUserIden.equals(push.ownerIden)) {
                Map<String, Contact> contacts = LoadContactsService.getContacts(push.account);
                Contact contact = contacts.get(push.senderIden);
                String senderName = contact == null ? push.senderIden : contact.name;
                message.append(String.format(getString(R.string.label_sender), senderName) + "\n");
            }
            if (push instanceof LinkPush) {
                // Notes are handled inside the link branch and show only their text.
                if (push instanceof NotePush) {
                    message.append(((NotePush) push).text);
                } else {
                    LinkPush linkPush = (LinkPush) push;
                    if (!TextUtils.isEmpty(linkPush.title)) {
                        message.append(linkPush.title + "\n");
                    }
                    message.append(linkPush.body);
                }
            } else if (push instanceof FilePush) {
                FilePush filePush = (FilePush) push;
                if (!TextUtils.isEmpty(filePush.title)) {
                    message.append(filePush.title + "\n");
                }
                message.append(filePush.body);
            } else if (push instanceof ListPush) {
                ListPush listPush = (ListPush) push;
                if (!TextUtils.isEmpty(listPush.title)) {
                    message.append(listPush.title + "\n");
                }
                // Lists show a plural item count, such as "3 items", not the items themselves.
                int numItems = listPush.items.size();
                message.append(
                        String.format(getResources().getQuantityString(R.plurals.label_number_items, numItems),
                                numItems));
            }

            // The title counts all pending pushes, while the body describes only the newest one.
            String title = String.format(getResources().getQuantityString(R.plurals.label_number_pushes, pushCount),
                    pushCount);

            Intent intent = new Intent(this, LaunchActivity.class);
            // Opens the app on the account that owns the newest push.
            intent.putExtra("authAccount", push.account.name);
            a(new ExtensionData().a().b().a(title).b(title).c(message.toString()).a(intent));
        } catch (Exception e) {
            // Any failure while building the entry is logged, not propagated.
            ErrorLogger.logError(e);
        }
    }
}
