package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.MaterialDialog$ButtonCallback;

/**
 * Error-dialog buttons: positive retries and negative deletes. Both run on the thread pool, which
 * keeps content-provider writes off the main thread.
 */
class StreamAdapter$6$1 extends MaterialDialog$ButtonCallback {
    final StreamAdapter$6 click;

    StreamAdapter$6$1(StreamAdapter$6 click)
    {
        super();
        this.click = click;
    }

    @Override
    public final void a()
    {
        new StreamAdapter$6$1$1(this).executeOnThreadPool();
    }

    @Override
    public final void b()
    {
        new StreamAdapter$6$1$2(this).executeOnThreadPool();
    }
}
