/*
 * Keeps an in-memory map of devices per account, keyed by iden. getDevices returns a copy of the
 * cached map; on a miss it caches the shared empty placeholder and starts this service. doWork
 * loads the devices through SyncDevicesService, stores a fresh map and posts DevicesChangedEvent
 * so callers can ask again. invalidateDevices drops the entry so the next getDevices starts a new
 * load.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.sync.DevicesChangedEvent;
import com.cyvirix.android.sync.SyncDevicesService;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseIntentService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class LoadDevicesService extends BaseIntentService {
    public static final Map emptyDevices = new LinkedHashMap<>();
    private static final Map devicesCache = new HashMap<>();

    public LoadDevicesService() {
        super("LoadDevicesService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
        Set<Device> devices = SyncDevicesService.loadDevices(account);
        // This is the lock the static synchronized methods use, so getDevices never sees the entry
        // half swapped.
        synchronized (LoadDevicesService.class) {
            devicesCache.remove(account);
            Map<String, Device> cache = new LinkedHashMap<>();
            // Order follows the set's iteration; a repeated iden keeps the later device.
            for (Device device : devices) {
                cache.put(device.iden, device);
            }
            devicesCache.put(account, cache);
        }
        EventBus.getDefault().post(new DevicesChangedEvent());
    }

    public static synchronized Map<String, Device> getDevices(Account account) {
        Map<String, Device> devices = (Map<String, Device>) devicesCache.get(account);
        // The placeholder counts as cached, so calls during a load get an empty copy and start no
        // second service.
        if (devices != null) {
            return new LinkedHashMap<>(devices);
        }

        // Not cached yet: hand out a copy of the empty placeholder and load the devices in the background
        devicesCache.put(account, emptyDevices);
        Intent intent = new Intent(CyvirixApplication.instance, LoadDevicesService.class);
        // KEY_ACCOUNT_NAME is "authAccount", the extra doWork reads.
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        CyvirixApplication.instance.startService(intent);

        return new LinkedHashMap<>(emptyDevices);
    }

    public static synchronized void invalidateDevices(Account account) {
        devicesCache.remove(account);
    }
}
