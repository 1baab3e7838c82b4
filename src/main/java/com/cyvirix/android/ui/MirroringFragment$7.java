package com.cyvirix.android.ui;

import android.app.Notification;
import android.os.Build;
import android.os.Messenger;
import android.view.View;

import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AndroidUtils;

class MirroringFragment$7 implements View.OnClickListener
{
    final boolean enabled;
    final MirroringFragment fragment;

    MirroringFragment$7(MirroringFragment mirroringfragment, boolean flag)
    {
        fragment=mirroringfragment;
        enabled=flag;
    }

    @Override
    public void onClick(View view)
    {
        BaseActivity activity = (BaseActivity)fragment.getActivity();
        if(enabled)
        {
            // Fixed id 3, so repeated taps replace one notification, and setOnlyAlertOnce keeps
            // the replacements silent.
            Notification.Builder builder = (new Notification.Builder(activity)).setSmallIcon(2130837697).setOnlyAlertOnce(true).setAutoCancel(true).setContentTitle(fragment.getString(2131165453)).setContentText(fragment.getString(2131165294));
            Notification notification;
            // BigTextStyle and build() need API 16; older versions use getNotification().
            if(Build.VERSION.SDK_INT >= 16)
            {
                builder.setStyle(new Notification.BigTextStyle().bigText(fragment.getString(2131165294)));
                notification = builder.build();
            } else
            {
                notification = builder.getNotification();
            }
            AndroidUtils.getNotificationManager().notify(3, notification);
        } else
        {
            // When mirroring is off, the reply decides between the confirmation dialog and the
            // notification access dialog.
            Mirroring.unregisterMessenger(new Messenger(new MirroringFragment$8(fragment, activity)));
        }
    }
}
