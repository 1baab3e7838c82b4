/*
 * Abstract base for streams backed by a synced record: it fills the shared syncable fields from
 * JSON and computes a numeric hash of the iden once, at construction. Icon ids of 0 and an empty
 * image URL are defaults that subclasses override.
 */
package com.cyvirix.android.models.streams;

import com.cyvirix.android.models.Syncable;
import com.cyvirix.substruct.io.DataUtils;

import org.json.JSONObject;

public abstract class BaseStream extends Syncable implements Stream {
    public final long idHash;

    protected BaseStream(JSONObject json) {
        super(json);
        this.idHash = DataUtils.computeHash(iden);
    }

    @Override
    public long getIdHash() {
        return idHash;
    }

    @Override
    public String getIden() {
        return iden;
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public int getSmallIconId() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return "";
    }
}
