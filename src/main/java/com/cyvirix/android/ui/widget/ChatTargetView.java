/*
 * Renders a ChatTarget row as a circular thumbnail, a name, a secondary line, an optional
 * timestamp and a badge. bind picks the thumbnail source and the secondary text from the target
 * and from any stream cached under its normalized email. recycle cancels pending image loads and
 * restores empty texts, the default badge and the default visibilities, so the next bind starts
 * from a known state. The constructor picks the compact or full layout from the first styled
 * attribute. The timestamp view may be null, so it is checked before each use.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.ChatTarget;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.substruct.collections.OptionalHashMap;
import com.cyvirix.substruct.ui.ModelView;
import com.cyvirix.substruct.ui.RecyclableView;
import com.cyvirix.substruct.ui.widget.ForegroundLinearLayout;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.TimestampFormatter;
import com.squareup.picasso.Picasso;

import app.util.CircleTransformation;

/**
 * <p>
 * Description: container for the thumbnail and text views of a chat target.
 * The first styled attribute switches to the compact layout.
 * <p>
 * Features:
 * <ul>
 * <li>Displays thumbnail image or icon
 * <li>Displays primary and secondary text views, plus an optional timestamp
 * </ul>
 */
public class ChatTargetView extends ForegroundLinearLayout
        implements ModelView, RecyclableView {
    ImageView thumbnail;
    TextView text1;
    TextView text2;
    ImageView usesCyvirix;
    TextView timestamp;

    @Override
    public final void bind(Object model) {
        // Throws ClassCastException for any model other than a ChatTarget.
        final ChatTarget target = (ChatTarget) model;

        // A non-empty image URL wins over an icon resource. With neither, the thumbnail keeps the
        // empty image that recycle left.
        if (!Strings.isEmpty(target.imageUrl)) {
            Picasso.get()
                    .load(target.imageUrl)
                    .transform(new CircleTransformation())
                    .into(thumbnail);
        } else if (target.iconRes != 0) {
            Picasso.get()
                    .load(target.iconRes)
                    .transform(new CircleTransformation())
                    .into(thumbnail);
        }

        text1.setText(target.name);
        // The secondary line uses the first available of: the latest cached push preview, the
        // stream name, the email. If none is available, the line is hidden. For example, a target
        // with no cached stream and an email set shows the email.
        Stream stream = StreamCache.findCachedStream(target.emailNormalized);
        if (stream != null) {
            Push cachedPush = stream.getLatestPush();
            if (cachedPush != null) {
                // Show the stream's latest push.
                text2.setText(cachedPush.getPreviewText());

                if (timestamp != null) {
                    OptionalHashMap<String, Boolean> options = new OptionalHashMap<>();
                    // Requests an absolute time in short form rather than a relative phrase.
                    options.put("use_relative_time", false);
                    options.put("use_short_form", true);
                    timestamp.setVisibility(View.VISIBLE);
                    timestamp.setText(TimestampFormatter.formatTimestampWithOptions(cachedPush.modifiedMillis, options));
                }
            } else {
                // No push yet: show the stream's title.
                text2.setText(stream.getName());
            }
        } else if (!Strings.isEmpty(target.email)){
            text2.setText(target.email);
        } else {
            text2.setVisibility(GONE);
        }

        // The cache is queried again here. A cached stream hides the badge; otherwise a user
        // target gets the user badge and all other targets keep the phone badge that recycle set.
        if (StreamCache.findCachedStream(target.emailNormalized) != null) {
            // A cached stream exists: hide the badge.
            usesCyvirix.setVisibility(GONE);
        } else if (target.isUser) {
            // Recipient is a user: show the user badge.
            usesCyvirix.setImageResource(R.drawable.ic_badge_user_48dp);
        }
    }

    public ChatTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read directly, so the first entry of the ChatTargetView styleable decides the
        // layout, and it defaults to the full layout when absent.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChatTargetView, 0, 0);
        final boolean isRecentContact = styledAttributes.getBoolean(0, false);

        if (isRecentContact) {
            inflate(context, R.layout.widget_compact_chat_target, this);
        } else {
            inflate(context, R.layout.view_chat_target, this);
        }

        // The array is recycled once the layout is chosen, since nothing else reads it.
        styledAttributes.recycle();

        // Binding runs after the inflate, so the fields point into whichever layout was chosen.
        ButterKnife.bind(this);
    }

    @Override
    public final void recycle() {
        // Cancelling before clearing stops a late load for the previous target from landing in
        // this reused view.
        Picasso.get().cancelRequest(thumbnail);
        thumbnail.setImageResource(0);
        text1.setText("");
        text2.setText("");
        usesCyvirix.setImageResource(R.drawable.ic_badge_phone_48dp);
        usesCyvirix.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);
        if (timestamp != null) {
            timestamp.setVisibility(View.GONE);
        }
        // The click listener is cleared so a recycled row does not act for its old target.
        setOnClickListener(null);
    }
}
