/*
 * A side drawer panel that turns taps on its entries into bottom-navigation tab changes or new
 * activities, and keeps a mirroring switch in step with status messages. setActivity must run
 * first: it stores the host activity, takes the parent DrawerLayout and wires the five entries,
 * and onClick depends on both. Each tap closes the drawer, then acts after a 200 ms delay on the
 * view's Handler. The switch is rebuilt from every status message, and the whole Messenger
 * registration is repeated on each mirroring status event. selectItem and highlightItem recolour
 * the entries so one is marked as current.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.MirroringStatusChangedReceiver;
import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.collections.Lists;
import com.cyvirix.substruct.services.LogService;
import com.cyvirix.substruct.util.AndroidUtils;

import java.util.List;

public class CyvirixDrawerView extends FrameLayout implements View.OnClickListener {
    DrawerLayout drawerLayout;
    LaunchActivity activity;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler handler;

    protected AccountDrawerHeader accountSelection;

    List<ListItem> primaryItems;

    public CyvirixDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before ButterKnife.bind, so the views it looks up
        // already exist.
        inflate(context, R.layout.cyvirix_drawer, this);
        ButterKnife.bind(this);
        handler = new Handler();
    }

    public void setActivity(LaunchActivity launchActivity) {
        activity = launchActivity;
        // The cast requires this view to be a direct child of a DrawerLayout; any other parent
        // throws ClassCastException.
        drawerLayout = (DrawerLayout) getParent();
        for (int id : Lists.of(new Integer[]{R.id.drawer_item_pushes, R.id.drawer_item_mirroring, R.id.drawer_item_settings, R.id.drawer_item_feedback, R.id.drawer_item_devices})) {
            findViewById(id).setOnClickListener(this);
        }
        registerMirroringListener();
    }

    @Override
    public void onClick(final View v) {
        // Dropping pending callbacks means several quick taps inside the 200 ms window run only
        // the last selection.
        handler.removeCallbacksAndMessages(null);
        drawerLayout.closeDrawer(Gravity.START);
        // Let the drawer close before acting on the selection
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v.getId() == R.id.drawer_item_pushes) {
                    ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_pushing);
                } else if (v.getId() == R.id.drawer_item_mirroring) {
                    ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mirroring);
                } else if (v.getId() == R.id.drawer_item_settings) {
                    // The settings open from the account tab.
                    ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_account);
                } else if (v.getId() == R.id.drawer_item_feedback) {
                    String address = AndroidUtils.isDebuggable() ? "developer@mail.example" : "feedback@app.example";
                    // The subject carries the version name and the first four characters of the
                    // install id, so the install id must be at least four characters long or
                    // substring throws.
                    String uri = String.format("mailto:%s?subject=Feedback/Bug Report (v%s / %s)", address, AndroidUtils.getPackageInfo2().versionName, BaseApplication.getInstallId().substring(0, 4));
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    // NEW_TASK lets the mail app start in its own task rather than inside this
                    // one.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The log file's Uri is attached as a stream, so the chosen mail app can
                    // include it with the message.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, LogService.getLogUri());
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.action_download_logs)));
                } else if (v.getId() == R.id.drawer_item_devices) {
                    // The devices are shown on the remote files route.
                    activity.startActivity(new Intent("com.cyvirix.android.VIEW_REMOTE_FILES", null, activity, LaunchActivity.class));
                }
            }
        }, 200);
    }

    private void registerMirroringListener() {
        Mirroring.registerMessenger(new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any positive what means mirroring is running; zero or a negative value shows the
                // switch as off.
                final boolean isRunning = msg.what > 0;
                // The switch is looked up again on every message instead of being kept in a field.
                final SettingOption mirroringSetting = (SettingOption) ButterKnife.findById(CyvirixDrawerView.this, R.id.drawer_mirroring_switch);
                mirroringSetting.setSwitchOn(isRunning);
                // Keep the drawer from stealing touches while the switch is pressed
                mirroringSetting.switchView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            drawerLayout.requestDisallowInterceptTouchEvent(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            drawerLayout.requestDisallowInterceptTouchEvent(false);
                        }

                        // Returning false leaves the event unconsumed, so the switch still toggles
                        // normally.
                        return false;
                    }
                });

                mirroringSetting.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        // The switch's own checked state is sent on, so each user change becomes a
                        // toggle request to Mirroring.
                        Mirroring.sendMirroringToggle(buttonView.isChecked());
                    }
                });
            }
        }));
    }

    public final void refreshAccount() {
        accountSelection.updateViews();
    }

    /**
     * Re-registers a new Messenger, so the switch and its listeners are refreshed after each
     * status change.
     */
    public void onEventMainThread(MirroringStatusChangedReceiver.MirroringStatusEvent event) {
        registerMirroringListener();
    }

    /**
     * Positions 0, 1 and 2 map to pushes, mirroring and devices; any other position leaves the
     * colours as they are.
     */
    public final void selectItem(int position) {
        if (position == 0) {
            highlightItem(R.id.drawer_item_pushes);
        } else if (position == 1) {
            highlightItem(R.id.drawer_item_mirroring);
        } else if (position == 2) {
            highlightItem(R.id.drawer_item_devices);
        }
    }

    private void highlightItem(int id) {
        // Every primary item is reset to the primary text colour first, so exactly one entry ends
        // up green.
        ButterKnife.apply(primaryItems, new ButterKnife.Action<ListItem>() {
            @Override
            public final void apply(final ListItem view, int index) {
                view.setColor(getResources().getColor(R.color.text_primary));
            }
        });
        ((ListItem) ButterKnife.findById(this, id)).setColor(getResources().getColor(R.color.midgreen));
    }
}
