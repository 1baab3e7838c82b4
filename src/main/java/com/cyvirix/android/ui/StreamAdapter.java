/*
 * Binds push rows from a cursor into PushView bubbles and runs multi-select through a contextual
 * action mode. Each bind reads the row and its two neighbours by moving the shared cursor and
 * restoring its position. It picks a left or right layout by sender and wires tap, long-press,
 * retry/delete and share handlers as small static listener classes. A long press toggles a
 * position in the StreamSelector, rebuilds menuAdapter from the selected pushes and then starts,
 * refreshes or ends the action mode. StreamActionModeCallback reads menuAdapter and the selection,
 * and when the mode ends it clears the selection, selection mode and actionMode.
 */
package com.cyvirix.android.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.pushes.actions.PushActionsMenuAdapter;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.ui.controller.StreamSelector;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.ui.CursorRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemViewHolder;

import app.analytics.Analytics;
import android.content.Intent;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.substruct.app.BaseApplication;
import android.content.ContentValues;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.substruct.app.BaseAsyncTask;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class StreamAdapter extends CursorRecyclerViewAdapter {

    final BaseActivity activity;
    /**
     * When true, pushes in the "me" stream that came from other devices don't switch to the
     * right-to-left layout; see getItemViewType.
     */
    private final boolean mirrorOwn;
    /**
     * Rebuilt on every long press from the current selection; the action mode callback reads it,
     * so it must be assigned before startActionMode runs.
     */
    PushActionsMenuAdapter menuAdapter;
    final StreamSelector selector;
    /**
     * Non-null only while a contextual action mode is open; onDestroyActionMode resets it.
     */
    ActionMode actionMode;

    public StreamAdapter(BaseActivity activity, boolean mirrorOwn) {
        super(activity);
        this.activity = activity;
        this.mirrorOwn = mirrorOwn;
        this.selector = new StreamSelector(this);
    }

    /**
     * Reads one row without disturbing the cursor: it remembers the current position, moves,
     * parses and moves back. Positions out of range give null, such as -1 for the first row's
     * previous neighbour or the row count for the last row's next one.
     */
    private static Push getPush(Cursor c, int position) {
        int oldPos = c.getPosition();
        boolean didMove = c.moveToPosition(position);
        Push mirror = didMove ? Push.fromCursor(c) : null;
        c.moveToPosition(oldPos);
        return mirror;
    }

    /**
     * Selected ids are used as cursor positions, so each one maps to whatever push sits at that
     * row when this is called.
     */
    final List<Push> getSelectedPushes() {
        List<Integer> ids = selector.getSelectedIds();
        List<Push> pushes = new ArrayList<>(ids.size());
        for (int id : ids) {
            pushes.add(getPush(getCursor(), id));
        }
        return pushes;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layout) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        PushView view = (PushView) inflater.inflate(R.layout.view_push, viewGroup, false);
        // View type 1 from getItemViewType marks a push drawn on the right-to-left side.
        if (layout == 1) {
            view.setRightToLeft();
        }
        return new ItemViewHolder<>(view);
    }

    @Override public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // The base class handles the holder first, then the PushView releases its own state.
        super.onViewRecycled(viewHolder);
        ((PushView)viewHolder.view).recycle();
    }

    @Override
    public final void bindView(ItemViewHolder holder, Cursor c, int position) {
        // The neighbours let the view relate this bubble to the adjacent ones; at either end of
        // the list they arrive as null.
        Push next = getPush(c, position + 1);
        Push mirror = getPush(c, position);
        Push prev = getPush(c, position - 1);
        ((PushView)holder.view).bindWithNeighbors(next, mirror, prev);

        // The first row always shows its timestamp, whatever its neighbours are.
        if (position == 0) {
            ((PushView)holder.view).showTimestamp(mirror);
        }

        // Only LINK and FILE pushes get a tap handler here; the long-press handler below toggles
        // this position's selection.
        if (mirror.type == PushType.LINK) {
            ((PushView)holder.view).setOnClickListener(new StreamAdapter$1(this, mirror));
        } else if (mirror.type == PushType.FILE) {
            ((PushView)holder.view).setOnClickListener(new StreamAdapter$2(this, mirror));
        }

        ((PushView)holder.view).setOnLongClickListener(new StreamAdapter$3(this, position));

        // Selected rows get a highlight, and unselected rows are reset to no background so a
        // recycled view doesn't keep another row's highlight.
        if (selector.isSelected(position)) {
            ((PushView) holder.view).bubbleRoot.setBackgroundResource(2131558519);
        } else {
            ((PushView) holder.view).bubbleRoot.setBackgroundResource(0);
        }
        ((PushView) holder.view).clickLayer.setOnClickListener(new StreamAdapter$4(this, (PushView) holder.view));
        ((PushView) holder.view).clickLayer.setOnLongClickListener(new StreamAdapter$5(this, (PushView) holder.view));

        // The click layer is shown only in selection mode; its listeners forward both taps and
        // long presses to performLongClick on the bubble.
        if (selector.isSelectionMode()) {
            ((PushView) holder.view).clickLayer.setVisibility(View.VISIBLE);
        } else {
            ((PushView) holder.view).clickLayer.setVisibility(View.GONE);
        }

        // Rows whose sync_state is 4 get an error handler that offers retry or delete.
        if (mirror.syncState == 4) {
            ((PushView) holder.view).setErrorListener(new StreamAdapter$6(this, mirror));
        }

        mirror.getShareIntent();
        ((PushView) holder.view).setShareListener(new StreamAdapter$7(this, mirror));
    }

    @Override
    public final int getItemViewType(int position) {
        // Runs before binding, so it reads the row itself; getPush restores the cursor position
        // afterwards.
        Push mirror = getPush(getCursor(), position);
        String streamIden = mirror.getStreamIden();

        new Me();
        boolean isSelfStream = streamIden.equals("me");
        // Gives type 1 when the push came from this device, or when it is in the "me" stream and
        // mirrorOwn is false. For a push from another device in "me", that is 1 with mirrorOwn
        // false and 0 with it true.
        boolean isOwnPush = mirror.sourceDeviceIden.equals(User.getDeviceIden());
        // 1 selects the right-to-left layout
        return (isSelfStream && !mirrorOwn) || isOwnPush ? 1 : 0;
    }

    static class StreamAdapter$1
            implements View.OnClickListener {
        final StreamAdapter adapter;
        final Push push;

        StreamAdapter$1(StreamAdapter adapter, Push push) {
            this.adapter = adapter;
            this.push = push;
        }

        /**
         * Logs the tap and launches the intent the push supplies for opening it.
         */
        @Override public void onClick(View v) {
            Analytics.newEvent("push_action").put("type", "tapped").send();
            adapter.activity.startActivity(push.getOpenIntent());
        }
    }

    static class StreamAdapter$2
            implements View.OnClickListener {
        final StreamAdapter adapter;
        final Push push;

        StreamAdapter$2(StreamAdapter adapter, Push push) {
            this.adapter = adapter;
            this.push = push;
        }

        @Override public void onClick(View v) {
            Analytics.newEvent("push_action").put("type", "tapped").send();
            // An image URL takes precedence and goes to the image viewer as EXTRA_TEXT. Otherwise
            // a push without a file URI asks before downloading, and one with a file URI opens a
            // chooser.
            if (!Strings.isEmpty(push.imageUrl)) {
                Intent intent = new Intent(adapter.activity, ImageViewerActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, push.imageUrl);
                adapter.activity.startActivity(intent);
            } else {
                if (push.getFileUri() == null) {
                    new MaterialDialog.Builder(adapter.activity)
                            .title(R.string.dialog_download_title)
                            .content(R.string.dialog_download_content)
                            .contentColorRes(R.color.list_item_title)
                            .positiveText(R.string.dialog_option_download)
                            .callback(new StreamAdapter$2$1(this))
                            .build()
                            .show();
                } else {
                    adapter.activity.startActivity(push.getChooserIntent());
                }
            }
        }
    }

    static class StreamAdapter$2$1 extends MaterialDialog.ButtonCallback {
        final StreamAdapter$2 click;

        StreamAdapter$2$1(StreamAdapter$2 click) {
            super();
            this.click = click;
        }

        @Override public final void onPositive(MaterialDialog dialog) {
            Intent intent = new Intent(BaseApplication.instance, ApproveDownloadService.class);
            // The download service gets the push's content URI as the intent data.
            intent.setData(click.push.getUri());
            click.adapter.activity.startService(intent);
        }
    }

    static class StreamAdapter$3
            implements View.OnLongClickListener {
        final StreamAdapter adapter;
        final int position;

        StreamAdapter$3(StreamAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override public boolean onLongClick(View v) {
            // Toggles this position, then rebuilds menuAdapter from the new selection before the
            // action mode reads it.
            if (adapter.selector.isSelected(position)) {
                adapter.selector.deselectStream(position);
            } else {
                adapter.selector.selectStream(position);
            }
            adapter.menuAdapter = new PushActionsMenuAdapter(adapter.activity, adapter.getSelectedPushes());

            // With nothing selected the mode ends, and onDestroyActionMode clears the selection.
            // An open mode is invalidated so onPrepareActionMode refreshes the title and menu;
            // otherwise a new mode starts.
            if (adapter.selector.getSelectedIds().size() == 0) {
                if (adapter.actionMode != null) {
                    adapter.actionMode.finish();
                }
            } else if (adapter.actionMode != null) {
                adapter.actionMode.invalidate();
            } else {
                adapter.actionMode = adapter.activity.startActionMode(new StreamActionModeCallback(adapter));
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    static class StreamAdapter$4
            implements View.OnClickListener {
        final StreamAdapter adapter;
        final PushView pushView;

        StreamAdapter$4(StreamAdapter adapter, PushView pushView) {
            this.adapter = adapter;
            this.pushView = pushView;
        }

        @Override public void onClick(View v) {
            // Turns a tap on the click layer into a long click on the bubble.
            pushView.bubble.performLongClick();
        }
    }

    static class StreamAdapter$5
            implements View.OnLongClickListener {
        final StreamAdapter adapter;
        final PushView pushView;

        StreamAdapter$5(StreamAdapter adapter, PushView pushView) {
            this.adapter = adapter;
            this.pushView = pushView;
        }

        @Override public boolean onLongClick(View v) {
            return pushView.bubble.performLongClick();
        }
    }

    static class StreamAdapter$6 implements View.OnClickListener {
        final StreamAdapter adapter;
        final Push push;

        StreamAdapter$6(StreamAdapter adapter, Push push)
        {
            super();
            this.adapter = adapter;
            this.push = push;
        }

        @Override
        public void onClick(View view)
        {
            // The dialog's positive button retries the push and its negative button deletes it.
            Analytics.newEvent("push_action").put("type", "error").send();
            (new MaterialDialog.Builder(adapter.activity)).title(2131165398).contentColorRes(2131558545).content(2131165412).positiveText(2131165331).negativeText(R.string.label_delete).callback(new StreamAdapter$6$1(this)).build().show();
        }
    }

    static class StreamAdapter$6$1 extends MaterialDialog.ButtonCallback {
        final StreamAdapter$6 click;

        StreamAdapter$6$1(StreamAdapter$6 click)
        {
            super();
            this.click = click;
        }

        @Override
        public final void onPositive(MaterialDialog dialog)
        {
            // Both buttons do their content-resolver work inside a BaseAsyncTask started with
            // executeOnThreadPool.
            new StreamAdapter$6$1$1(this).executeOnThreadPool();
        }

        @Override
        public final void onNegative(MaterialDialog dialog)
        {
            new StreamAdapter$6$1$2(this).executeOnThreadPool();
        }
    }

    static class StreamAdapter$6$1$1 extends BaseAsyncTask
    {
        final StreamAdapter$6$1 callback;

        @Override
        protected final void runInBackground()
        {
            Analytics.newEvent("push_failed_resolved").put("method", "retry").send();
            // Seconds since the epoch as a double, so 1500 ms gives 1.5. Both created and modified
            // get this value, so under StreamLoader's created ordering the row sorts by the time
            // of the retry.
            double d = (double)System.currentTimeMillis() / 1000D;
            ContentValues contentvalues = new ContentValues();
            // The row is written with sync_state 2 before scheduleSync runs.
            contentvalues.put("sync_state", Integer.valueOf(2));
            contentvalues.put("created", Double.valueOf(d));
            contentvalues.put("modified", Double.valueOf(d));
            callback.click.adapter.activity.getContentResolver().update(callback.click.push.getUri(), contentvalues, null, null);
            SyncReceiver.scheduleSync();
        }

        StreamAdapter$6$1$1(StreamAdapter$6$1 callback)
        {
            super();
            this.callback = callback;
        }
    }

    static class StreamAdapter$6$1$2 extends BaseAsyncTask
    {
        final StreamAdapter$6$1 callback;

        @Override
        protected final void runInBackground()
        {
            Analytics.newEvent("push_failed_resolved").put("method", "delete").send();
            // Removes the row through the content resolver, then schedules a sync.
            callback.click.adapter.activity.getContentResolver().delete(callback.click.push.getUri(), null, null);
            SyncReceiver.scheduleSync();
        }

        StreamAdapter$6$1$2(StreamAdapter$6$1 callback)
        {
            super();
            this.callback = callback;
        }
    }

    static class StreamAdapter$7 implements View.OnClickListener {
        final StreamAdapter adapter;
        final Push push;

        StreamAdapter$7(StreamAdapter adapter, Push push)
        {
            super();
            this.adapter = adapter;
            this.push = push;
        }

        @Override
        public void onClick(View view)
        {
            Analytics.newEvent("push_action").put("type", "share").put("from", "promoted_action").send();
            // The share intent is built at tap time, from the push this listener holds.
            Intent intent = push.getShareIntent();
            adapter.activity.startActivity(intent);
        }
    }

    public static class StreamActionModeCallback implements ActionMode.Callback
    {
        final StreamAdapter adapter;

        public StreamActionModeCallback(StreamAdapter adapter)
        {
            super();
            this.adapter = adapter;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Hands the item and the current selection to menuAdapter. When the item is handled,
            // finishing the mode triggers onDestroyActionMode, which clears the selection.
            boolean flag = this.adapter.menuAdapter.onItemSelectedForPushes(item, "action_mode", this.adapter.getSelectedPushes());
            if(flag)
            {
                mode.finish();
            }
            return flag;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Selection mode turns on only when the menu gets items; notifyDataSetChanged rebinds
            // the rows so their click layers become visible.
            boolean flag = this.adapter.menuAdapter.populateMenu(menu);
            if(flag)
            {
                this.adapter.selector.setSelectionMode(true);
                this.adapter.notifyDataSetChanged();
            }
            return flag;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing actionMode lets the next long press start a new mode instead of
            // invalidating this finished one.
            this.adapter.actionMode = null;
            this.adapter.selector.setSelectionMode(false);
            this.adapter.selector.clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            int i = this.adapter.selector.getSelectedIds().size();
            // The title comes from a plural resource, with the selection count used both as the
            // quantity and as the format argument.
            mode.setTitle(this.adapter.activity.getResources().getQuantityString(2131230723, i, new Object[] {
                Integer.valueOf(i)
            }));
            // The menu is cleared before it is filled again, so invalidation doesn't duplicate
            // items.
            menu.clear();
            return this.adapter.menuAdapter.populateMenu(menu);
        }
    }
}
