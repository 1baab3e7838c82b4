/*
 * Shows one SMS thread's messages in a RecyclerView, holding its own copy of the list given to
 * setMessages. Incoming messages get view type 0 and a left bubble, and all others get type 1 and
 * right alignment. A row whose message failed opens a Retry/Delete dialog that edits
 * RemoteTextingService.failedMessages.
 */
package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.R;
import com.cyvirix.android.sms.RemoteTextingService;

import app.model.push.ThreadMessage;
import app.util.Events;
import app.util.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<ItemViewHolder<MessageRow>> {

    /**
     * Only setMessages changes this list, so later edits to a caller's list never reach the rows.
     */
    private final List<ThreadMessage> messages = new ArrayList<>();
    private final ThreadFragment threadFragment;

    MessageAdapter(ThreadFragment threadFragment) {
        this.threadFragment = threadFragment;
    }

    /**
     * Takes the entry out of the failed set, then resends the same body and guid through the
     * owning fragment's device and conversation, which ThreadFragment.onCreate fills in.
     */
    private void resendMessage(ThreadMessage failedMessage, MaterialDialog dialog, DialogAction which) {
        RemoteTextingService.failedMessages.remove(failedMessage);
        RemoteTextingService.sendMessage(threadFragment.stream, threadFragment.pushMessage, failedMessage.body, failedMessage.guid);
    }

    /**
     * Removes and posts while holding the service class lock, and the change event makes
     * ThreadFragment reload the list.
     */
    private static void removeFailedMessage(ThreadMessage failedMessage, MaterialDialog dialog, DialogAction which) {
        synchronized(RemoteTextingService.class) {
            RemoteTextingService.failedMessages.remove(failedMessage);
            Events.post(new RemoteTextingService.MessagesChangedEvent());
        }
    }

    private void showFailedMessageDialog(ThreadMessage failedMessage, View view) {
        (new MaterialDialog.Builder(threadFragment.requireActivity())).contentColorRes(R.color.text_primary).content(R.string.label_push_failed).positiveText(R.string.label_retry)
                .negativeText(R.string.label_delete).onPositive((dialog, which) -> resendMessage(failedMessage, dialog, which))
                .onNegative((dialog, which) -> removeFailedMessage(failedMessage, dialog, which)).build().show();
    }

    public ThreadMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<MessageRow> viewHolder, int position) {
        // Neighbours for bindPush: position 0 has no previous and the last position has no next.
        // With 3 items, position 2 gets next null and item 1 as previous.
        ThreadMessage nextMessage = position == getItemCount()-1 ? null : getMessage(position+1);
        ThreadMessage message = getMessage(position);
        ThreadMessage previousMessage = position == 0 ? null : getMessage(position-1);
        viewHolder.view.bindPush(position, threadFragment.pushMessage, nextMessage, message, previousMessage);
        if (message.status == ThreadMessage.MessageStatus.FAILED) {
            // The listener is set or cleared on every bind because holders are recycled; without
            // the null branch a reused row would keep an old retry dialog.
            viewHolder.view.setOnClickListener(view -> showFailedMessageDialog(message, view));
        } else {
            viewHolder.view.setOnClickListener(null);
        }
    }

    @Override
    public ItemViewHolder<MessageRow> onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageRow view = (MessageRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_message_row, parent, false);
        // Type 1 is any message that is not incoming, as decided in getItemViewType.
        if (viewType == 1) {
            view.alignRight();
        } else {
            view.setBubbleBackgrounds(R.drawable.bubble_left_sms, R.drawable.bubble_left_sharp_sms);
        }
        return new ItemViewHolder<>(view);
    }

    void setMessages(List<ThreadMessage> messages) {
        this.messages.clear();
        // Null leaves the list empty.
        if (messages != null) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
    @Override
    public int getItemViewType(int position) {
        return getMessage(position).direction == ThreadMessage.MessageDirection.INCOMING ? 0 : 1;
    }
}
