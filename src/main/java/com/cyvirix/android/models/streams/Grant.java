package com.cyvirix.android.models.streams;

import android.net.Uri;

import app.model.push.Chat2;
import com.cyvirix.android.R;
import quatedor.QuatedorContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app (client) the user granted to push to them; it stands for that client's pushes.
 */
public class Grant extends SyncableStream {
    public final Chat2.ClientInfo client;

    public Grant(JSONObject o) throws JSONException {
        super(o);
        this.client = Chat2.ClientInfo.parse(o.getJSONObject("client"));
    }

    @Override
    public final String getType() {
        return "grant";
    }

    @Override
    public final Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Grants.CONTENT_URI, iden);
    }

    @Override
    public final int getIconResBase() {
        return R.drawable.ic_default_app;
    }

    @Override
    public final String getImageUrl() {
        return client.imageUrl;
    }

    @Override
    public final String getWebsiteUrl() {
        return client.websiteUrl;
    }

    @Override
    public final String getName() {
        return client.name;
    }

    @Override
    public final String getSubtitle() {
        return client.websiteUrl;
    }

    @Override
    public final String getSelection() {
        return "client_iden=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{client.iden};
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }
}
