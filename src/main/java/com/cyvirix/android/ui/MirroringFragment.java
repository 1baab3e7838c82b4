package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog$Builder;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.MirroringStatusChangedReceiver$MirroringStatusEvent;
import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.android.ui.widget.SettingOption;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.ui.BaseFragment;
import com.cyvirix.substruct.util.KV;

import java.util.List;

public class MirroringFragment extends BaseFragment {
    List<View> secondarySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen event is sent once per fresh creation, not on restore.
        if(savedInstanceState == null) {
            Analytics.newScreenEvent("mirroring").send();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_mirroring, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).supportInvalidateOptionsMenu();
        getActivity().setTitle(R.string.pb_title_notifs);
        // Runs on every resume and on every status event, so the switches follow changes made
        // outside this screen.
        refreshSettings();
    }

    /**
     * Must run while the view exists, since getView() is dereferenced unchecked. Each call
     * registers a new Messenger whose handler updates the mirroring switch and the secondary
     * settings.
     */
    final void refreshSettings() {
        View view = getView();
        Mirroring.registerMessenger(new Messenger(new MirroringFragment$1(this)));
        SettingOption showMedia = (SettingOption) view.findViewById(R.id.pb_settings_show_media);
        showMedia.setSwitchListener(new MirroringFragment$2(this));
        // The stored value arrives through a callback, so the switch shows it only once KV
        // delivers it.
        KV.showMedia.get(new MirroringFragment$3(this, showMedia));
        ((SettingOption) view.findViewById(R.id.pb_settings_always_open_media)).setOnClickListener(new MirroringFragment$4(this));
    }

    /**
     * Shares its builder calls with confirmMirroringThen. The two differ only in the resource
     * passed to e() and in the callback.
     */
    protected static void showNotificationAccessDialog(BaseActivity act) {
        new MaterialDialog$Builder(act)
                .a(2131165385)
                .b(2131165284)
                .c(2131558486)
                .e(2131165346)
                .a(new MirroringFragment$9()).i();
    }

    /**
     * On confirmation mirroring is turned on, and then the runnable runs. The runnable may be
     * null.
     */
    protected static void confirmMirroringThen(BaseActivity act, final Runnable runnable) {
        new MaterialDialog$Builder(act)
                .a(2131165385)
                .b(2131165284)
                .c(2131558486)
                .e(2131165345)
                .a(new MirroringFragment$10(runnable)).i();
    }

    public static void openNotificationListenerSettings() {
        Intent intent;
        // Notification listener settings exist only from API 18. Older versions open the
        // accessibility settings instead.
        if (Build.VERSION.SDK_INT < 18) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        } else {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        // The activity is started from the application context rather than an activity, so
        // NEW_TASK is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance.startActivity(intent);
    }

    /**
     * Each mirroring status event re-runs refreshSettings so the switches match the new state.
     */
    public void onEventMainThread(MirroringStatusChangedReceiver$MirroringStatusEvent e) {
        refreshSettings();
    }
}
