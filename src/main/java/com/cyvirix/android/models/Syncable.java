/*
 * The common base for synced server objects. It reads the iden, owner, timestamps and active flag
 * from JSON and keeps the timestamps both as seconds and as whole milliseconds.
 */
package com.cyvirix.android.models;

import android.net.Uri;

import org.json.JSONObject;

import lombok.SneakyThrows;

public abstract class Syncable {
    /**
     * The unique identifier of this object.
     */
    public final String iden;
    public final String ownerIden;

    public final double created;
    public final double modified;

    public final long modifiedMillis;
    public final long createdMillis;

    public final boolean active;

    public abstract Uri getUri();

    @SneakyThrows
    public Syncable(JSONObject json) {
        iden = json.getString("iden");
        ownerIden = json.optString("owner_iden");

        created = json.optDouble("created", 0);
        modified = json.optDouble("modified", 0);

        active = json.optBoolean("active");

        // The fraction of a second is dropped before scaling, so a created value of 1.5 becomes 1
        // and then 1000 ms; a missing timestamp gives 0.
        createdMillis = Double.valueOf(created).longValue() * 1000;
        modifiedMillis = Double.valueOf(modified).longValue() * 1000;
    }
}
