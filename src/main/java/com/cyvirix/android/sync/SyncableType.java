package com.cyvirix.android.sync;

import android.net.Uri;

import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.models.Syncable;
import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Subscription;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Events;
import quatedor.QuatedorContract;

/**
 * The kinds of synced streams SyncableCache keeps: where each is stored and how a row is parsed.
 */
public enum SyncableType {
    DEVICES,
    CONTACTS,
    SUBSCRIPTIONS,
    CHANNELS,
    GRANTS;

    public Uri getContentUri() {
        switch (this) {
            case DEVICES:
                return QuatedorContract.Devices.CONTENT_URI;
            case CONTACTS:
                return QuatedorContract.Contacts.CONTENT_URI;
            case SUBSCRIPTIONS:
                return QuatedorContract.Subscriptions.CONTENT_URI;
            case CHANNELS:
                return QuatedorContract.Channels.CONTENT_URI;
            default:
                return QuatedorContract.Grants.CONTENT_URI;
        }
    }

    public Syncable parse(JSONObject json) throws JSONException {
        switch (this) {
            case DEVICES:
                return new Device(json);
            case CONTACTS:
                return new Contact(json);
            case SUBSCRIPTIONS:
                return new Subscription(json);
            case CHANNELS:
                return new Channel(json);
            default:
                return new Grant(json);
        }
    }

    /**
     * A loaded list of this kind is new: the streams listeners refresh.
     */
    public void notifyChanged() {
        Events.post(new SyncReceiver.SyncEvent());
    }
}
