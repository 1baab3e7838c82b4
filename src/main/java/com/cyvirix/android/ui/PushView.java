/*
 * Draws one Push as a chat bubble in a recycled list. bindWithNeighbors compares the push with the
 * previous and next pushes to decide the hour-gap header, the extra margins at group edges, and
 * whether this is the last bubble of a run, which gets the alternate background and the stream
 * thumbnail. bindContent then fills in the text, file and image fields. Binding only makes views
 * visible and never hides them, so recycle must reset the view before each rebind. setRightToLeft
 * mirrors the layout and swaps the background resource pair, which recycle and showTimestamp read
 * later.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.PlaceholderDrawable;
import butterknife.ButterKnife;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushDirection;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.util.TextFormatters;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.ui.widget.PushPreviewImageView;
import com.cyvirix.substruct.collections.OptionalHashMap;
import com.cyvirix.substruct.ui.RecyclableView;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.TimestampFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PushView extends FrameLayout implements RecyclableView {
    /**
     * Sized to the image's reported dimensions and shown until Picasso delivers the thumbnail, so
     * the preview keeps its space while loading.
     */
    private final PlaceholderDrawable previewDrawable;
    View root;
    ImageView thumbnail;
    View clickLayer;
    RelativeLayout bubbleRoot;
    View bubbleBackground;
    LinearLayout bubble;
    TextView headerTimestamp;
    TextView footnote;
    TextView title;
    TextView body;
    TextView fileName;
    TextView url;
    PushPreviewImageView imagePreview;
    ImageView fileNameIcon;
    ImageView share;
    /**
     * The text views checked when bindContent gives margins to the first and last visible field;
     * recycle zeroes their margins.
     */
    List<TextView> pushTextFields;
    /**
     * The default pair is set in the constructor and replaced by setRightToLeft. showTimestamp
     * tests the main one to tell whether the view has been mirrored.
     */
    private int bubbleBackgroundRes;
    private int altBubbleBackgroundRes;

    public PushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, 2130903195, this);
        ButterKnife.bind(this);
        this.bubbleBackgroundRes = 2130837572;
        this.altBubbleBackgroundRes = 2130837573;
        this.previewDrawable = new PlaceholderDrawable();
    }

    /**
     * Clicks go to the bubble rather than the whole frame; recycle clears this listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.bubble.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.bubble.setOnLongClickListener(listener);
    }

    /**
     * Put on the thumbnail, which bindWithNeighbors shows with a fixed tinted image when syncState
     * is 4.
     */
    public void setErrorListener(OnClickListener listener) {
        this.thumbnail.setOnClickListener(listener);
    }

    public void setShareListener(OnClickListener listener) {
        this.share.setOnClickListener(listener);
    }

    /**
     * Shows the header only when the previous push is more than an hour older (3,600,000 ms). For
     * example, prev at 0 and push at 5,400,000 gives a 5,400,000 gap, so the header shows an
     * absolute time, with relative time turned off.
     */
    public final void bindWithNeighbors(Push prevPush, Push push, Push nextPush) {
        if (prevPush != null && push.createdMillis - prevPush.createdMillis > 3600000L) {
            this.headerTimestamp.setVisibility(0);
            OptionalHashMap<String, Boolean> options = new OptionalHashMap<String, Boolean>();
            options.put("use_relative_time", Boolean.valueOf(false));
            this.headerTimestamp.setText(TimestampFormatter.formatTimestampWithOptions(push.createdMillis, options));
        }

        boolean sameAsNext;
        boolean routeSplit;

        // Except for states 2 and 4, the margin is doubled on an edge where the neighbour comes
        // from a different stream or lies more than an hour away, to separate groups. The params
        // are changed in place.
        if ((push.syncState != 2) && (push.syncState != 4)) {
            int verticalBufferHeight = (int) getContext().getResources().getDimension(2131296359) * 2;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.root.getLayoutParams();

            if (prevPush != null) {
                sameAsNext = prevPush.getStreamIden().equals(push.getStreamIden());
                routeSplit = push.createdMillis - prevPush.createdMillis > 3600000L;
                if ((!sameAsNext) || (routeSplit)) {
                    params.topMargin = verticalBufferHeight;
                }
            }

            if (nextPush != null) {
                sameAsNext = nextPush.getStreamIden().equals(push.getStreamIden());
                routeSplit = nextPush.createdMillis - push.createdMillis > 3600000L;
                if ((!sameAsNext) || (routeSplit)) {
                    params.bottomMargin = verticalBufferHeight;
                }
            }
        }

        // For state 4, the view gets the alternate background and a fixed icon tinted through
        // SRC_ATOP instead of the stream thumbnail.
        if (push.syncState == 4) {
            this.bubbleBackground.setBackgroundResource(this.altBubbleBackgroundRes);
            this.thumbnail.setVisibility(View.VISIBLE);
            this.thumbnail.setImageResource(2130837678);
            this.thumbnail.setColorFilter(new PorterDuffColorFilter(getResources().getColor(2131558528), PorterDuff.Mode.SRC_ATOP));
        } else {
            // If the next push is from the same stream within the hour, this is not the last
            // bubble of its run, so content is bound with no thumbnail and the default background.
            // A null next push counts as the end of a run.
            if (nextPush != null) {
                sameAsNext = nextPush.getStreamIden().equals(push.getStreamIden());
                routeSplit = nextPush.createdMillis - push.createdMillis > 3600000L;
                if ((sameAsNext) && (!routeSplit)) {
                    bindContent(push);
                    return;
                }
            }

            this.bubbleBackground.setBackgroundResource(this.altBubbleBackgroundRes);
            this.thumbnail.setVisibility(View.VISIBLE);
            // A push sent by the user whose stream is not cached falls back to the Me thumbnail;
            // otherwise the cache result is passed through as it is.
            Stream stream = StreamCache.findCachedStream(push.getStreamIden());
            if ((stream == null) && (push.direction == PushDirection.SELF)) {
                ThumbnailUtils.loadStreamThumbnail(new Me(), this.thumbnail);
            } else {
                ThumbnailUtils.loadStreamThumbnail(stream, this.thumbnail);
            }
        }
        bindContent(push);
    }

    /**
     * State 2 shows a fixed string. A view that is not mirrored uses the "just now" formatting
     * option, and a mirrored one uses the plain format.
     */
    public final void showTimestamp(Push push) {
        this.footnote.setVisibility(View.VISIBLE);
        if (push.syncState == 2) {
            this.footnote.setText(getContext().getString(2131165425));
        } else if (this.bubbleBackgroundRes == 2130837572) {
            OptionalHashMap<String, Boolean> options = new OptionalHashMap<String, Boolean>();
            options.put("use_just_now", true);
            this.footnote.setText(TimestampFormatter.formatTimestampWithOptions(push.createdMillis, options));
        } else {
            this.footnote.setText(TimestampFormatter.formatTimestamp(push.createdMillis));
        }
    }

    private void bindContent(Push push) {
        // The share button is shown for every type except NOTE.
        if (push.type != PushType.NOTE) {
            push.getShareIntent();
            this.share.setVisibility(View.VISIBLE);
        }

        // A push with no channel iden but with an image URL shows only the image preview and skips
        // all the text fields.
        if ((Strings.isEmpty(push.channelIden)) && (!Strings.isEmpty(push.imageUrl))) {
            loadImagePreview(push);
        } else {
            showText(push.title, this.title);
            showText(push.body, this.body);
            showText(TextFormatters.formatUrl(push.url), this.url);


            // A long press on the body sets a flag and is passed on to the bubble. The touch
            // listener then consumes the next event with action 1 and clears the flag, so that
            // event never reaches the body's own touch handling.
            final LinkifyFixingLongClickListener longClickListener = new LinkifyFixingLongClickListener(this, (byte) 0);
            this.body.setOnLongClickListener(longClickListener);
            this.body.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if ((event.getAction() == 1) && (longClickListener.longClickHandled)) {
                        longClickListener.longClickHandled = false;
                        return true;
                    }
                    return view.onTouchEvent(event);
                }
            });
            // A file name is shown only for pushes without an image URL. The icon is picked by
            // whether fileType contains "audio" or "video", with a generic icon otherwise, so
            // fileType must not be null whenever fileName is non-empty.
            if (Strings.isEmpty(push.imageUrl)) {
                showText(push.fileName, this.fileName);
                if (this.fileName.getVisibility() == View.VISIBLE) {
                    this.fileNameIcon.setVisibility(View.VISIBLE);
                    if (push.fileType.contains("audio")) {
                        this.fileNameIcon.setImageResource(2130837690);
                    } else if (push.fileType.contains("video")) {
                        this.fileNameIcon.setImageResource(2130837702);
                    } else {
                        this.fileNameIcon.setImageResource(2130837686);
                    }
                }
            }

            if (!Strings.isEmpty(push.thumbnailUrl)) {
                loadImagePreview(push);
            }

            // The first visible text field gets the top margin and the last gets the bottom
            // margin. If only the body is visible, it gets both.
            List visibleTextViews = new ArrayList(this.pushTextFields.size());
            for (TextView textView : this.pushTextFields) {
                if (textView.getVisibility() == View.VISIBLE) {
                    visibleTextViews.add(textView);
                }
            }
            if (!visibleTextViews.isEmpty()) {
                int margin = (int) getResources().getDimension(2131296284);
                TextView firstVisible = (TextView) visibleTextViews.get(0);
                TextView lastVisible = (TextView) visibleTextViews.get(visibleTextViews.size() - 1);
                ((LinearLayout.LayoutParams) firstVisible.getLayoutParams()).topMargin = margin;
                ((LinearLayout.LayoutParams) lastVisible.getLayoutParams()).bottomMargin = margin;
            }
        }
    }

    /**
     * -1 marks an unknown dimension, and the placeholder is sized only when both dimensions are
     * known. noPlaceholder keeps Picasso from replacing that placeholder before the image arrives.
     */
    private void loadImagePreview(Push push) {
        this.imagePreview.setVisibility(View.VISIBLE);
        if ((push.imageWidth != -1) && (push.imageHeight != -1)) {
            this.previewDrawable.setSize(push.imageWidth, push.imageHeight);
            this.imagePreview.setImageDrawable(this.previewDrawable);
        }
        Picasso.get().load(push.thumbnailUrl).noPlaceholder().into(this.imagePreview);
    }

    /**
     * Empty text leaves the view as it was; hiding is left to recycle.
     */
    private static void showText(String text, TextView textView) {
        if (!Strings.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Mirrors the bubble: it swaps the left and right margins and paddings of the thumbnail,
     * bubble and share button, changes the relative layout rules, switches to the other background
     * pair and applies it, sets the footnote gravity, and recolours every text view and the file
     * icon.
     */
    public void setRightToLeft() {
        ((RelativeLayout.LayoutParams) this.thumbnail.getLayoutParams()).addRule(11);
        swapMargins(this.thumbnail);
        swapPadding(this.bubbleBackground);
        swapPadding(this.bubble);
        swapMargins(this.bubble);
        ((RelativeLayout.LayoutParams) this.bubbleBackground.getLayoutParams()).addRule(11);
        ((RelativeLayout.LayoutParams) this.thumbnail.getLayoutParams()).addRule(11);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.share.getLayoutParams();
        params.addRule(1, 0);
        params.addRule(0, this.bubbleBackground.getId());
        swapMargins(this.share);
        this.bubbleBackgroundRes = 2130837574;
        this.altBubbleBackgroundRes = 2130837575;
        this.bubbleBackground.setBackgroundResource(this.bubbleBackgroundRes);
        this.footnote.setGravity(5);
        applyTextColor(this.bubble);
        this.fileNameIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(2131558545), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Walks the tree depth first, setting the text and link colour on every TextView and
     * descending into nested groups; other views are left as they are.
     */
    private static void applyTextColor(ViewGroup parent) {
        int textColor = parent.getResources().getColor(2131558545);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if ((child instanceof TextView)) {
                ((TextView) child).setTextColor(textColor);
                ((TextView) child).setLinkTextColor(textColor);
            } else if ((child instanceof ViewGroup)) {
                applyTextColor((ViewGroup) child);
            }
        }
    }

    /**
     * Swaps left and right padding and keeps top and bottom.
     */
    private static void swapPadding(View view) {
        view.setPadding(view.getPaddingRight(), view.getPaddingTop(), view.getPaddingLeft(), view.getPaddingBottom());
    }

    /**
     * Does nothing when the params are not MarginLayoutParams.
     */
    private static void swapMargins(View view) {
        if ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int left = params.leftMargin;
            params.leftMargin = params.rightMargin;
            params.rightMargin = left;
            view.setLayoutParams(params);
        }
    }

    /**
     * Undoes everything binding can change. The thumbnail and share button become INVISIBLE rather
     * than GONE, so they keep their space. The background goes back to the current
     * bubbleBackgroundRes, so a mirrored view stays mirrored. The root margins return to the
     * single dimension that bindWithNeighbors doubles.
     */
    @Override
    public final void recycle() {
        setAlpha(1.0F);
        this.footnote.setVisibility(View.GONE);
        this.headerTimestamp.setVisibility(View.GONE);
        this.thumbnail.setVisibility(View.INVISIBLE);
        this.thumbnail.setImageResource(0);
        this.thumbnail.clearColorFilter();
        this.title.setVisibility(View.GONE);
        this.body.setVisibility(View.GONE);
        this.fileName.setVisibility(View.GONE);
        this.fileNameIcon.setVisibility(View.GONE);
        this.url.setVisibility(View.GONE);
        this.imagePreview.setVisibility(View.GONE);
        this.share.setVisibility(View.INVISIBLE);
        this.clickLayer.setVisibility(View.GONE);
        this.imagePreview.setImageResource(0);
        this.bubbleBackground.setBackgroundResource(this.bubbleBackgroundRes);
        this.bubbleRoot.setBackgroundResource(0);

        for (TextView textView : this.pushTextFields) {
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = 0;
        }

        int margin = (int) getContext().getResources().getDimension(2131296359);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.root.getLayoutParams();
        params.topMargin = margin;
        params.bottomMargin = margin;
        this.root.setLayoutParams(params);
        this.thumbnail.setOnClickListener(null);
        this.bubble.setOnClickListener(null);
        this.bubble.setOnLongClickListener(null);
        this.share.setOnClickListener(null);
    }

    /**
     * Its flag is public so the touch listener in bindContent can read and clear it.
     */
    static class LinkifyFixingLongClickListener
    implements View.OnLongClickListener
    {
    	public boolean longClickHandled;
    	final PushView pushView;

    	private LinkifyFixingLongClickListener(PushView pushView)
    	{
    		this.pushView = pushView;
    	}

    	// Package-visible entry point; the byte argument is ignored
    	LinkifyFixingLongClickListener(PushView pushView, byte ignored)
    	{
    		this(pushView);
    	}

    	@Override
    	public boolean onLongClick(View view)
    	{
    		// The flag is set before the long click is passed on, so the touch listener sees it
    		// when the press is released.
    		this.longClickHandled = true;
    		pushView.bubble.performLongClick();
    		return true;
    	}
    }
}
