/*
 * Provides a list row that shows a target's name, model and round manufacturer thumbnail, plus an
 * icon that marks whether it is pushable. bindTarget clears the previous thumbnail first because
 * the row can be reused.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.push.Device2;
import app.util.CircleTransformation;
import app.util.ImageUtils;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

public class TargetRow extends FrameLayout {
    private final ImageView thumbnail;
    private final TextView label;
    private final TextView description;
    private final ImageView targetType;

    public TargetRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_target_row, this);

        thumbnail = findViewById(R.id.thumbnail);
        label = findViewById(R.id.label);
        description = findViewById(R.id.description);
        targetType = findViewById(R.id.target_type);
    }

    /**
     * Cancelling the pending Picasso load keeps a slow image for an earlier target from landing in
     * this reused row.
     */
    private void clearThumbnail() {
        Picasso.get().cancelRequest(thumbnail);
        thumbnail.setImageDrawable(null);
    }

    public void bindTarget(Device2 device) {
        clearThumbnail();

        // Without a manufacturer no load starts, so the thumbnail stays blank after
        // clearThumbnail.
        if (!TextUtils.isEmpty(device.manufacturer)) {
            Picasso.get().load(
                                Uri.parse(ImageUtils.getThumbnailUrl(device.manufacturer))).transform(
                                        new CircleTransformation()).into(
                                                thumbnail);
        }

        label.setText(device.name);
        description.setText(device.model);

        // Pushable targets get the user icon and all others the email icon.
        if (device.pushable) {
            targetType.setImageResource(R.drawable.ic_cyvirix_user);
        } else {
            targetType.setImageResource(R.drawable.ic_default_email);
        }
    }
}
