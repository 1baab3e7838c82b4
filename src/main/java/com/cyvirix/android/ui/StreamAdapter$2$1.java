package com.cyvirix.android.ui;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog$ButtonCallback;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.substruct.app.BaseApplication;

/**
 * Positive-button handler of the download dialog. It hands the push URI to ApproveDownloadService
 * rather than downloading here.
 */
class StreamAdapter$2$1 extends MaterialDialog$ButtonCallback {
    final StreamAdapter$2 click;

    StreamAdapter$2$1(StreamAdapter$2 click) {
        super();
        this.click = click;
    }

    @Override public final void a() {
        Intent intent = new Intent(BaseApplication.context, ApproveDownloadService.class);
        intent.setData(click.push.getUri());
        click.adapter.activity.startService(intent);
    }
}
