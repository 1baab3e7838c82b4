package com.cyvirix.android.ui;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog$Builder;
import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.Strings;

class StreamAdapter$2
        implements View.OnClickListener {
    final StreamAdapter adapter;
    final Push push;

    StreamAdapter$2(StreamAdapter adapter, Push push) {
        this.adapter = adapter;
        this.push = push;
    }

    /**
     * A file push with an image URL opens in the viewer. Otherwise it asks to download if there is
     * no local file, or offers an app chooser if there is.
     */
    @Override public void onClick(View v) {
        Analytics.newEvent("push_action").put("type", "tapped").send();
        // The presence of an image URL alone decides the viewer, even when no local file exists.
        if (!Strings.isEmpty(push.imageUrl)) {
            Intent intent = new Intent(adapter.activity, ImageViewerActivity.class);
            intent.putExtra(ImageViewerActivity.EXTRA_URI, push.getUri());
            adapter.activity.startActivity(intent);
        } else {
            // A null file URI means there is no local copy, so the user confirms before a download
            // starts.
            if (push.getFileUri() == null) {
                new MaterialDialog$Builder(adapter.activity)
                        .b(R.string.dialog_download_title)
                        .e(R.string.dialog_download_content)
                        .c(R.color.list_item_title)
                        .f(R.string.dialog_option_download)
                        .a(new StreamAdapter$2$1(this))
                        .h()
                        .show();
            } else {
                adapter.activity.startActivity(push.getChooserIntent());
            }
        }
    }
}
