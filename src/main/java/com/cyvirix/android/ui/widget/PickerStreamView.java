/*
 * A chip that shows a stream's name and thumbnail, and its subtitle only in compact mode.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.util.Strings;

public class PickerStreamView extends ChipView {
    public PickerStreamView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStream(final Stream stream) {
        label.setText(stream.getName());
        ThumbnailUtils.loadStreamThumbnail(stream, thumbnail);

        final String pendingDismissals = stream.getSubtitle();
        // The subtitle appears only when it is non-empty and the chip is compact. Otherwise the
        // description is removed from layout and cleared, so a later setStream never shows an
        // earlier stream's text.
        if (!Strings.isEmpty(pendingDismissals) && isCompact()) {
            description.setVisibility(View.VISIBLE);
            description.setText(pendingDismissals);
        } else {
            description.setVisibility(View.GONE);
            description.setText("");
        }
    }
}
