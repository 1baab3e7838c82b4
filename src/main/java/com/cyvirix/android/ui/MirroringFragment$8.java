package com.cyvirix.android.ui;

import android.os.Handler;
import android.os.Message;

import com.cyvirix.substruct.app.BaseActivity;

class MirroringFragment$8 extends Handler
{
    final BaseActivity activity;
    final MirroringFragment fragment;

     MirroringFragment$8(MirroringFragment mirroringfragment, BaseActivity baseactivity)
    {
        super();
        fragment = mirroringfragment;
        activity = baseactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // A what value above 0 leads to confirmation and then a refresh. Otherwise the
        // notification access dialog is shown.
        if(message.what > 0)
        {
            MirroringFragment.confirmMirroringThen(activity, new MirroringFragment$8$1(this));
        } else
        {
            MirroringFragment.showNotificationAccessDialog(activity);
        }
    }
}
