/*
 * A chat row view that shows either a Push (bindMessage) or a ThreadMessage from a Conversation
 * (bindPush) as a bubble. Around the bubble it can show a sender thumbnail, a timestamp header,
 * file or image content, a share or download button and a footnote. Every bind starts with
 * resetBubble, so a reused row drops what the last message showed. Neighbouring messages decide
 * the grouping: the same sender within 15 minutes gets small margins, and the thumbnail appears
 * only on the last message of such a run. Background resource ids must be set through
 * setBubbleBackgrounds or alignRight before binding, because resetBubble applies them. Clicks on
 * the row, body and thumbnail all end up as clicks on the bubble.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import app.fragments.MessageRowClickDelegate;
import app.fragments.MessageRowBubbleClickDelegate;
import app.fragments.MessageRowClickListener;
import app.fragments.MessageRowLongClickDelegate;

import app.model.push.Account2;
import app.model.push.Conversation;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.model.push.ThreadMessage;

import app.sync.SyncCache;
import app.util.ImageUtils;
import app.util.PlaceholderDrawable;
import app.util.RelativeTimeFormatter;

public class MessageRow extends FrameLayout {
    private final ViewGroup messageRoot;
    private final TextView timestamp;
    /**
     * Package-private, unlike the other views, so classes in this package can reach the row
     * holding the bubble.
     */
    final RelativeLayout bubbleRow;
    private final View bubbleBackground;
    private final LinearLayout bubble;
    private final ImageView thumbnail;
    private final TextView title;
    private final TextView body;
    private final TextView url;
    private final TextView fileName;
    private final ImageView fileIcon;
    private final ImageView preview;
    private final ImageView share;
    private final TextView footnote;

    /**
     * Drawable ids for the plain bubble and the sharp-cornered bubble. resetBubble applies the
     * plain one and the thumbnail setters apply the sharp one. Both stay 0 until
     * setBubbleBackgrounds or alignRight assigns them.
     */
    private int bubbleBackgroundRes;
    private int bubbleSharpBackgroundRes;

    /**
     * A single placeholder reused across binds; bindMessage resizes it to the image's size so the
     * preview keeps its space while Picasso loads.
     */
    private final PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable();

    /**
     * Gap between bubbles of one run; largeMargin doubles it for breaks between runs, so a 4px
     * dimen gives 4px and 8px.
     */
    private final int smallMargin;
    private final int largeMargin;

    public MessageRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With this row passed as the root, the layout is attached to this FrameLayout, and the
        // returned view is the row itself.
        View contentView = inflate(context, R.layout.view_message_row, this);
        messageRoot = (ViewGroup) contentView.findViewById(R.id.message_root);
        timestamp = (TextView) contentView.findViewById(R.id.timestamp);
        bubbleRow = (RelativeLayout) contentView.findViewById(R.id.bubble_row);
        bubbleBackground = contentView.findViewById(R.id.bubble_background);
        bubble = (LinearLayout) contentView.findViewById(R.id.bubble);
        thumbnail = (ImageView) contentView.findViewById(R.id.thumbnail);
        title = (TextView) contentView.findViewById(R.id.title);
        body = (TextView) contentView.findViewById(R.id.body);
        url = (TextView) contentView.findViewById(R.id.url);
        fileName = (TextView) contentView.findViewById(R.id.file_name);
        fileIcon = (ImageView) contentView.findViewById(R.id.file_icon);
        preview = (ImageView) contentView.findViewById(R.id.preview);
        share = (ImageView) contentView.findViewById(R.id.share);
        footnote = (TextView) contentView.findViewById(R.id.footnote);

        // Forward clicks on the body text to the bubble.
        body.setOnClickListener(new MessageRowClickDelegate(this));
        // Long presses on the body text are also routed onward, so selectable text doesn't swallow
        // the bubble's long-click behaviour.
        body.setOnLongClickListener(new MessageRowLongClickDelegate(this));

        url.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        Resources resources = context.getResources();
        smallMargin = resources.getDimensionPixelSize(R.dimen.bubble_topbottom_margin);
        // The larger margin is derived rather than read from resources, so changing the dimen
        // scales both margins.
        largeMargin = smallMargin * 2;
    }

    /**
     * Static entry points let other classes reach the private handlers below; each one only
     * forwards to the given row.
     */
    public static void handleBubbleClick(MessageRow row, View view) {
        row.onBubbleClick(view);
    }

    public static void handleThumbnailClick(MessageRow row, View view) {
        row.onThumbnailClick(view);
    }

    public static void handleBodyClick(MessageRow row, View view) {
        row.onBodyClick(view);
    }

    public static boolean handleBodyLongClick(MessageRow row, View view) {
        return row.onBodyLongClick(view);
    }

    /**
     * Re-fires the event as a bubble click, so whichever listener setOnClickListener placed on the
     * bubble runs.
     */
    private void onBubbleClick(View view) {
        bubble.performClick();
    }

    private void onThumbnailClick(View view) {
        bubble.performClick();
    }

    /**
     * TextView reports -1 for both ends when nothing is selected; while text is selected the tap
     * is dropped instead of opening the bubble.
     */
    private void onBodyClick(View view) {
        // Pass the click on to the bubble if nothing is selected.
        if (body.getSelectionStart() == -1 && body.getSelectionEnd() == -1) {
            bubble.performClick();
        }
    }

    /**
     * Returning true marks the long click as consumed, so the body's own long-press handling stops
     * here.
     */
    private boolean onBodyLongClick(View view) {
        // Forward long clicks to the bubble.
        bubble.performLongClick();
        return true;
    }

    /**
     * Puts every optional part back to its hidden default before a bind. The thumbnail becomes
     * INVISIBLE, not GONE, so it keeps its space and bubbles line up whether or not an avatar
     * shows. Title, body and url are not reset here because both binds set them through
     * setTextOrHide.
     */
    private void resetBubble() {
        timestamp.setVisibility(GONE);
        footnote.setVisibility(GONE);

        thumbnail.setVisibility(INVISIBLE);
        thumbnail.setOnClickListener(null);
        thumbnail.setColorFilter(null);

        bubbleBackground.setBackgroundResource(bubbleBackgroundRes);

        fileName.setVisibility(GONE);
        fileIcon.setVisibility(GONE);
        preview.setVisibility(GONE);
        preview.setImageDrawable(null);
        share.setVisibility(GONE);
    }

    /**
     * Null or empty text hides the view with GONE and leaves its old text in place; any other text
     * shows it.
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(GONE);
        }
    }

    /**
     * A thumbnail sits next to the bubble, so the bubble switches to its sharp background.
     * Outgoing messages load the account image. Incoming ones load the recipient at
     * recipientIndex, and when the index is past the end the thumbnail stays visible with no
     * image.
     */
    private void setAttachmentThumbnail(Conversation conversation, ThreadMessage message) {
        bubbleBackground.setBackgroundResource(bubbleSharpBackgroundRes);
        thumbnail.setVisibility(VISIBLE);

        if (message.direction == ThreadMessage.MessageDirection.OUTGOING) {
            Account2.INSTANCE.loadImage(thumbnail);
        } else if (message.recipientIndex < conversation.recipients.size()) {
            conversation.recipients.get(message.recipientIndex).loadImage(thumbnail);
        }
    }

    /**
     * Walks the view tree depth-first, giving every TextView at any depth the primary text and
     * link color.
     */
    private void tintTextViews(ViewGroup bubble) {
        int textColor = bubble.getResources().getColor(R.color.text_primary);
        for (int i = 0; i < bubble.getChildCount(); i++) {
            View child = bubble.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
                ((TextView) child).setLinkTextColor(textColor);
            } else if (child instanceof ViewGroup) {
                tintTextViews((ViewGroup) child);
            }
        }
    }

    /**
     * The sender is looked up among loaded syncables. With no match, only a SELF push falls back
     * to the account image; any other push leaves the thumbnail empty.
     */
    private void setThumbnail(Push push) {
        bubbleBackground.setBackgroundResource(bubbleSharpBackgroundRes);
        thumbnail.setVisibility(VISIBLE);

        PushTarget target = SyncCache.findLoadedSyncable(push.getSender());

        if (target == null && push.direction == Push.Direction.SELF) {
            Account2.INSTANCE.loadImage(thumbnail);
        } else if (target != null) {
            target.loadImage(thumbnail);
        }
    }

    /**
     * Binds a Push using its neighbours in the list, either of which may be null. index 0 is the
     * only row that gets a footnote.
     */
    public void bindMessage(int index, @Nullable Push previous, Push message, @Nullable Push next) {
        resetBubble();

        // Push times are in milliseconds, so the grouping threshold is 900,000 ms.
        long fifteenMinutesInMillis = TimeUnit.MINUTES.toMillis(15);

        // A header is shown only when the gap from the previous message is more than 15 minutes,
        // for example 10:00 then 10:20. A row with no previous message never gets one.
        if (previous != null && message.createdMillis - previous.createdMillis > fifteenMinutesInMillis) {
            timestamp.setVisibility(VISIBLE);
            timestamp.setText(RelativeTimeFormatter.formatRelativeTime(message.createdMillis, false, false));
        }

        // Top and bottom margins are set from each side's neighbour. For example, the same sender
        // 5 minutes apart gets smallMargin, while another sender or a 20-minute gap gets
        // largeMargin.
        MarginLayoutParams layoutParams = (MarginLayoutParams) messageRoot.getLayoutParams();
        if (previous != null) {
            boolean sameSender = previous.getSender().equals(message.getSender());
            boolean bigTimeDiff = message.createdMillis - previous.createdMillis > fifteenMinutesInMillis;
            if (sameSender && !bigTimeDiff) {
                layoutParams.topMargin = smallMargin;
            } else {
                layoutParams.topMargin = largeMargin;
            }
        }
        if (next != null) {
            boolean sameSender = next.getSender().equals(message.getSender());
            boolean bigTimeDiff = next.createdMillis - message.createdMillis > fifteenMinutesInMillis;
            if (sameSender && !bigTimeDiff) {
                layoutParams.bottomMargin = smallMargin;
            } else {
                layoutParams.bottomMargin = largeMargin;
            }
        }

        // Status 4 marks a push that failed to send.
        if (message.status == 4) {
            thumbnail.setVisibility(VISIBLE);
            thumbnail.setImageResource(R.drawable.ic_error);
            thumbnail.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
                    R.color.red), PorterDuff.Mode.SRC_ATOP));
            thumbnail.setOnClickListener(new MessageRowBubbleClickDelegate(this));
        } else if (next == null) {
            setThumbnail(message);
        } else {
            boolean sameSender = next.getSender().equals(message.getSender());
            boolean bigTimeDiff = next.createdMillis - message.createdMillis > fifteenMinutesInMillis;
            if (!sameSender || bigTimeDiff) {
                setThumbnail(message);
            }
        }

        setTextOrHide(title, message.title);
        setTextOrHide(body, message.body);
        setTextOrHide(url, message.url);

        // A file with an image URL gets a preview. Any other file gets its name and an icon picked
        // from its MIME type.
        if (message.type == Push.PushType.FILE) {
            if (!TextUtils.isEmpty(message.imageUrl)) {
                preview.setVisibility(VISIBLE);

                // The placeholder is used only when both sizes are positive; otherwise the preview
                // stays empty, as resetBubble left it, until the load finishes.
                if (message.imageWidth > 0 && message.imageHeight > 0) {
                    placeholderDrawable.setSize(message.imageWidth, message.imageHeight);
                    preview.setImageDrawable(placeholderDrawable);
                }

                // fit() scales the download to the preview's measured bounds instead of its full
                // size.
                Picasso.get()
                        .load(ImageUtils.getImagePreviewUrl(message.imageUrl))
                        .fit()
                        .into(preview);
            } else {
                setTextOrHide(fileName, message.fileName);
                fileIcon.setVisibility(VISIBLE);
                // Substring match on the type string, so "audio/mpeg" gets the music icon and
                // "video/mp4" the video icon.
                if (message.fileType.contains("audio")) {
                    fileIcon.setImageResource(R.drawable.ic_music);
                } else if (message.fileType.contains("video")) {
                    fileIcon.setImageResource(R.drawable.ic_video);
                } else {
                    fileIcon.setImageResource(R.drawable.ic_insert_file);
                }
            }
        }

        // Any non-note type that yields a share intent gets a share button. Failing that, a
        // non-empty fileUrl gets a download button, and this can also apply to notes.
        if (message.type != Push.PushType.NOTE && message.createShareIntent() != null) {
            share.setVisibility(VISIBLE);
            share.setImageResource(R.drawable.ic_action_share);
        } else if (!TextUtils.isEmpty(message.fileUrl)) {
            share.setVisibility(VISIBLE);
            share.setImageResource(R.drawable.ic_action_download);
        }

        // Only the row at index 0 shows a footnote, giving either the sending label or the full
        // relative time.
        if (index == 0) {
            footnote.setVisibility(VISIBLE);

            // Status 2 marks a push that is still being sent.
            if (message.status == 2) {
                footnote.setText(getContext().getString(R.string.label_sending));
            } else {
                footnote.setText(RelativeTimeFormatter.formatRelativeTime(message.createdMillis, true, true));
            }
        }
    }

    /**
     * Does the same job as bindMessage for a ThreadMessage. Here the sender is identified by
     * direction plus recipientIndex, and timestamps are in seconds.
     */
    public void bindPush(int index, Conversation conversation, @Nullable ThreadMessage previousMessage, ThreadMessage message, @Nullable ThreadMessage nextMessage) {
        resetBubble();

        // ThreadMessage timestamps are in seconds, so the threshold is 900 and times are
        // multiplied by 1000 before formatting.
        long fifteenMinutesInSeconds = TimeUnit.MINUTES.toSeconds(15);

        if (previousMessage != null && message.timestamp - previousMessage.timestamp > fifteenMinutesInSeconds) {
            timestamp.setVisibility(VISIBLE);
            timestamp.setText(RelativeTimeFormatter.formatRelativeTime(message.timestamp * 1000L, false, false));
        }

        MarginLayoutParams layoutParams = (MarginLayoutParams) messageRoot.getLayoutParams();
        if (previousMessage != null) {
            // The same sender means the same direction and the same recipientIndex. For example,
            // two outgoing messages 300 s apart get smallMargin, and a 1000 s gap gets
            // largeMargin.
            boolean sameSender = previousMessage.direction == message.direction && previousMessage.recipientIndex == message.recipientIndex;
            boolean bigTimeDiff = message.timestamp - previousMessage.timestamp > fifteenMinutesInSeconds;
            if (sameSender && !bigTimeDiff) {
                layoutParams.topMargin = smallMargin;
            } else {
                layoutParams.topMargin = largeMargin;
            }
        }
        if (nextMessage != null) {
            boolean sameSender = nextMessage.direction == message.direction && nextMessage.recipientIndex == message.recipientIndex;
            boolean bigTimeDiff = nextMessage.timestamp - message.timestamp > fifteenMinutesInSeconds;
            if (sameSender && !bigTimeDiff) {
                layoutParams.bottomMargin = smallMargin;
            } else {
                layoutParams.bottomMargin = largeMargin;
            }
        }

        // A failed message shows the red error icon, and a tap on it goes to a
        // MessageRowClickListener for this row.
        if (message.status == ThreadMessage.MessageStatus.FAILED) {
            thumbnail.setVisibility(VISIBLE);
            thumbnail.setImageResource(R.drawable.ic_error);
            thumbnail.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
                    R.color.red), PorterDuff.Mode.SRC_ATOP));
            thumbnail.setOnClickListener(new MessageRowClickListener(this));
        } else if (nextMessage == null) {
            setAttachmentThumbnail(conversation, message);
        } else {
            boolean sameSender = nextMessage.direction == message.direction && nextMessage.recipientIndex == message.recipientIndex;
            boolean bigTimeDiff = nextMessage.timestamp - message.timestamp > fifteenMinutesInSeconds;
            if (!sameSender || bigTimeDiff) {
                setAttachmentThumbnail(conversation, message);
            }
        }

        // Thread messages have no title or URL, so both are always hidden.
        setTextOrHide(title, null);
        setTextOrHide(body, message.body);
        setTextOrHide(url, null);

        // Only the first image is previewed; no placeholder is set, so the preview stays empty
        // until Picasso delivers.
        if (message.imageUrls.size() > 0) {
            preview.setVisibility(VISIBLE);

            Picasso.get()
                    .load(ImageUtils.getImagePreviewUrl(message.imageUrls.get(0)))
                    .fit()
                    .into(preview);
        }

        if (index == 0) {
            footnote.setVisibility(VISIBLE);

            // A QUEUED message shows the sending label instead of a time.
            if (message.status == ThreadMessage.MessageStatus.QUEUED) {
                footnote.setText(getContext().getString(R.string.label_sending));
            } else {
                footnote.setText(RelativeTimeFormatter.formatRelativeTime(message.timestamp * 1000L, true, true));
            }
        }
    }

    /**
     * Must be called before any bind, since resetBubble applies bubbleBackgroundRes on every bind.
     */
    void setBubbleBackgrounds(int background, int sharpBackground) {
        bubbleBackgroundRes = background;
        bubbleSharpBackgroundRes = sharpBackground;
    }

    /**
     * Mirrors the row so the thumbnail, bubble and share button sit on the right. Paddings and
     * share margins are swapped, so a second call would swap them back.
     */
    void alignRight() {
        // HACK: Change nested layouts so it appears on the right.
        RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
        // The thumbnail is pinned to the parent's right edge.
        thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) bubbleBackground.getLayoutParams();
        // An anchor of 0 clears the layout's RIGHT_OF rule: the bubble lies left of the thumbnail.
        backgroundParams.addRule(RelativeLayout.RIGHT_OF, 0);
        backgroundParams.addRule(RelativeLayout.LEFT_OF, thumbnail.getId());

        // Swaps the left and right padding so the bubble's inner spacing mirrors along with it.
        bubbleBackground.setPadding(bubbleBackground.getPaddingRight(),
                bubbleBackground.getPaddingTop(), bubbleBackground.getPaddingLeft(),
                bubbleBackground.getPaddingBottom());

        // Replaces any ids set by setBubbleBackgrounds; a later setBubbleBackgrounds call would
        // replace these in turn.
        bubbleBackgroundRes = R.drawable.bubble_right;
        bubbleSharpBackgroundRes = R.drawable.bubble_right_sharp;

        // Every text view inside the bubble gets the primary text color.
        tintTextViews(bubble);

        // The body's link color and the file icon's tint use the same primary color.
        int textColor = getResources().getColor(R.color.text_primary);
        body.setLinkTextColor(textColor);
        fileIcon.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));

        // Swaps the share button's side margins and moves it to the left of the bubble, then
        // reapplies the params so the new rules take effect.
        RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) share.getLayoutParams();
        int shareLeftMargin = shareParams.leftMargin;
        shareParams.leftMargin = shareParams.rightMargin;
        shareParams.rightMargin  = shareLeftMargin;
        shareParams.addRule(RelativeLayout.RIGHT_OF, 0);
        shareParams.addRule(RelativeLayout.LEFT_OF, bubbleBackground.getId());
        share.setLayoutParams(shareParams);

        // The footnote follows the mirrored layout by aligning to the right.
        footnote.setGravity(Gravity.RIGHT);
    }

    /**
     * Row-level listeners are attached to the bubble, so only the bubble, and the views that
     * forward to it, react.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        bubble.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        bubble.setOnLongClickListener(l);
    }

    /**
     * The share button keeps its own listener, separate from the bubble's.
     */
    public void setOnShareClickListner(View.OnClickListener l) {
        share.setOnClickListener(l);
    }
}
