/*
 * A note push that carries an address. It can share the title and address as text, or open the
 * address in a map app through a geo URI search query.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.providers.pushes.PushesContract.Pushes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressPush extends NotePush {
    public final String address;

    private AddressPush(NotePush push, String address) {
        super(push);
        this.address = address;
    }

    @Override
    public final Intent getShareIntent() {
        Uri uri = Uri.withAppendedPath(Pushes.contentUri, iden);
        Intent intent = new Intent(Intent.ACTION_SEND, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        // The shared text is the title, a space, then the address. An empty title gives the
        // address alone.
        intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(title) ? "" : title + " ") + address);
        return intent;
    }

    public final String singleLineAddress() {
        // CRLF is replaced first, so it becomes one space rather than two. For example, "1 Main
        // St\r\nSpringfield" becomes "1 Main St Springfield".
        return address.replace("\r\n", " ").replace("\n", " ").replace("\r", " ");
    }

    public final Intent mapIntent() {
        try {
            String address = URLEncoder.encode(singleLineAddress(), "utf-8");
            // The geo:0,0?q= form searches for the encoded address instead of pointing at
            // coordinates. For example, "1 Main St" becomes q=1+Main+St.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    protected static AddressPush fromJson(Push impl, JSONObject json) throws JSONException {
        NotePush notePush = NotePush.parseBase(impl, json);
        // A missing address becomes an empty string rather than an error.
        String address = json.optString("address");
        return new AddressPush(notePush, address);
    }
}
