/*
 * List row showing a stream's name, thumbnail, latest push preview and short timestamp. The
 * constructor inflates and binds the layout, and the view registers with the EventBus only while
 * attached to a window. setStream may hide the description and timestamp and switch the text to
 * bold, but it never undoes either. recycle restores visibility and regular typefaces, so a reused
 * row needs recycle before its next setStream.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.devspark.robototextview.util.RobotoTextViewUtils;
import com.devspark.robototextview.util.RobotoTypefaceManager;
import com.devspark.robototextview.widget.RobotoTextView;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.notifications.BaseNotifier;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.collections.OptionalHashMap;
import com.cyvirix.substruct.ui.RecyclableView;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.TimestampFormatter;

public class StreamView extends FrameLayout implements RecyclableView {
    View root;
    ImageView thumbnail;
    RobotoTextView label;
    RobotoTextView description;
    RobotoTextView timestamp;

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stream layout
        inflate(context, 2130903197, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with the unregister in onDetachedFromWindow, so the bus holds the
        // view only while it is attached.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.unregisterIfRegistered(this);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Click listeners go to the inner root instead of this FrameLayout, so the outer view
        // itself never gets one.
        root.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(final View.OnLongClickListener onLongClickListener) {
        root.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void setSelected(boolean selected) {
        // super is not called, so isSelected() never changes. On phones this method has no effect
        // at all.
        if (DeviceUtils.isTablet()) {
            if (selected) {
                // Selection background color
                setBackgroundResource(2131558483);
            } else {
                setBackgroundResource(0);
            }
        }
    }

    public void setStream(Stream stream) {
        label.setText(stream.getName());

        // Load the thumbnail
        ThumbnailUtils.loadStreamThumbnail(stream, thumbnail);

        // Load the latest push
        Push push = stream.getLatestPush();
        // Example: a row first used for a stream with no push hides both fields. If it is reused
        // for a stream with a push without recycle, the fields stay hidden even though their text
        // is set.
        if (push != null) {
            // Make pushes with visible notifications bold
            if (BaseNotifier.Visible.isVisible(push)) {
                applyBoldTypeface(label);
                applyBoldTypeface(description);
                applyBoldTypeface(timestamp);
            }

            // Show the preview text, or hide the view if nothing is there
            if (!Strings.isEmpty(push.getPreviewText())) {
                description.setText(push.getPreviewText());
            } else {
                // The text is not cleared here, so the previous preview stays in the hidden view.
                description.setVisibility(GONE);
            }

            // Show the short form of the timestamp
            OptionalHashMap<String, Boolean> options = new OptionalHashMap<>();
            options.put("use_relative_time", false);
            options.put("use_short_form", true);
            timestamp.setText(TimestampFormatter.formatTimestampWithOptions(push.createdMillis, options));
        } else {
            // Hide the fields and reset the text
            description.setVisibility(GONE);
            timestamp.setVisibility(GONE);
            description.setText("");
            timestamp.setText("");
        }
    }

    private void applyBoldTypeface(RobotoTextView view) {
        // The typeface is chosen by an index passed to RobotoTypefaceManager; the bold and regular
        // helpers differ only in that index.
        RobotoTextViewUtils.setTypeface(view,
                RobotoTypefaceManager.obtainTypeface(getContext(), 6));
    }

    private void applyRegularTypeface(RobotoTextView view) {
        RobotoTextViewUtils.setTypeface(view,
                RobotoTypefaceManager.obtainTypeface(getContext(), 4));
    }

    @Override
    public final void recycle() {
        // Resets only visibility and typeface; text and thumbnail are overwritten by the next
        // setStream.
        description.setVisibility(VISIBLE);
        timestamp.setVisibility(VISIBLE);

        applyRegularTypeface(label);
        applyRegularTypeface(description);
        applyRegularTypeface(timestamp);
    }
}
