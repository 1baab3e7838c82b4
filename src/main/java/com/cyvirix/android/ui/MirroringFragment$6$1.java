package com.cyvirix.android.ui;

import android.os.Handler;
import android.os.Message;

import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.substruct.util.KV;

class MirroringFragment$6$1 extends Handler
{
    final MirroringFragment$6 outer;
    final boolean enabled;

    MirroringFragment$6$1(MirroringFragment$6 listener, boolean flag)
    {
        super();
        outer=listener;
        enabled = flag;
    }


    @Override
    public void handleMessage(Message message)
    {
        boolean flag1 = true;
        // If what is above 0, mirroringDisabled becomes the inverse of the switch; for example, a
        // switch set on with what = 1 stores false. Otherwise the toggle is sent to Mirroring.
        if(message.what > 0)
        {
            if(enabled)
                flag1 = false;
            KV.mirroringDisabled.set(flag1);
        } else
        {
            Mirroring.sendMirroringToggle(enabled);
        }
        // Refreshes in both branches so the switch shows the resulting state.
        outer.fragment.refreshSettings();
    }

}
