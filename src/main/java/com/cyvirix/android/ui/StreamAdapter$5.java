package com.cyvirix.android.ui;

import android.view.View;

class StreamAdapter$5
        implements View.OnLongClickListener {
    final StreamAdapter adapter;
    final PushView pushView;

    StreamAdapter$5(StreamAdapter adapter, PushView pushView) {
        this.adapter = adapter;
        this.pushView = pushView;
    }

    /**
     * A long press on the overlay is forwarded to the bubble, and the bubble's consumed flag is
     * returned.
     */
    @Override public boolean onLongClick(View v) {
        return pushView.bubble.performLongClick();
    }
}
