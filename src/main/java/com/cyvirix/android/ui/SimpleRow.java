/*
 * Provides one reusable list row that binds a device, a file entry, a contact's latest push or a
 * text conversation into the same thumbnail, label, description and timestamp views. Each bind
 * method first calls resetViews because a recycled row may still carry the hidden views or bold
 * text left by an earlier bind.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.push.Conversation;
import app.model.push.Device;
import app.model.push.FileEntry;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.model.push.ThreadMessage;
import app.util.AndroidUtils;
import app.util.RelativeTimeFormatter;
import app.util.StringUtils;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.Notifier;

public class SimpleRow extends FrameLayout {
    protected ImageView thumbnail;
    private final TextView label;
    private final TextView description;
    private final TextView timestamp;

    public SimpleRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_simple_row, this);

        thumbnail = findViewById(R.id.thumbnail);
        label = findViewById(R.id.label);
        description = findViewById(R.id.description);
        timestamp = findViewById(R.id.timestamp);
    }

    /**
     * Undoes every change a bind method can make, so the row always starts visible and in the
     * regular typeface.
     */
    private void resetViews() {
        timestamp.setVisibility(VISIBLE);
        description.setVisibility(VISIBLE);
        description.setTypeface(Typeface.DEFAULT);
    }

    public void bindDevice(Device device, boolean connected) {
        resetViews();
        device.loadImage(thumbnail);
        label.setText(device.getName());
        // Connection state is shown only when remote files are enabled; any other state shows
        // "disabled" whatever the value of connected.
        description.setText(device.remoteFiles == Device.RemoteFilesState.ENABLED ? (connected ?
            R.string.label_connected :
            R.string.label_not_connected) : R.string.label_disabled);
        timestamp.setVisibility(GONE);
    }

    public void bindPush(FileEntry entry) {
        resetViews();
        entry.showThumbnail(thumbnail);
        label.setText(entry.name);

        // Directories show only their name and thumbnail, with both the size and the time hidden.
        if (entry.isDirectory) {
            timestamp.setVisibility(GONE);
            description.setVisibility(GONE);
        } else {
            // modified is scaled by 1000 to milliseconds, so 2.5 becomes 2500 ms before it is cast
            // to long.
            timestamp.setText(RelativeTimeFormatter.formatRelativeTime((long)(entry.modified *
                1000.0), false, true));
            description.setText(entry.getFormattedSize());
        }
    }

    public void bindContact(PushTarget target) {
        resetViews();
        target.loadImage(thumbnail);
        label.setText(target.getName());

        Push push = target.getLatestPush();

        if (push != null) {
            // Shows the first non-empty of title, body, url and file name, so a push that only
            // carries a file shows its file name.
            description.setText(StringUtils.firstNonEmpty(push.title, push.body, push.url,
                push.fileName));
            timestamp.setText(RelativeTimeFormatter.formatRelativeTime(push.createdMillis, false,
                true));

            // Bold marks a push that Notifier has a notification for; resetViews restores the
            // normal typeface on the next bind.
            if (Notifier.NotificationStore.isNotified(push)) {
                description.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            description.setVisibility(GONE);
            timestamp.setVisibility(GONE);
        }
    }

    public void bindEntry(Conversation conversation) {
        resetViews();
        conversation.showAvatar(thumbnail);
        label.setText(conversation.getRecipientNames());

        ThreadMessage latestMessage = conversation.latest;

        if (latestMessage != null) {
            description.setText(latestMessage.body);
            // The 1000L literal makes the product a long, so the seconds value becomes
            // milliseconds without int overflow.
            timestamp.setText(RelativeTimeFormatter.formatRelativeTime(conversation.latest.timestamp * 1000L,
                false, true));
        } else {
            description.setVisibility(GONE);
            timestamp.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super is never called, so on phone layouts selection has no visible effect at all.
        if (!AndroidUtils.isTabletLayout()) {
            // Selection state should only be enabled for the tablet layout.
            return;
        }

        if (selected) {
            setBackgroundResource(R.color.gray1);
        } else {
            // Resource 0 removes the background altogether.
            setBackgroundResource(0);
        }
    }
}
