package com.cyvirix.android.ui;

import com.cyvirix.android.ui.widget.SettingOption;
import com.cyvirix.substruct.util.BGKV$Callback;

class MirroringFragment$3 implements BGKV$Callback
{
    final MirroringFragment fragment;
    final SettingOption option;

    MirroringFragment$3(MirroringFragment mirroringfragment, SettingOption settingoption)
    {
        fragment = mirroringfragment;
        option = settingoption;
    }

    @Override
    public final void onValue(Object obj)
    {
        // Applies the value stored in KV.showMedia to the switch passed in at construction.
        Boolean value = (Boolean)obj;
        option.setSwitchOn(value);
    }
}
