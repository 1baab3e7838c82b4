package com.cyvirix.android.ui;

import android.widget.CompoundButton;

import com.cyvirix.substruct.util.KV;

class MirroringFragment$2 implements CompoundButton.OnCheckedChangeListener
{
    final MirroringFragment fragment;

    MirroringFragment$2(MirroringFragment mirroringfragment)
    {
        fragment = mirroringfragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The switch state is written straight to the stored setting, with no confirmation.
        KV.showMedia.set(flag);
    }
}
