package com.cyvirix.android.sync;

/**
 * Posted when the synced contacts have changed.
 */
public class ContactsChangedEvent {
}
