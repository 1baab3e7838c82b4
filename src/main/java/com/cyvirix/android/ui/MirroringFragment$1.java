package com.cyvirix.android.ui;

import android.os.Handler;
import android.os.Message;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.ui.widget.SettingOption;

/**
 * Handles status replies from Mirroring. A what value above 0 is treated as mirroring on.
 */
class MirroringFragment$1 extends Handler
{
    final MirroringFragment fragment;

    MirroringFragment$1(MirroringFragment mirroringfragment)
    {
        super();
        fragment = mirroringfragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        View view = fragment.getView();
        // If the fragment's view is gone when the message arrives, the message is dropped.
        if (view != null)
        {
            final boolean status = message.what > 0;
            ButterKnife.apply(fragment.secondarySettings, new MirroringFragment$5(fragment, status));
            final SettingOption mirroringSetting = (SettingOption)view.findViewById(2131624165);
            mirroringSetting.setSwitchOn(status);
            mirroringSetting.setSwitchListener(new MirroringFragment$6(fragment));
            ((SettingOption)view.findViewById(2131624168)).setOnClickListener(new MirroringFragment$7(fragment, status));
        }
    }
}
