package com.cyvirix.android.ui;

import android.content.Intent;
import android.view.View;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.track.Analytics;

class StreamAdapter$7 implements View.OnClickListener {
    final StreamAdapter adapter;
    final Push push;

    StreamAdapter$7(StreamAdapter adapter, Push push)
    {
        super();
        this.adapter = adapter;
        this.push = push;
    }

    @Override
    public void onClick(View view)
    {
        // Logged as a share from "promoted_action". The intent is built at click time, so it
        // reflects the push as it is then.
        Analytics.newEvent("push_action").put("type", "share").put("from", "promoted_action").send();
        Intent intent = push.getShareIntent();
        adapter.activity.startActivity(intent);
    }
}
