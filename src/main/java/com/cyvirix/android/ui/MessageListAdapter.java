/*
 * Shows message rows from a cursor in a list and turns taps, long presses and dialog buttons into
 * actions on each message. Each bind reads the message and its two neighbours from the cursor,
 * styles the row, and attaches listener objects built with this adapter and the message; the
 * public static dispatch methods forward into the private handlers. A long press opens a toolbar
 * action mode. While it is open, taps toggle membership in the shared selected set instead of
 * opening the message, and the mode's menu shares, copies or dismisses that set before finishing.
 * Failed or oversized pushes are settled through dialogs that retry, delete or open the upgrade
 * screen.
 */
package com.cyvirix.android.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.analytics.Analytics;

import base.BaseActivity;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.etc.CopyService;
import com.cyvirix.android.etc.SyncReceiver;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.fragments.ChannelResultForwarder;
import app.fragments.ChannelResultListener;
import app.fragments.ContactClickListener;
import app.fragments.ContactRowClickListener;
import app.fragments.ItemClickListener;
import app.fragments.ItemConfirmListener;
import app.fragments.ItemLongClickListener;
import app.fragments.RowClickListener;
import app.fragments.StreamResultForwarder;
import app.fragments.TargetConfirmListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.Account2;
import app.model.push.Push;

import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorRecyclerAdapter;
import app.util.ImageUtils;
import app.util.IntentFactory;
import app.util.ItemViewHolder;

/**
 * Positions index rows of the cursor passed to the constructor, and each row is a MessageRow view.
 */
public class MessageListAdapter extends CursorRecyclerAdapter<MessageRow> {
    /**
     * Messages picked in action mode. HashSet membership uses Push equals and hashCode, so a
     * rebind shows a row as selected only if the Push freshly read from the cursor equals the
     * stored one. The set is emptied when the action mode is destroyed.
     */
    private final Set<Push> selectedRows = new HashSet<Push>();

    /**
     * Non-null exactly while the selection action mode is open. handleItemClick checks it to turn
     * taps into selection toggles, and onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    /**
     * Used to start activities and services, to build dialogs, and for the toolbar that hosts the
     * action mode.
     */
    private final BaseActivity activity;

    MessageListAdapter(final BaseActivity activity, final Cursor messageCursor){
        super(messageCursor);
        this.activity = activity;
    }

    // Static entry points used by the listener classes.
    public static void dispatchItemClick(MessageListAdapter adapter, Push thisMessage, int position, View view){
        adapter.handleItemClick(thisMessage, position, view);
    }

    /**
     * The static resolution handlers need no adapter, so these dispatchers take only the message
     * and the dialog callback arguments.
     */
    public static void dispatchDeleteMessage(Push thisMessage, MaterialDialog dialog, DialogAction which){
        deleteMessage(thisMessage, dialog, which);
    }

    public static void dispatchShare(MessageListAdapter adapter, Push thisMessage, View view){
        adapter.shareMessage(thisMessage, view);
    }

    public static void dispatchDeleteRecord(Push thisMessage, MaterialDialog dialog, DialogAction which){
        deleteMessageRecord(thisMessage, dialog, which);
    }

    /**
     * This dispatcher needs the adapter only to reach its activity.
     */
    public static void dispatchProUpgrade(MessageListAdapter adapter, MaterialDialog dialog, DialogAction which){
        adapter.openProUpgrade(dialog, which);
    }

    public static void dispatchRetry(Push thisMessage, MaterialDialog dialog, DialogAction which){
        retryFailedPush(thisMessage, dialog, which);
    }

    public static void dispatchApproveDownload(MessageListAdapter adapter, Push thisMessage, MaterialDialog dialog, DialogAction which){
        adapter.approveDownload(thisMessage, dialog, which);
    }

    public static void dispatchFailedMessageClick(MessageListAdapter adapter, Push thisMessage, View view){
        adapter.handleFailedMessageClick(thisMessage, view);
    }

    public static void dispatchRequestDownload(MessageListAdapter adapter, Push thisMessage, View view){
        adapter.requestDownload(thisMessage, view);
    }

    public static boolean dispatchStartSelection(MessageListAdapter adapter, Push thisMessage, int position, View view){
        return adapter.startSelection(thisMessage, position, view);
    }

    /**
     * Reads the Push at position and then moves the cursor back to where it was, so reading
     * neighbours during a bind does not disturb the cursor the base adapter is walking.
     * moveToPosition returns false for -1 and for one past the last row, so those positions give
     * null. Any exception, including one from Push.fromCursor, is rethrown unchecked.
     */
    private Push getMessageAt(Cursor messageCursor, int position){
        try{
            final int oldPosition = messageCursor.getPosition();
            Push at = null;
            if(messageCursor.moveToPosition(position)){
                at = Push.fromCursor(messageCursor);
            }
            messageCursor.moveToPosition(oldPosition);
            return at;
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onBindCursor(ItemViewHolder<MessageRow> viewHolder, Cursor messageCursor, int position){
        final Push thisMessage = getMessageAt(messageCursor, position);
        final Push previousMessage = getMessageAt(messageCursor, position - 1);
        final Push nextMessage = getMessageAt(messageCursor, position + 1);
        viewHolder.view.bindMessage(position, nextMessage, thisMessage, previousMessage);
        // Holders are reused, so the tint is cleared explicitly on unselected rows; otherwise a
        // row could keep the tint from an earlier bind.
        if(selectedRows.contains(thisMessage)){
            viewHolder.view.bubbleRow.setBackgroundResource(R.color.midgreen20);
        }
        else {
            viewHolder.view.bubbleRow.setBackground(null);
        }
        // Rows whose status is 4 get a ContactClickListener; every other row gets the ordinary
        // item click listener with its position.
        if(thisMessage.status == 4){
            viewHolder.view.setOnClickListener(new ContactClickListener(this, thisMessage));
        }
        else
        {
            viewHolder.view.setOnClickListener(new ItemClickListener(this, thisMessage, position));
        }
        // A share listener is chosen in order. A non-note whose createShareIntent is non-null gets
        // a ContactRowClickListener. Failing that, a message with a file URL gets a
        // RowClickListener. Otherwise no share listener is set in this bind.
        if(thisMessage.type != Push.PushType.NOTE && thisMessage.createShareIntent() != null){
            viewHolder.view.setOnShareClickListner(new ContactRowClickListener(this, thisMessage));
        }
        else if(!TextUtils.isEmpty(thisMessage.fileUrl)){
            viewHolder.view.setOnShareClickListner(new RowClickListener(this, thisMessage));
        }
        viewHolder.view.setOnLongClickListener(new ItemLongClickListener(this, thisMessage, position));
    }

    /**
     * Logs an error action, then chooses the dialog. A local file that exists, is larger than the
     * upload limit, on a non-pro account, gets the too-large dialog offering upgrade or delete.
     * Every other case, including no filePath or a file that is gone, gets the retry or delete
     * dialog.
     */
    private void handleFailedMessageClick(final Push thisMessage, final View view){
        Analytics.newEvent("push_action")
            .put("type", "error")
            .send();
        if(!TextUtils.isEmpty(thisMessage.filePath)){
            final File attachedFile = new File(thisMessage.filePath);
            // Example: with a 25 MB limit, a 30 MB file on a non-pro account shows the too-large
            // dialog. The same file on a pro account, or a 10 MB file, falls through to the retry
            // dialog.
            if(attachedFile.exists() && (attachedFile.length() > AccountUtil.getMaxUploadSize()) && !AccountUtil.isPro()){
                showFileTooLargeDialog(thisMessage);
                return;
            }
        }
        showPushFailedDialog(thisMessage);
    }

    /**
     * In action mode a tap only toggles selection. Outside it, notes do nothing. Otherwise the
     * first target that is present wins, in this order: URL, cached file, image, then a remote
     * file, which asks for confirmation before downloading.
     */
    private void handleItemClick(final Push thisMessage, int position, final View ignored){
        if(actionMode != null){
            if(selectedRows.contains(thisMessage)){
                selectedRows.remove(thisMessage);
            }
            else
            {
                selectedRows.add(thisMessage);
            }
            // Invalidating makes onPrepareActionMode recount the title and menu, and
            // notifyItemChanged rebinds the row so its tint matches the new selection.
            actionMode.invalidate();
            notifyItemChanged(position);
            return;
        }
        if(thisMessage.type == Push.PushType.NOTE){
            return;
        }
        Analytics.newEvent("push_action")
            .put("type", "tapped")
            .send();
        if(!TextUtils.isEmpty(thisMessage.url)){
            // A failure to start the URL intent is reported and shown as a toast instead of
            // propagating out of the click.
            try {
                activity.startActivity(IntentFactory.createUrlIntent(thisMessage.url));
            }
            catch(Exception ex){
                CrashReporter.reportException(ex);
                Toast.makeText(activity, R.string.toast_error, Toast.LENGTH_LONG).show();
            }
        }
        else if(thisMessage.getCachedFile() != null){
            activity.startActivity(IntentFactory.createOpenFileIntent(thisMessage.getCachedFile(), thisMessage.fileType));
        }
        else if(!TextUtils.isEmpty(thisMessage.imageUrl)){
            final Intent imageViewIntent = new Intent(activity, ImageViewerActivity.class);
            imageViewIntent.putExtra(Intent.EXTRA_TEXT, ImageUtils.resizeImageUrl(thisMessage.imageUrl, 1440));
            activity.startActivity(imageViewIntent);
        }
        else if(!TextUtils.isEmpty(thisMessage.fileUrl)){
            confirmDownload(thisMessage);
        }
    }

    /**
     * Wraps the message's share intent in a chooser titled from the app's share label and starts
     * it from the activity.
     */
    private void shareMessage(final Push thisMessage, final View ignored){
        Analytics.newEvent("push_action")
            .put("type", "share")
            .put("from", "promoted_action")
            .send();
        final Intent shareIntent = Intent.createChooser(
            thisMessage.createShareIntent(),
            CyvirixApplication.instance.getString(R.string.label_share_with)
        );
        activity.startActivity(shareIntent);
    }

    private void requestDownload(final Push thisMessage, final View ignored){
        confirmDownload(thisMessage);
    }

    /**
     * Adds the long-pressed message. If no action mode is open, this starts one on the activity's
     * toolbar; otherwise it invalidates the open one so the count and menu update. Returning true
     * consumes the long press.
     */
    private boolean startSelection(final Push thisMessage, int position, final View ignored){
        selectedRows.add(thisMessage);
        if(actionMode == null){
            actionMode = activity.toolbar.startActionMode(new ActionModeCallback());
        }
        else {
            actionMode.invalidate();
        }
        notifyItemChanged(position);
        return true;
    }

    /**
     * Starts ApproveDownloadService with the push's content URI as the intent data.
     */
    private void approveDownload(final Push downloadPush, final MaterialDialog dialog, DialogAction which){
        final Intent approveDownloadIntent = new Intent(CyvirixApplication.instance, ApproveDownloadService.class);
        approveDownloadIntent.setData(downloadPush.getUri());
        activity.startService(approveDownloadIntent);
    }

    /**
     * Marks the stored push for resending by updating its row. It sets sync_state to 2 and sets
     * created and modified to the current time, then schedules a sync so the change is sent.
     */
    private static void retryFailedPush(final Push thisMessage, final MaterialDialog dialog, DialogAction which){
        Analytics.newEvent("push_failed_resolved")
            .put("method", "retry")
            .send();
        // Dividing by 1000.0 keeps the milliseconds as a fraction: 1234567 ms becomes 1234.567
        // seconds. Integer division would give 1234.
        final double now = System.currentTimeMillis() / 1000.0;
        final ContentValues values = new ContentValues();
        values.put("sync_state", 2);
        values.put("created", now);
        values.put("modified", now);
        ContentResolverHelper.updateRows(thisMessage.getUri(), values, null, null);
        SyncReceiver.scheduleSync();
    }

    /**
     * Deletes the push's row by its URI with no selection, after logging a delete resolution.
     */
    private static void deleteMessageRecord(final Push thisMessage, final MaterialDialog dialog, DialogAction which){
        Analytics.newEvent("push_failed_resolved")
            .put("method", "delete")
            .send();
        ContentResolverHelper.deleteRows(thisMessage.getUri(), null, null);
    }

    /**
     * Opens the upgrade screen through an implicit action intent with the new-task flag, then logs
     * that the upgrade came from the file size limit.
     */
    private void openProUpgrade(final MaterialDialog dialog, DialogAction which){
        final Intent proActivityIntent = new Intent("com.cyvirix.android.VIEW_PRO");
        proActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(proActivityIntent);
        Analytics.newEvent("go_upgrade")
            .put("source", "file_size_limit")
            .send();
    }

    /**
     * Logs a delete resolution and removes the push's row by URI.
     */
    private static void deleteMessage(Push thisMessage, MaterialDialog dialog, DialogAction which){
        Analytics.newEvent("push_failed_resolved")
            .put("method", "delete")
            .send();
        ContentResolverHelper.deleteRows(thisMessage.getUri(), null, null);
    }

    /**
     * Only the positive button has a listener, which gets this adapter and the message; Cancel
     * just closes the dialog.
     */
    private void confirmDownload(final Push thisMessage){
        new MaterialDialog.Builder(activity)
            .content(R.string.label_download_confirmation_prompt)
            .contentColorRes(R.color.text_primary)
            .positiveText(R.string.label_download)
            .negativeText(R.string.label_cancel)
            .onPositive(new ItemConfirmListener(this, thisMessage))
            .show();
    }

    /**
     * Retry is wired to a TargetConfirmListener and delete to a StreamResultForwarder, each built
     * with the message.
     */
    private void showPushFailedDialog(Push thisMessage){
        new MaterialDialog
            .Builder(activity)
            .contentColorRes(R.color.text_primary)
            .content(R.string.label_push_failed)
            .positiveText(R.string.label_retry)
            .negativeText(R.string.label_delete)
            .onPositive(new TargetConfirmListener(thisMessage))
            .onNegative(new StreamResultForwarder(thisMessage))
            .show();
    }

    /**
     * Learn more gets a listener holding this adapter, which it needs to reach the activity for
     * the upgrade screen. Delete gets a listener holding only the message.
     */
    private void showFileTooLargeDialog(Push thisMessage){
        new MaterialDialog
            .Builder(activity)
            .contentColorRes(R.color.text_primary)
            .content(R.string.desc_file_too_large)
            .positiveText(R.string.label_learn_more)
            .negativeText(R.string.label_delete)
            .onPositive(new ChannelResultForwarder(this))
            .onNegative(new ChannelResultListener(thisMessage))
            .show();
    }

    @Override
    public ItemViewHolder<MessageRow> onCreateViewHolder(ViewGroup parent, int viewType){
        final MessageRow row = (MessageRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_message_row, parent, false);
        if(viewType == 1){
            row.alignRight();
        }
        else {
            row.setBubbleBackgrounds(R.drawable.bubble_left, R.drawable.bubble_left_sharp);
        }
        return new ItemViewHolder<MessageRow>(row);
    }

    @Override
    public int getItemViewType(final int position){
        final Push currentMessage = getMessageAt(getCursor(), position);
        final boolean sentByMe = currentMessage.getSender().equals(Account2.INSTANCE.getIden());
        final boolean sentFromThisDevice = currentMessage.sourceDeviceIden.equals(AccountUtil.getDeviceIden());
        // 1 renders the message as an outgoing bubble, 0 as an incoming one.
        return ((sentByMe && (currentMessage.direction != Push.Direction.SELF)) || sentFromThisDevice) ? 1 : 0;
    }

    /**
     * Share and copy are hidden once more than one row is selected. With zero or one selected they
     * show. Delete is never touched here.
     */
    private void updateActionMenu(final Menu menu){
        if(selectedRows.size() > 1){
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_copy).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.menu_share).setVisible(true);
            menu.findItem(R.id.menu_copy).setVisible(true);
        }
    }

    /**
     * Callbacks for the toolbar action mode opened in startSelection. Finishing the mode calls
     * onDestroyActionMode, which is where the selection is dropped.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item){
            if(item.getItemId() == R.id.menu_share)
            {
                Analytics.newEvent("push_action")
                    .put("type", "share")
                    .put("from", "action_mode")
                    .send();
                // A chooser is started for each selected message that has a share intent. The menu
                // hides share when more than one row is selected, so this normally runs once.
                for(final Push rowItem : selectedRows){
                    if(rowItem.createShareIntent() != null){
                        final Intent shareIntent = Intent.createChooser(
                            rowItem.createShareIntent(),
                            CyvirixApplication.instance.getString(R.string.label_share_with)
                        );
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(shareIntent);
                    }
                }
            }
            else if(item.getItemId() == R.id.menu_copy){
                Analytics.newEvent("push_action")
                    .put("type", "copy")
                    .put("from", "action_mode")
                    .send();
                // Copies the display text of each selected message. Copy is hidden when more than
                // one row is selected.
                for(final Push rowItem : selectedRows){
                    CopyService.copy(rowItem.getDisplayText());
                }
            }
            else if(item.getItemId() == R.id.menu_delete)
            {
                Analytics.newEvent("push_action")
                    .put("type", "delete")
                    .put("from", "action_mode")
                    .send();
                // Each selected message is dismissed, then one sync is scheduled for all of them.
                for(final Push rowItem : selectedRows)
                {
                    rowItem.dismiss();
                }
                SyncReceiver.scheduleSync();
            }
            // The mode finishes after any item, including one no branch matched, and the true
            // return marks the click as handled.
            if(actionMode != null){
                actionMode.finish();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu){
            // Inflates the stream action menu and tints the share, delete and copy icons with the
            // primary text colour. Each icon is wrapped first so the tint applies to the wrapped
            // drawable.
            mode.getMenuInflater().inflate(R.menu.actionmode_stream, menu);
            final Drawable shareIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.menu_share).getIcon());
            androidx.core.graphics.drawable.DrawableCompat.setTint(shareIcon, androidx.core.content.ContextCompat.getColor(activity, R.color.text_primary));
            menu.findItem(R.id.menu_share).setIcon(shareIcon);
            final Drawable deleteIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.menu_delete).getIcon());
            androidx.core.graphics.drawable.DrawableCompat.setTint(deleteIcon, androidx.core.content.ContextCompat.getColor(activity, R.color.text_primary));
            menu.findItem(R.id.menu_delete).setIcon(deleteIcon);
            final Drawable copyIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.menu_copy).getIcon());
            androidx.core.graphics.drawable.DrawableCompat.setTint(copyIcon, androidx.core.content.ContextCompat.getColor(activity, R.color.text_primary));
            menu.findItem(R.id.menu_copy).setIcon(copyIcon);
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode){
            // Rebinding every row removes all selection tints at once, because selectedRows is now
            // empty.
            selectedRows.clear();
            actionMode = null;
            notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu){
            // The title uses the plural label formatted with the count; for example, 3 selected
            // picks the plural form for 3 and inserts 3.
            final int selectedCount = selectedRows.size();
            mode.setTitle(activity.getResources().getQuantityString(R.plurals.label_items_selected, selectedCount, selectedCount));
            updateActionMenu(menu);
            return true;
        }
    }
}
