/*
 * Queries one push URI for the columns Push.load reads, with no selection and no sort.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.net.Uri;
import androidx.loader.content.CursorLoader;

public class PushLoader extends CursorLoader {
    public PushLoader(Context context, Uri uri) {
        super(context, uri, new String[] { "_id", "data", "sync_state" }, null, null, null);
    }
}
