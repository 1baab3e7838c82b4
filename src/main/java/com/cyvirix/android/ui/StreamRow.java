/*
 * A list row view that inflates its own layout in the constructor, binds its four children, and
 * then fills them either from a push target or from a conversation. Both bind methods first call
 * resetViews, so a reused row loses the hidden views and bold typeface left by its previous data
 * before the new content is applied. On tablet layouts, selection shows a gray background.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import app.model.push.Conversation;
import app.model.push.Push;
import app.model.push.PushTarget;
import com.cyvirix.android.notifications.Notifier;
import app.util.AndroidUtils;
import com.squareup.picasso.Picasso;
import app.util.StringUtils;
import app.util.RelativeTimeFormatter;

public class StreamRow extends FrameLayout {
	@Bind(R.id.thumbnail) ImageView mThumbnail;
	@Bind(R.id.label)     TextView mLabel;
	@Bind(R.id.description) TextView mDescription;
	@Bind(R.id.timestamp) TextView mTimestamp;

	public StreamRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_stream_row, this);
		// Binding must come after inflate, because the views it looks up exist only once the
		// layout is attached.
		ButterKnife.bind(this);
	}

	public final void bindPush(PushTarget push) {
		resetViews();

		push.loadImage(mThumbnail);
		mLabel.setText(push.getName());

		Push details = push.getLatestPush();
		if (details != null) {
			// Passes title, body, url and file name to firstNonEmpty in that priority order.
			mDescription.setText(StringUtils.firstNonEmpty(new CharSequence[]{details.title, details.body, details.url, details.fileName}));
			mTimestamp.setText(RelativeTimeFormatter.formatRelativeTime(details.createdMillis, false, true));
			// Bold marks a push that the notification store reports as notified; resetViews clears
			// the bold on the next bind.
			if (Notifier.NotificationStore.isNotified(details)) {
				mDescription.setTypeface(Typeface.DEFAULT_BOLD);
			}
		} else {
			mDescription.setVisibility(GONE);
			mTimestamp.setVisibility(GONE);
		}
	}

	public final void bindGroup(Conversation group) {
		resetViews();

		// With exactly one recipient the row shows that recipient's image; with zero or several it
		// shows the default group drawable.
		if (group.recipients.size() == 1) {
			group.recipients.get(0).loadImage(mThumbnail);
		} else {
			Picasso.get().load(R.drawable.ic_default_group).fit().centerCrop().into(mThumbnail);
		}
		mLabel.setText(group.getRecipientNames());

		if (group.latest != null) {
			mDescription.setText(group.latest.body);
			// the message timestamp is in seconds
			mTimestamp.setText(RelativeTimeFormatter.formatRelativeTime(group.latest.timestamp * 1000L, false, true));
		} else {
			mDescription.setVisibility(GONE);
			mTimestamp.setVisibility(GONE);
		}
	}

	private void resetViews() {
		mTimestamp.setVisibility(VISIBLE);
		mDescription.setVisibility(VISIBLE);
		mDescription.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void setSelected(boolean selected) {
		// Off tablet layouts the call changes nothing, and super.setSelected is never called.
		if (AndroidUtils.isTabletLayout()) {
			if (selected) {
				setBackgroundResource(R.color.gray1);
			} else {
				setBackgroundResource(0);
			}
		}
	}
}
