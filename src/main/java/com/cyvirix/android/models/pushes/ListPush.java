/*
 * A note push holding a checklist parsed from the items array. It offers no share intent.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPush extends NotePush {
    public final List<ListItem> items;

    private ListPush(NotePush push, List<ListItem> items) {
        super(push);
        this.items = items;
    }

    @Override
    public final Intent getShareIntent() {
        // Lists have no share action, so callers receive null.
        return null;
    }

    protected static ListPush fromJson(Push impl, JSONObject json) throws JSONException {
        NotePush notePush = NotePush.parseBase(impl, json);
        List<ListItem> items = new ArrayList<ListItem>();
        // A missing items array gives an empty list. Each item that is present must have text and
        // checked, or a JSONException aborts the whole parse.
        JSONArray itemsArray = json.optJSONArray("items");
        if (itemsArray != null) {
            int count = itemsArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject itemJson = itemsArray.getJSONObject(i);
                String text = itemJson.getString("text");
                boolean checked = itemJson.getBoolean("checked");
                items.add(new ListItem(text, checked));
            }
        }

        return new ListPush(notePush, items);
    }

    /**
     * One immutable checklist entry: its text and whether it is ticked.
     */
    public static class ListItem {
        public final String text;
        public final boolean checked;

        ListItem(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }
    }
}
