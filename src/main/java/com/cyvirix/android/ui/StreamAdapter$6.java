package com.cyvirix.android.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog$Builder;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.track.Analytics;

class StreamAdapter$6 implements View.OnClickListener {
    final StreamAdapter adapter;
    final Push push;

    StreamAdapter$6(StreamAdapter adapter, Push push)
    {
        super();
        this.adapter = adapter;
        this.push = push;
    }

    /**
     * A tap on the error indicator logs "error" and opens a dialog offering retry or delete for
     * this push.
     */
    @Override
    public void onClick(View view)
    {
        Analytics.newEvent("push_action").put("type", "error").send();
        (new MaterialDialog$Builder(adapter.activity)).b(2131165398).c(2131558545).e(2131165412).f(2131165331).a(new StreamAdapter$6$1(this)).h().show();
    }
}
