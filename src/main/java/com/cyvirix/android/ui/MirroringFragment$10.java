package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.MaterialDialog$ButtonCallback;
import com.cyvirix.android.notifications.mirroring.Mirroring;

final class MirroringFragment$10 extends MaterialDialog$ButtonCallback
{
    final Runnable runnable;
    MirroringFragment$10(Runnable runnable1)
    {
        super();
        runnable = runnable1;
    }

    @Override
    public final void a()
    {
        // Mirroring is turned on before the follow-up runs; the follow-up is skipped when null.
        Mirroring.sendMirroringToggle(true);
        if(runnable != null)
            runnable.run();
    }
}
