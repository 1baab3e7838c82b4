/*
 * Invites a list of contacts for a Cyvirix account, one at a time. For each invitee it posts
 * ContactInvitedEvent, creates the contact with a POST to /v2/contacts, and when the reply's
 * status is not_user posts to that contact's invite endpoint. Idens from 200 replies are collected
 * and the account's contacts are synced with the same token. InvitesDoneEvent is posted sticky in
 * a finally block, so it is sent even when a request throws.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.models.GoogleContact;
import com.cyvirix.android.sync.SyncContactsService;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request.ContentType;
import com.cyvirix.substruct.network.Request.Method;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.track.Analytics;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsService extends BaseIntentService {
    public InviteFriendsService() {
        super("InviteFriendsService");
    }

    @Override
    protected final void doWork(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException,
            JSONException {
        Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
        // Blocks for the token; the same token is reused for every request and for the final sync.
        String token = AccountManager.get(this).blockingGetAuthToken(account, "default", true);

        List<GoogleContact> invitees = intent.getParcelableArrayListExtra("invitees");

        Analytics.EventBuilder analyticsEvent = Analytics.newEvent("android_invite_contact");
        // Counts the invitees requested, before any request runs.
        analyticsEvent.putInt("num", invitees.size());
        analyticsEvent.report();

        List<String> contactIdens = new ArrayList<>();
        try {
            for (GoogleContact contact : invitees) {
                EventBus.getDefault().post(new ContactInvitedEvent(contact));
                JSONObject request = new JSONObject();
                // A missing or empty name is sent as an empty string.
                request.put("name", TextUtils.isEmpty(contact.name) ? "" : contact.name);
                request.put("email", contact.email);
                request.put("has_phone_number", true);
                Response response = new ApiRequest(Method.POST, "https://api.cyvirix.com/v2/contacts", account)
                        .setAuthToken(token).setBody(ContentType.JSON, request.toString()).execute();
                // Any other status skips this contact: no invite and no iden collected.
                if (response.statusCode == 200) {
                    JSONObject result = new JSONObject(response.body);
                    String contactIden = result.getString("iden");
                    // optString gives an empty string when status is absent, so no invite is sent
                    // then.
                    if (result.optString("status").equals("not_user")) {
                        String endpoint = String.format(Locale.US, "https://api.cyvirix.com/v2/contacts/%s/invite",
                                contactIden);
                        // This reply isn't read; the iden is collected either way.
                        new ApiRequest(Method.POST, endpoint, account).setAuthToken(token).execute();
                    }
                    contactIdens.add(contactIden);
                }
            }
            // Reached only if every invitee was handled without an exception.
            SyncContactsService.syncContacts(account, token);
        } finally {
            // Sticky, so a subscriber that registers after the run still gets it; after a failure
            // the list holds only the idens collected so far.
            EventBus.getDefault().postSticky(new InvitesDoneEvent(contactIdens));
        }
    }

    /**
     * Posted as each invitee's request starts.
     */
    public static class ContactInvitedEvent {
        /**
         * Posted, not sticky, just before that invitee's requests.
         */
        public final GoogleContact contact;

        public ContactInvitedEvent(GoogleContact contact) {
            this.contact = contact;
        }
    }

    /**
     * The idens of the contacts created by the run.
     */
    public static class InvitesDoneEvent {
        public final List<String> contactIdens;

        /**
         * Keeps the list passed in, not a copy.
         */
        public InvitesDoneEvent(List<String> contactIdens) {
            this.contactIdens = contactIdens;
        }
    }
}
