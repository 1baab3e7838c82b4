package com.cyvirix.android.ui;

import android.view.View;

class StreamAdapter$4
        implements View.OnClickListener {
    final StreamAdapter adapter;
    final PushView pushView;

    StreamAdapter$4(StreamAdapter adapter, PushView pushView) {
        this.adapter = adapter;
        this.pushView = pushView;
    }

    /**
     * In selection mode a plain tap toggles selection the same way a long press on the bubble
     * does.
     */
    @Override public void onClick(View v) {
        pushView.bubble.performLongClick();
    }
}
