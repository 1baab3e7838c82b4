/*
 * Inbox list adapter in which each cursor row is one push. newView picks one of five layouts by
 * row type, and bindView loads a Push from the cursor to fill the title, body and date. Note,
 * address, link and list rows fall back to a type-specific label when the title is empty, and put
 * the sender line above the content. File rows show the file name and only the sender line.
 * Tapping a row's image toggles that position's checked state in the ListView. The row whose
 * push_id matches the activity's active push URI is shown selected.
 */
package com.cyvirix.android.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.AddressPush;
import com.cyvirix.android.models.pushes.FilePush;
import com.cyvirix.android.models.pushes.LinkPush;
import com.cyvirix.android.models.pushes.ListPush;
import com.cyvirix.android.models.pushes.NotePush;
import com.cyvirix.android.models.pushes.Push;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class InboxAdapter extends PushesAdapter {

    private final ListView mListView;
    private final LaunchActivity mActivity;

    public InboxAdapter(LaunchActivity activity, ListView listView, Cursor c) {
        super(activity, c);
        mActivity = activity;
        mListView = listView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View row;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Row types: 0 note, 1 address, 2 link, 3 list, 4 file.
        switch (getRowType(cursor)) {
            case 1:
                row = inflater.inflate(R.layout.inbox_address, parent, false);
                break;
            case 3:
                row = inflater.inflate(R.layout.inbox_list, parent, false);
                break;
            case 2:
                row = inflater.inflate(R.layout.inbox_link, parent, false);
                break;
            case 4:
                row = inflater.inflate(R.layout.inbox_file, parent, false);
                break;
            // Row type 0 and any unknown type get the note layout. bindView throws for types
            // outside 0 to 4.
            default:
                row = inflater.inflate(R.layout.inbox_note, parent, false);
                break;
        }

        return row;
    }

    @Override
    public void bindView(final View row, Context context, Cursor cursor) {
        try {
            // The position is read now because the cursor moves on to other rows, and the click
            // listener needs this row's position later.
            final int position = cursor.getPosition();

            // Each bind sets a new listener, replacing the one left from the row's previous use
            // when views are recycled.
            row.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SparseBooleanArray itemsChecked = mListView.getCheckedItemPositions();
                    if (itemsChecked != null) {
                        // If this position is in the array with true, it is unchecked. If it is
                        // absent or false, it falls through and is checked.
                        for (int i = 0; i < itemsChecked.size(); i++) {
                            if (itemsChecked.keyAt(i) == position && itemsChecked.valueAt(i)) {
                                mListView.setItemChecked(position, false);
                                return;
                            }

                        }
                    }

                    mListView.setItemChecked(position, true);
                }
            });

            final TextView title = (TextView) row.findViewById(R.id.title);
            final TextView body = (TextView) row.findViewById(R.id.body);
            // Both fields are cleared because recycled rows keep the previous push's text, and the
            // file case sets the body only when there is a sender.
            title.setText("");
            body.setText("");

            final long modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
            final TextView date = (TextView) row.findViewById(R.id.date);
            date.setText(formatDate(context, modified));

            // The casts below assume Push.load returns the subclass that matches getRowType for
            // this row.
            final Push push = Push.load(cursor);

            String sender = push.senderEmailNormalized;
            String senderLine = null;
            // The sender line is built only when a normalized sender email is present. Otherwise
            // bodies start directly with the content.
            if (!TextUtils.isEmpty(sender)) {
                senderLine = String.format(context.getString(R.string.label_sender), sender);
            }

            switch (getRowType(cursor)) {
                case 0:
                    String titleText = ((NotePush) push).title;
                    if (TextUtils.isEmpty(titleText)) {
                        titleText = context.getString(R.string.label_note);
                    }

                    title.setText(titleText);
                    // With sender line S and note body "hi", the body is S + "\n" + "hi". Without
                    // a sender it is just "hi".
                    String bodyText = TextUtils.isEmpty(senderLine) ? "" : senderLine + "\n";
                    bodyText += ((NotePush) push).body;
                    body.setText(bodyText);
                    break;
                case 1:
                    titleText = ((AddressPush) push).title;
                    if (TextUtils.isEmpty(titleText)) {
                        titleText = context.getString(R.string.label_address);
                    }

                    title.setText(titleText);
                    bodyText = TextUtils.isEmpty(senderLine) ? "" : senderLine + "\n";
                    bodyText += ((AddressPush) push).address;
                    body.setText(bodyText);
                    break;
                case 2:
                    titleText = ((LinkPush) push).title;
                    if (TextUtils.isEmpty(titleText)) {
                        titleText = context.getString(R.string.label_link);
                    }

                    title.setText(titleText);
                    bodyText = TextUtils.isEmpty(senderLine) ? "" : senderLine + "\n";
                    bodyText += ((LinkPush) push).url;
                    body.setText(bodyText);
                    break;
                // File rows have no type label fallback for the title, and their body holds only
                // the sender line when there is one.
                case 4:
                    title.setText(((FilePush) push).fileName);
                    if (!TextUtils.isEmpty(senderLine)) {
                        body.setText(senderLine);
                    }
                    break;
                case 3:
                    titleText = ((ListPush) push).title;
                    if (TextUtils.isEmpty(titleText)) {
                        titleText = context.getString(R.string.label_list);
                    }

                    title.setText(titleText);
                    bodyText = "";
                    if (!TextUtils.isEmpty(senderLine)) {
                        bodyText += senderLine + "\n";
                    }

                    final List<ListPush.ListItem> items = ((ListPush) push).items;
                    // At most the first two items are shown, each after a bullet. Items [milk,
                    // eggs, bread] give "• milk\n• eggs".
                    if (items.size() > 0) {
                        bodyText += "\u2022 " + items.get(0).text + "\n";
                    }

                    if (items.size() > 1) {
                        bodyText += "\u2022 " + items.get(1).text;
                    }

                    body.setText(bodyText);
                    break;
                default:
                    // Reached for row types outside 0 to 4. The catch below rethrows it wrapped.
                    throw new IllegalArgumentException("Unsupported push type");
            }

            if (mActivity.mActivePushUri != null) {
                // The active push's id is the number at the end of the activity's mActivePushUri,
                // and it is compared with this row's push_id column.
                final long activePushId = ContentUris.parseId(mActivity.mActivePushUri);
                if (cursor.getLong(cursor.getColumnIndexOrThrow("push_id")) == activePushId) {
                    row.setSelected(true);
                    // Selection is set now and again in a runnable posted to the activity's
                    // handler, which runs after this bind returns.
                    mActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            row.setSelected(true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Every failure while binding, checked or not, is rethrown as a RuntimeException,
            // because bindView's signature declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    public static String formatDate(Context context, long date) {
        // A new Formatter with a 50-character buffer is made for each call. formatDateRange with
        // equal start and end prints one date: abbreviated month and day, no year, in the default
        // locale.
        final Formatter dateFormatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, dateFormatter, date, date, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE).toString();
    }

}
