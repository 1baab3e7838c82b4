package com.cyvirix.android.ui;

import android.os.Messenger;
import android.widget.CompoundButton;

import com.cyvirix.android.notifications.mirroring.Mirroring;

class MirroringFragment$6
    implements CompoundButton.OnCheckedChangeListener
{

    final MirroringFragment fragment;

    MirroringFragment$6(MirroringFragment mirroringfragment)
    {
        fragment = mirroringfragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The toggle is not applied here. The new switch value travels with the handler, which
        // acts on the reply.
        Mirroring.unregisterMessenger(new Messenger(new MirroringFragment$6$1(this, flag)));
    }
}
