/*
 * Shows and edits the notification mirroring settings. On each resume and each mirroring status
 * event, refreshSettings registers a Messenger with Mirroring. Its handler receives a status in
 * message.what, enables or dims the secondary settings, sets the main switch, and installs
 * listeners that reach Mirroring again through further Messengers. The show-media switch is backed
 * by KV.showMedia, read in the background. Static helpers build the access and confirmation
 * dialogs and open the system notification listener settings, which
 * ExplainBackgroundNotificationActivity also calls.
 */
package com.cyvirix.android.ui;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import base.BaseFragment;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.MirroringStatusChangedReceiver;
import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.android.ui.widget.AppMirroringSettingsActivity;
import com.cyvirix.android.ui.widget.SettingOption;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.BGKV;
import com.cyvirix.substruct.util.KV;

import app.util.AndroidUtils;

import java.util.List;

public class MirroringFragment extends BaseFragment {
    /**
     * Views that MirroringFragment$5 enables or dims together when a status message arrives.
     */
    List<View> secondarySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted only on first creation, not when recreated from saved state.
        if(savedInstanceState == null) {
            Analytics.newScreenEvent("mirroring").report();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_mirroring, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).supportInvalidateOptionsMenu();
        getActivity().setTitle(R.string.pb_title_notifs);
        refreshSettings();
    }

    final void refreshSettings() {
        // Needs the fragment's view, so it must run after onCreateView; it is called from
        // onResume, status events and the toggle handlers.
        View view = getView();
        // Each call registers a new Messenger; its handler, MirroringFragment$1, redraws the
        // mirroring controls from the status it is sent.
        Mirroring.registerMessenger(new Messenger(new MirroringFragment$1(this)));
        SettingOption showMedia = (SettingOption) view.findViewById(R.id.pb_settings_show_media);
        // The switch writes each change to KV.showMedia; its initial state arrives later from the
        // background read through MirroringFragment$3.
        showMedia.setSwitchListener(new MirroringFragment$2(this));
        KV.showMedia.getValueInBackground(new MirroringFragment$3(this, showMedia));
        ((SettingOption) view.findViewById(R.id.pb_settings_always_open_media)).setOnClickListener(new MirroringFragment$4(this));
    }

    /**
     * Shares its builder calls with confirmMirroringThen. The two differ only in the resource
     * passed to positiveText() and in the callback.
     */
    protected static void showNotificationAccessDialog(BaseActivity act) {
        new MaterialDialog.Builder(act)
                .title(2131165385)
                .content(2131165284)
                .contentColorRes(2131558486)
                .positiveText(2131165346)
                .callback(new MirroringFragment$9()).show();
    }

    protected static void confirmMirroringThen(BaseActivity act, final Runnable runnable) {
        new MaterialDialog.Builder(act)
                .title(2131165385)
                .content(2131165284)
                .contentColorRes(2131558486)
                .positiveText(2131165345)
                .callback(new MirroringFragment$10(runnable)).show();
    }

    public static void openNotificationListenerSettings() {
        Intent intent;
        // Below API 18 there is no notification listener settings screen, so accessibility
        // settings open instead.
        if (Build.VERSION.SDK_INT < 18) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        } else {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CyvirixApplication.instance.startActivity(intent);
    }

    /**
     * Any MirroringStatusEvent delivered here on the main thread redraws the settings.
     */
    public void onEventMainThread(MirroringStatusChangedReceiver.MirroringStatusEvent e) {
        refreshSettings();
    }

    /**
     * Handles the status sent to the Messenger registered in refreshSettings. A what greater than
     * zero means on: 1 turns the main switch on and undims the secondary settings, and 0 turns it
     * off and dims them.
     */
    static class MirroringFragment$1 extends Handler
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
            // The message can arrive after the fragment's view is gone, and is then ignored.
            if (view != null)
            {
                final boolean status = message.what > 0;
                ButterKnife.apply(fragment.secondarySettings, new MirroringFragment$5(fragment, status));
                final SettingOption mirroringSetting = (SettingOption)view.findViewById(2131624165);
                mirroringSetting.setSwitchOn(status);
                // The click listener is rebuilt on each message, so MirroringFragment$7 carries
                // the latest status.
                mirroringSetting.setSwitchListener(new MirroringFragment$6(fragment));
                ((SettingOption)view.findViewById(2131624168)).setOnClickListener(new MirroringFragment$7(fragment, status));
            }
        }
    }

    static class MirroringFragment$2 implements CompoundButton.OnCheckedChangeListener
    {
        final MirroringFragment fragment;

        MirroringFragment$2(MirroringFragment mirroringfragment)
        {
            fragment = mirroringfragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
        {
            KV.showMedia.set(flag);
        }
    }

    static class MirroringFragment$3 implements BGKV.Callback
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
            // The background read delivers an Object, which is cast to Boolean before it sets the
            // switch.
            Boolean value = (Boolean)obj;
            option.setSwitchOn(value);
        }
    }

    static class MirroringFragment$4
        implements View.OnClickListener
    {

        final MirroringFragment fragment;

        MirroringFragment$4(MirroringFragment mirroringfragment)
        {
            fragment = mirroringfragment;
        }

        @Override
        public void onClick(View view)
        {
            fragment.startActivity(new Intent(fragment.getActivity(), AppMirroringSettingsActivity.class));
        }
    }

    static class MirroringFragment$5 implements ButterKnife.Action<View> {
        final MirroringFragment fragment;
        final boolean enabled;
        MirroringFragment$5(MirroringFragment mirroringfragment, boolean flag)
        {
            fragment=mirroringfragment;
            enabled=flag;
        }

        // Disabled settings stay visible but dimmed
        @Override
        public final void apply(View view, int index)
        {
            // Enabled state and alpha are both set on every call, so a view enabled again later
            // returns to full opacity from the dimmed 0.54.
            view.setEnabled(enabled);
            if(enabled)
            {
                view.setAlpha(1.0F);
                return;
            } else
            {
                view.setAlpha(0.54F);
                return;
            }
        }
    }

    static class MirroringFragment$6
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
            // The switch change goes to Mirroring with a Messenger wrapping MirroringFragment$6$1,
            // which carries the requested state and acts on the message.what it is sent.
            Mirroring.unregisterMessenger(new Messenger(new MirroringFragment$6$1(this, flag)));
        }
    }

    static class MirroringFragment$6$1 extends Handler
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
            // On a positive what, the switch state is stored inverted as mirroringDisabled:
            // turning the switch on stores false and turning it off stores true. Otherwise the
            // requested state is sent with sendMirroringToggle.
            boolean flag1 = true;
            if(message.what > 0)
            {
                if(enabled)
                    flag1 = false;
                KV.mirroringDisabled.set(flag1);
            } else
            {
                Mirroring.sendMirroringToggle(enabled);
            }
            // Runs in both branches, so the controls redraw after the change.
            outer.fragment.refreshSettings();
        }

    }

    static class MirroringFragment$7 implements View.OnClickListener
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
            // The branch depends on the status captured when this listener was built, not on a
            // fresh query.
            BaseActivity activity = (BaseActivity)fragment.getActivity();
            if(enabled)
            {
                // When mirroring is on, the click posts a notification whose title and text come
                // from string resources.
                Notification.Builder builder = (new Notification.Builder(activity)).setSmallIcon(2130837697).setOnlyAlertOnce(true).setAutoCancel(true).setContentTitle(fragment.getString(2131165453)).setContentText(fragment.getString(2131165294));
                // On API 26 and later a notification needs a channel id.
                if(Build.VERSION.SDK_INT >= 26)
                    builder.setChannelId("important");
                Notification notification;
                // Notification.Builder.build needs API 16, so older versions use getNotification
                // and skip BigTextStyle.
                if(Build.VERSION.SDK_INT >= 16)
                {
                    builder.setStyle(new Notification.BigTextStyle().bigText(fragment.getString(2131165294)));
                    notification = builder.build();
                } else
                {
                    notification = builder.getNotification();
                }
                // The fixed id 3 makes repeated clicks replace one notification, and
                // setOnlyAlertOnce keeps the replacement from alerting again.
                AndroidUtils.getNotificationManager().notify(3, notification);
            } else
            {
                // When mirroring is off, MirroringFragment$8 picks the dialog from the
                // message.what it receives.
                Mirroring.unregisterMessenger(new Messenger(new MirroringFragment$8(fragment, activity)));
            }
        }
    }

    static class MirroringFragment$8 extends Handler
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
            // A positive what leads to the confirmation dialog, whose runnable refreshes the
            // settings after the toggle is sent; otherwise the notification access dialog is
            // shown.
            if(message.what > 0)
            {
                MirroringFragment.confirmMirroringThen(activity, new MirroringFragment$8$1(this));
            } else
            {
                MirroringFragment.showNotificationAccessDialog(activity);
            }
        }
    }

    static class MirroringFragment$8$1
        implements Runnable
    {
        final MirroringFragment$8 outer;

        MirroringFragment$8$1(MirroringFragment$8 handler)
        {
        	outer=handler;
        }

        @Override
        public void run()
        {
            // Runs after confirmation has sent the toggle, so the controls redraw with the new
            // status.
            outer.fragment.refreshSettings();
        }

    }

    static final class MirroringFragment$9 extends MaterialDialog.ButtonCallback
    {
        @Override
        public final void onPositive(MaterialDialog dialog)
        {
            // Accepting sends the user to the system listener settings.
            MirroringFragment.openNotificationListenerSettings();
        }

        MirroringFragment$9()
        {
            super();
        }
    }

    static final class MirroringFragment$10 extends MaterialDialog.ButtonCallback
    {
        final Runnable runnable;
        MirroringFragment$10(Runnable runnable1)
        {
            super();
            runnable = runnable1;
        }

        @Override
        public final void onPositive(MaterialDialog dialog)
        {
            Mirroring.sendMirroringToggle(true);
            // The toggle is sent first; the runnable is optional and is skipped when null.
            if(runnable != null)
                runnable.run();
        }
    }
}
