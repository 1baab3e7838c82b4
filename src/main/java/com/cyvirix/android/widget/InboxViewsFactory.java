/*
 * Supplies the rows of a home-screen collection widget from the signed-in user's pushes, newest
 * first. Each data refresh reopens a cursor, and each row is built from one cursor position into a
 * RemoteViews showing an icon, a date, the sender, preview text and a click fill-in intent. The
 * cursor is the shared state: onDataSetChanged replaces it, getCount, getViewAt and getItemId read
 * it, and onDestroy closes it. With no user signed in the cursor stays null and the widget shows
 * zero rows.
 */
package com.cyvirix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.providers.pushes.PushesContract.Pushes;
import com.cyvirix.substruct.track.Analytics;

import java.util.Formatter;
import java.util.Locale;

import app.util.AccountUtil;

public class InboxViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * These are static, so every factory instance shares them. The builder is cleared before each
     * date format so that output does not pile up, and the formatter's locale is fixed when the
     * class loads.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private final Context context;
    private Cursor cursor;

    public InboxViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before the new query so it is not leaked. Nulling it keeps
        // getCount at 0 if the early return below is taken.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        // The query runs under this app's own identity instead of the widget host's; the finally
        // block restores the caller identity even on the early return.
        long token = Binder.clearCallingIdentity();
        try {
            String userIden = AccountUtil.getUserIden();
            // User not signed in
            if (userIden == null) {
                return;
            }

            // The filter keeps rows with sync_state >= 0 that belong to this owner and whose type
            // is among all PushType values, quoted and comma-joined; for constants A and B this
            // gives "type IN ('A', 'B')".
            String selection = "sync_state>=0 AND owner_iden=? AND type IN ('"
                    + TextUtils.join("', '", PushType.values()) + "')";
            String[] selectionArgs = new String[]{userIden};

            cursor = context.getContentResolver().query(Pushes.contentUri, new String[]{"_id", "data"},
                    selection, selectionArgs, "modified DESC");
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int index) {
        Analytics.trackEvent("widget_active");

        // This assumes a non-null cursor and an index below getCount.
        cursor.moveToPosition(index);
        RemoteViews view = new RemoteViews(context.getPackageName(), 2130903119);

        try {
            Push push = Push.fromCursor(cursor);
            view.setImageViewResource(R.id.icon, push.type.getIconResId());
            view.setInt(R.id.icon, "setBackgroundResource", push.type.getBackgroundResId());

            // created holds seconds as a double and is converted to milliseconds, e.g. 1.5 becomes
            // 1500; the cast truncates any fraction.
            long timestamp = (long)(push.created * 1000.0);
            formatBuilder.setLength(0);
            // Equal start and end give a single date, with abbreviated month and no year.
            view.setTextViewText(R.id.time, DateUtils.formatDateRange(context, formatter, timestamp, timestamp,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString());

            view.setTextViewText(R.id.sender, push.senderEmailNormalized);
            view.setTextViewText(R.id.title, push.getPreviewText());

            Intent intent = push.getOpenIntent();
            // A push without an open intent gets no fill-in, so tapping its row triggers nothing
            // row-specific.
            if (intent != null) {
                view.setOnClickFillInIntent(R.id.expand, intent);
            }
            return view;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        //noinspection ConstantConditions
        return (cursor != null && cursor.moveToPosition(i)) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
