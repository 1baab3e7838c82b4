/*
 * Value object for one notification: its package, id, tag and Notification, plus a JSON key from
 * Mirroring.buildKey that drives equality, hashing and toString. Two specs with the same package,
 * id and tag are equal even when their Notification objects differ, so a set of specs holds one
 * entry per notification identity.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.Notification;

import com.cyvirix.substruct.util.DataUtils;

class NotificationSpec {
    public final String packageName;
    public final int id;
    public final String tag;
    public final Notification notification;
    public final String key;

    NotificationSpec(String packageName, int id, String tag, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.notification = notification;
        this.key = Mirroring.buildKey(packageName, id, tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NotificationSpec
                ? key.equals(((NotificationSpec) o).key) : hashCode() == o.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int hashCode() {
        return DataUtils.computeHash(key);
    }
}
