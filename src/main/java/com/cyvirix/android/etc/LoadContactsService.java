package com.cyvirix.android.etc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.cyvirix.android.models.entities.Contact;
import com.cyvirix.android.sync.ContactsChangedEvent;
import com.cyvirix.android.sync.SyncContactsService;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseIntentService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class LoadContactsService extends BaseIntentService {
    /**
     * Placeholder shared by every account whose load is pending; callers must not modify it.
     */
    public static final Map emptyContacts = new LinkedHashMap<>();
    /**
     * Keyed by Account and guarded by the class lock, which both the static synchronized methods
     * and doWork take.
     */
    private static final Map contactsCache = new HashMap<>();

    public LoadContactsService() {
        super("LoadContactsService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
        Set<Contact> contacts = SyncContactsService.loadContacts(account);

        List<Contact> sortedContacts = new ArrayList<>(contacts);
        // Contact's natural order; the LinkedHashMap below keeps that order, keyed by iden.
        Collections.sort(sortedContacts);

        synchronized (LoadContactsService.class) {
            contactsCache.remove(account);
            Map<String, Contact> cache = new LinkedHashMap<>();
            for (Contact contact : sortedContacts) {
                cache.put(contact.iden, contact);
            }
            contactsCache.put(account, cache);
        }

        // Posted after the lock is released, once the cache holds the new map.
        EventBus.getDefault().post(new ContactsChangedEvent());
    }

    /**
     * Returns a copy, so callers may change it. The first call for an account returns a copy of the
     * placeholder and starts one load. Later calls before the load finishes find the placeholder
     * cached and return a copy of it without starting another.
     */
    public static synchronized Map<String, Contact> getContacts(Account account) {
        Map<String, Contact> sortedContacts = (Map<String, Contact>) contactsCache.get(account);
        if (sortedContacts != null) {
            return new LinkedHashMap<>(sortedContacts);
        }

        // Not cached yet: hand out a copy of the empty placeholder and load the contacts in the background
        contactsCache.put(account, emptyContacts);
        Intent intent = new Intent(CyvirixApplication.instance, LoadContactsService.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        CyvirixApplication.instance.startService(intent);

        return new LinkedHashMap<>(emptyContacts);
    }

    public static synchronized void invalidateContacts(Account account) {
        contactsCache.remove(account);
    }
}
