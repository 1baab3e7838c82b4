/*
 * Editor screen for a list push. It shows each item's text as an editable row, lets the user add
 * and delete rows, and on save sends the new list to EditListService as JSON. Rows come either
 * from the loaded push through updateViews or from saved instance state after recreation. The
 * listRendered flag lets whichever source fills the list first win, and it records that there are
 * rows to save. A push that is not a list closes the editor.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.EditListService;
import com.cyvirix.android.models.pushes.ListPush;
import com.cyvirix.android.models.pushes.ListPush.ListItem;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.track.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFragment extends LoadPushFragment {
    private boolean listRendered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Tracked only on first creation, not when the fragment is recreated from saved state.
            Analytics.trackEvent("edit_push");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(2130903096, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored rows take priority. Marking the list rendered keeps updateViews from replacing
        // the user's edits with the push's items.
        if (savedInstanceState != null && savedInstanceState.containsKey("list_items")) {
            listRendered = true;
            populateList(savedInstanceState.getStringArrayList("list_items"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listRendered) {
            // Rows are saved only once they exist; otherwise a recreated fragment fills itself
            // from the push instead. getItemTexts drops blank rows, so those do not survive
            // recreation.
            outState.putStringArrayList("list_items", getItemTexts());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save action appears only after the push has loaded.
        if (push != null) {
            inflater.inflate(2131689475, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                BaseActivity activity = (BaseActivity) getActivity();
                // The cast relies on updateViews having already closed the editor for any
                // non-list push.
                ListPush listPush = (ListPush) this.push;

                // Checked states carry over by matching text. With original items milk (checked)
                // and eggs (unchecked) and edited rows milk and bread, the JSON has milk checked
                // and bread unchecked. If the original list has duplicate texts, the state of the
                // last one is used.
                HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
                for (ListItem listItem : listPush.items) {
                    checkedMap.put(listItem.text, listItem.checked);
                }
                HashMap<String, Boolean> result = new HashMap<String, Boolean>();
                ArrayList<String> checkedTexts = getItemTexts();
                for (String text : checkedTexts) {
                    result.put(text, checkedMap.containsKey(text) ? checkedMap.get(text) : false);
                }

                try {
                    JSONArray json = new JSONArray();
                    for (String text : checkedTexts) {
                        JSONObject object = new JSONObject();
                        object.put("text", text);
                        // Each duplicate edited row produces its own entry, and all of them share
                        // the same checked value.
                        object.put("checked", result.get(text).booleanValue());
                        json.put(object);
                    }
                    Intent intent = new Intent(activity, EditListService.class);
                    // The push URI identifies which list to update, and the JSON array travels as
                    // the text extra.
                    intent.setData(this.push.getUri());
                    intent.putExtra(Intent.EXTRA_TEXT, json.toString());
                    activity.startService(intent);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                ((PushDetailsActivity) getActivity()).closeEditor();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title to a fixed string resource while the editor is showing.
        getActivity().setTitle(2131558568);
    }

    @Override
    protected final void updateViews() {
        if (!(this.push instanceof ListPush)) {
            ((PushDetailsActivity) getActivity()).closeEditor();
            return;
        }

        // Push items are shown only the first time; later calls leave the rows alone, so edits
        // already on screen are not replaced.
        if (!listRendered) {
            ListPush listPush = (ListPush) this.push;
            ArrayList<String> items = new ArrayList<String>(listPush.items.size());
            for (ListItem item : listPush.items) {
                items.add(item.text);
            }
            populateList(items);
        }
    }

    private void populateList(ArrayList<String> items) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Needs the fragment's view to exist already.
        ViewGroup view = (ViewGroup) getView();

        view.findViewById(R.id.loading).setVisibility(View.GONE);
        view.findViewById(R.id.list_container).setVisibility(View.VISIBLE);
        final ViewGroup group = (ViewGroup) view.findViewById(R.id.list_items);
        // Clearing first keeps a repeat call from duplicating rows.
        group.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(activity);

        for (String item : items) {
            addItemRow(inflater, group, item);
        }

        // New rows start empty, and a row left blank is ignored by getItemTexts on save.
        view.findViewById(R.id.add_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemRow(inflater, group, "");
            }
        });

        listRendered = true;
    }

    final void addItemRow(LayoutInflater inflater, final ViewGroup group, String itemText) {
        // The row is inflated without attaching so it can be set up before addView, and its delete
        // button removes exactly this row from the group.
        final ViewGroup row = (ViewGroup) inflater.inflate(2130903116, group, false);
        ((EditText) row.findViewById(R.id.item_text)).setText(itemText);
        row.findViewById(R.id.delete_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.removeView(row);
            }
        });
        group.addView(row);
    }

    private ArrayList<String> getItemTexts() {
        ArrayList<String> texts = new ArrayList<String>();
        ViewGroup itemsViewGroup = (ViewGroup) getView().findViewById(R.id.list_items);
        int childCount = itemsViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            String text = ((EditText) itemsViewGroup.getChildAt(i).findViewById(R.id.item_text))
                    .getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        }
        return texts;
    }
}
