package com.cyvirix.android.etc;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import c.e.a.d.a.Everything;
import c.e.a.d.a.Device;
import c.e.a.d.a.Target;
import c.e.a.d.DeviceRegistry;
import c.e.a.g.a.Utils;
import c.e.a.m.Platform;
import c.e.a.m.TargetSize;
import c.f.b.ImageRequest;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class DirectShareService extends ChooserTargetService {
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName componentName, IntentFilter intentFilter) {
        // Filled as targets are built; if a later step throws, the catch below still returns the
        // targets added before the failure.
        final List<ChooserTarget> targets = new ArrayList<>();
        try {
            if (Platform.supportsDirectShare() && !Utils.getFlag("hide_direct_share")) {
                final ComponentName shareComponent = new ComponentName(getPackageName(), ShareActivity.class.getCanonicalName());
                final List<Target> list = new ArrayList<>();
                // Copied into a fresh list so the sort and the insert below never modify the
                // collection the registry returned.
                list.addAll(DeviceRegistry.INSTANCE.getDevices());
                Collections.sort(list);
                // Inserted after sorting so the "everything" target always comes first, whatever
                // the device ordering.
                list.add(0, Everything.INSTANCE);
                // At most four targets: "everything" plus the first three sorted devices. With
                // five devices the list holds six and only four are offered; with no devices only
                // "everything" is offered.
                final List<Target> subList = list.subList(0, Math.min(list.size(), 4));
                for (final Target shareTarget : subList) {
                    // Phone icon is the fallback when a device has no type and its platform
                    // matches none of the checks below.
                    int iconRes = R.drawable.device_phone;
                    if (shareTarget instanceof Device) {
                        final Device device = (Device)shareTarget;
                        if (device.type == null) {
                            if (device.platform == null) {
                                iconRes = R.drawable.device_system;
                            }
                            else if (device.platform == Device.Platform.CHROME || device.platform == Device.Platform.FIREFOX || device.platform == Device.Platform.SAFARI || device.platform == Device.Platform.OPERA || device.platform == Device.Platform.EDGE) {
                                iconRes = R.drawable.device_browser;
                            }
                            else if (device.platform == Device.Platform.WINDOWS || device.platform == Device.Platform.MAC) {
                                iconRes = R.drawable.device_laptop;
                            }
                        }
                        else {
                            // Icon chosen by the position of the device type in its enum
                            switch (device.type.ordinal()) {
                                // Reordering the device type enum changes which icon each type
                                // gets.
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
                                // Keeps the phone default.
                                case 5: {
                                    break;
                                }
                                case 6: {
                                    iconRes = R.drawable.device_watch;
                                    break;
                                }
                                default: {
                                    iconRes = R.drawable.device_system;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        iconRes = R.drawable.ic_everything;
                    }
                    final ImageRequest load = Utils.loadIcon(iconRes);
                    // Scaled to 144x144 before conversion, so every target icon has the same size.
                    load.request.transform(new TargetSize(144, 144));
                    final Bundle extras = new Bundle();
                    // The chooser hands this key back to ShareActivity to identify the selected
                    // target.
                    extras.putString("stream_key", shareTarget.getKey());
                    targets.add(new ChooserTarget(shareTarget.getName(), Icon.createWithBitmap(load.toBitmap()), 0.75f, shareComponent, extras));
                }
            }
        }
        catch (Exception ex) {
            Utils.logError(ex);
        }
        return targets;
    }
}
