/*
 * Push screen for a list: the user types items into EditText rows inside list_items and adds rows
 * with the add-item button. Sending starts PushService with the title and every non-empty item
 * text. The texts are saved across recreation and written back into the rows in onCreateView, and
 * extra rows are inflated when more texts were saved than the layout provides.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.PushService;
import com.cyvirix.android.models.PushTarget;
import com.cyvirix.substruct.analytics.Analytics;

import java.util.ArrayList;

public class PushListFragment extends PushFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked only on first creation, not when the fragment is recreated from saved state.
        if (savedInstanceState == null) {
            Analytics.track("push_list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getItems skips empty rows, so blank rows are not restored after recreation.
        outState.putStringArrayList("list_items", getItems());
    }

    @Override
    protected void onSendPressed(final PushActivity activity, final Account account, final String authToken, final PushTarget target) {
        final TextView title = (TextView) activity.findViewById(R.id.title);
        final ArrayList<String> items = getItems();

        final Intent push = new Intent(activity, PushService.class);
        push.putExtra("authAccount", account.name);
        push.putExtra("authtoken", authToken);
        push.putExtra("target", target);
        push.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
        push.putExtra("list_items", items);

        activity.startService(push);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_push_list, container, false);
        final ViewGroup itemsRoot = (ViewGroup) root.findViewById(R.id.list_items);

        // Saved texts fill the existing rows first, and new rows are inflated for the rest. For
        // example, a container that starts with one row and three saved texts gets row 0 set and
        // two rows added.
        if (savedInstanceState != null) {
            final ArrayList<String> items = savedInstanceState.getStringArrayList("list_items");

            for (int i = 0; i < items.size(); i++) {
                if (itemsRoot.getChildCount() > i) {
                    final EditText row = (EditText) itemsRoot.getChildAt(i);
                    row.setText(items.get(i));
                } else {
                    final EditText row = (EditText) inflater.inflate(R.layout.row_listitem, itemsRoot, false);
                    row.setText(items.get(i));
                    itemsRoot.addView(row);
                }
            }
        }

        final TextView addItem = (TextView) root.findViewById(R.id.add_item);
        addItem.setText(R.string.label_add_item);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click appends one empty row. Rows are never removed here.
                final View row = inflater.inflate(R.layout.row_listitem, itemsRoot, false);
                itemsRoot.addView(row);
            }
        });

        return root;
    }

    /**
     * Every child of list_items is cast to EditText, so each row added there must be one. The
     * method needs the fragment's view to exist.
     */
    private ArrayList<String> getItems() {
        final ArrayList<String> items = new ArrayList<String>();

        final ViewGroup itemsRoot = (ViewGroup) getView().findViewById(R.id.list_items);
        final int count = itemsRoot.getChildCount();

        for (int i = 0; i < count; i++) {
            final EditText item = (EditText) itemsRoot.getChildAt(i);
            final String value = item.getText().toString();

            if (!TextUtils.isEmpty(value)) {
                items.add(value);
            }
        }

        return items;
    }
}
