/*
 * Loads the push rows of one stream from the pushes provider, ordered by sync_state, creation time
 * and _id, all descending. Rows must have a non-negative sync_state and a type among
 * Push.PushType's values, and the caller's selection is joined after that filter with AND.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import app.model.push.Push;
import com.cyvirix.android.providers.pushes.PushesContract;
import app.util.StringUtils;

class StreamCursorLoader extends CursorLoader {

    StreamCursorLoader(Activity activity, String selection, String[] selectionArgs) {
        super(activity, PushesContract.CONTENT_URI, new String[]{"_id", "push_iden", "data", "sync_state"},
                buildSelection(selection), selectionArgs, "sync_state DESC, created DESC, _id DESC");
    }

    private static String typeSelection() {
        // Each enum constant is quoted by its string form, so two constants A and B give type IN
        // ('A', 'B').
        return "sync_state>=0 AND type IN ('" + TextUtils.join("', '", Push.PushType.values()) + "')";
    }

    private static String buildSelection(String selection) {
        return StringUtils.joinNonEmpty(" AND ", StreamCursorLoader.typeSelection(), selection);
    }

}
