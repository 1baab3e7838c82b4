/*
 * Loads push rows from the pushes provider with four columns. The where clause excludes rows with
 * negative sync_state and limits type to the string forms of PushType values, then joins the
 * caller's selection with " AND ", e.g. "sync_state>=0 AND type IN (...) AND stream_iden=?". Rows
 * sort by sync_state, then created, then _id, each descending.
 */
package com.cyvirix.android.ui;

import androidx.loader.content.CursorLoader;
import android.text.TextUtils;

import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamLoader extends CursorLoader {

    public StreamLoader(BaseActivity context, String selection, String[] selectionArgs) {
        super(context, PushesContract.CONTENT_URI,
                new String[]{"_id", "push_iden", "data", "sync_state"},
                Joiner.forSeparator(" AND ").skipEmpty().join(
                        "sync_state>=0 AND type IN ('" + TextUtils.join("', '", PushType.values()) + "')",
                        selection),
                copyArgs(selectionArgs),
                "sync_state DESC, created DESC, _id DESC");
    }

    /**
     * Returns a new array holding the given arguments, or an empty array when they are null.
     */
    private static String[] copyArgs(String[] sa) {
        List<String> strings = new ArrayList<>((sa == null ? 0 : sa.length) + 0);
        strings.addAll(Arrays.<String>asList());
        if (sa != null) {
            strings.addAll(Arrays.asList(sa));
        }
        String[] ret = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            ret[i] = strings.get(i);
        }
        return ret;
    }

}
