package com.cyvirix.android.ui;

import android.view.View;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.track.Analytics;

class StreamAdapter$1
        implements View.OnClickListener {
    final StreamAdapter adapter;
    final Push push;

    StreamAdapter$1(StreamAdapter adapter, Push push) {
        this.adapter = adapter;
        this.push = push;
    }

    /**
     * Tapping a link push logs "tapped" and then starts the push's open intent.
     */
    @Override public void onClick(View v) {
        Analytics.newEvent("push_action").put("type", "tapped").send();
        adapter.activity.startActivity(push.getOpenIntent());
    }
}
