/*
 * Supplies the system share sheet with direct-share targets. It builds a default entry followed by
 * up to three cached devices, sorted by their own ordering. Each target gets a rounded icon chosen
 * from the device's icon or type, and an extras bundle holding the target's key under
 * "stream_key". Every target points at ShareActivity. The work runs inside one try block, so a
 * failure is reported and the targets built before it are still returned.
 */
package com.cyvirix.android.etc;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import app.model.push.DefaultUser;
import app.model.push.Device;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.CrashReporter;
import app.util.RoundIconTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class DirectShareService extends ChooserTargetService {
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName componentName, IntentFilter intentFilter) {
        final List<ChooserTarget> targets = new ArrayList<>();
        try {
            // The SDK check repeats the @TargetApi bound. When the "hide_direct_share" setting is
            // true, nothing is built and the empty list is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AccountUtil.UserSettings.getBoolean("hide_direct_share")) {
                final ComponentName shareComponent = new ComponentName(getPackageName(), ShareActivity.class.getCanonicalName());
                final List<PushTarget> list = new ArrayList<>();
                // Devices go into a new ArrayList, so the sort and insert below change only this
                // list.
                list.addAll(SyncCache.devices.copyAll());
                Collections.sort(list);
                // The default user is inserted after sorting, so it stays at index 0 whatever the
                // devices' ordering is.
                list.add(0, DefaultUser.INSTANCE);
                // Caps the list at four entries. With 6 devices the list holds 7 and indices 0 to
                // 3 are kept: the default plus the first three sorted devices. With no devices,
                // only the default remains.
                final List<PushTarget> subList = list.subList(0, Math.min(list.size(), 4));
                for (final PushTarget shareTarget : subList) {
                    // The phone drawable is the fallback. It is kept for a device with no icon
                    // whose type matches none of the branches below, and for icon ordinal 5.
                    int iconRes = R.drawable.device_phone;
                    if (shareTarget instanceof Device) {
                        final Device device = (Device)shareTarget;
                        if (device.icon == null) {
                            // A device with neither an icon nor a type is shown as a system
                            // device.
                            if (device.type == null) {
                                iconRes = R.drawable.device_system;
                            }
                            else if (device.type == Device.DeviceType.CHROME || device.type == Device.DeviceType.FIREFOX || device.type == Device.DeviceType.SAFARI || device.type == Device.DeviceType.OPERA || device.type == Device.DeviceType.EDGE) {
                                iconRes = R.drawable.device_browser;
                            }
                            else if (device.type == Device.DeviceType.WINDOWS || device.type == Device.DeviceType.MAC) {
                                iconRes = R.drawable.device_laptop;
                            }
                        }
                        else {
                            // Icon chosen by the position of the device type in its enum
                            switch (device.icon.ordinal()) {
                                case 0: {
                                    iconRes = R.drawable.device_desktop;
                                    break;
                                }
                                case 1:
                                case 2: {
                                    iconRes = R.drawable.device_browser;
                                    break;
                                }
                                case 3: {
                                    iconRes = R.drawable.device_laptop;
                                    break;
                                }
                                case 4: {
                                    iconRes = R.drawable.device_tablet;
                                    break;
                                }
                                case 5: {
                                    break;
                                }
                                case 6: {
                                    iconRes = R.drawable.device_watch;
                                    break;
                                }
                                // Any ordinal above 6 falls back to the system drawable.
                                default: {
                                    iconRes = R.drawable.device_system;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // Targets that are not Device instances get the "everything" icon.
                        iconRes = R.drawable.ic_everything;
                    }
                    // load.get() below fetches the bitmap synchronously, so an exception there
                    // stops the loop and lands in the catch.
                    final RequestCreator load = Picasso.get().load(iconRes);
                    load.transform(new RoundIconTransformation(144, 144));
                    final Bundle extras = new Bundle();
                    extras.putString("stream_key", shareTarget.getKey());
                    // Every target gets the same 0.75 score, so the chooser gets no ranking
                    // between them from this code.
                    targets.add(new ChooserTarget(shareTarget.getName(), Icon.createWithBitmap(load.get()), 0.75f, shareComponent, extras));
                }
            }
        }
        catch (Exception ex) {
            // Only reported, so the method returns the targets added before the failure, possibly
            // none.
            CrashReporter.reportException(ex);
        }
        return targets;
    }
}
