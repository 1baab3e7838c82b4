/*
 * Fills a push row's header with a thumbnail, a from/to title chosen from cached streams, and a
 * time that is absolute or relative depending on a boolean styleable attribute. bind titles
 * incoming pushes by sender. All other pushes are titled by target device, then receiver email,
 * then an unknown placeholder. setAction and clearAction show or remove an optional action button.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushDirection;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.util.Strings;

import java.text.DateFormat;

public class PushHeader extends LinearLayout {
	protected TextView title;
	protected TextView time;
	protected ImageView thumbnail;
	protected ImageView action;
	private boolean absoluteTime;

	public PushHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_push_header, this);
		ButterKnife.bind(this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PushHeader, 0, 0);
		absoluteTime = a.getBoolean(0, false);
		a.recycle();
	}

	public final void bind(Push push) {
		// For pushes from others, the sender is picked in this order: grant, then subscription,
		// then contact, then the raw sender email; each is the cached stream of the push's client,
		// channel or sender.
		if (push.direction == PushDirection.INCOMING) {
			// The color filter is cleared in both branches because a recycled header may still
			// carry the tint set for a failed push.
			thumbnail.setColorFilter(null);
			Stream contact = StreamCache.findStream(push.senderEmailNormalized);
			Stream subscription = StreamCache.findStream(push.channelIden);
			Stream grant = StreamCache.findStream(push.clientIden);

			if (grant != null) {
				ThumbnailUtils.loadStreamThumbnail(grant, thumbnail);
				title.setText(formatFrom(grant.getName()));
			} else if (subscription != null) {
				ThumbnailUtils.loadStreamThumbnail(subscription, thumbnail);
				title.setText(formatFrom(subscription.getName()));
			} else if (contact != null) {
				ThumbnailUtils.loadStreamThumbnail(contact, thumbnail);
				title.setText(formatFrom(contact.getName()));
			} else {
				title.setText(formatFrom(push.senderEmailNormalized));
			}
		} else {
			thumbnail.setColorFilter(null);

            // Only pushes with a sender iden get the user's own thumbnail; otherwise the thumbnail
            // is left as it was.
            if (!Strings.isEmpty(push.senderIden)) {
				ThumbnailUtils.loadUserThumbnail(thumbnail);
            }

			// A target device takes priority over the receiver email. A device iden missing from
			// the cache still produces a title, using the unknown placeholder.
			if (! Strings.isEmpty(push.targetDeviceIden)) {
				// Assumes the stream cached under a device iden is a Device; the cast throws
				// otherwise.
				Device device = (Device) StreamCache.findStream(push.targetDeviceIden);
				if (device != null) {
					// The nickname is used first, falling back to the model when the nickname is
					// empty.
					title.setText(formatTo(Strings.firstNonEmpty(device.nickname, device.model)));
				} else {
                    title.setText(formatTo(getContext().getString(R.string.unknown)));
                }
			} else if (push.direction == PushDirection.OUTGOING) {
				Stream contact = StreamCache.findStream(push.receiverEmailNormalized);
				if (contact != null) {
					title.setText(formatTo(contact.getName()));
				} else {
					title.setText(formatTo(push.receiverEmailNormalized));
				}
			} else {
				// Reached for pushes that are neither incoming nor outgoing and have no target
				// device.
				title.setText(formatTo(getContext().getString(R.string.unknown)));
			}

			// Sync state 4 (failed) replaces the thumbnail with the unread icon, tinted brand green.
			if (push.syncState == 4) {
			  thumbnail.setImageResource(R.drawable.ic_unread);
				thumbnail.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.brand_green), PorterDuff.Mode.SRC_ATOP));
			}
		}

        // created is treated as seconds with a fraction; for example, 12.3456 becomes 12345 ms
        // because the cast drops the remainder.
        long pushTime = (long) (push.created * 1000);
		long now = System.currentTimeMillis();

        CharSequence timeText;
        // Absolute mode joins a medium date and a short time with " @ ". Relative mode measures
        // from now with a minimum resolution of one minute, so spans under a minute are not shown
        // in seconds.
        if (absoluteTime) {
			timeText = DateFormat.getDateInstance(DateFormat.MEDIUM).format(pushTime) + " @ "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(pushTime);
        } else {
			timeText = DateUtils.getRelativeTimeSpanString(pushTime, now,
				DateUtils.MINUTE_IN_MILLIS, 0);
        }

		time.setText(timeText);
	}

	private String formatFrom(String name) {
        return getContext().getString(R.string.stream_header_format_from, name);
	}

	private String formatTo(String name) {
        return getContext().getString(R.string.stream_header_format_to, name);
	}

	public final void setAction(int resId, View.OnClickListener listener) {
		action.setVisibility(View.VISIBLE);
		action.setImageResource(resId);
		action.setOnClickListener(listener);
	}

	/**
	 * Besides hiding the action and removing its listener, this clears the thumbnail and makes the
	 * title visible again, so it also resets the header before reuse.
	 */
	public final void clearAction() {
		ThumbnailUtils.clearThumbnail(thumbnail);
		title.setVisibility(View.VISIBLE);
		action.setVisibility(View.GONE);
		action.setImageResource(0);
		action.setOnClickListener(null);
	}
}
