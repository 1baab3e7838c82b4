package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.MaterialDialog$ButtonCallback;

final class MirroringFragment$9 extends MaterialDialog$ButtonCallback
{
    @Override
    public final void a()
    {
        // Sends the user to notification listener settings, or to accessibility settings below API
        // 18.
        MirroringFragment.openNotificationListenerSettings();
    }

    MirroringFragment$9()
    {
        super();
    }
}
