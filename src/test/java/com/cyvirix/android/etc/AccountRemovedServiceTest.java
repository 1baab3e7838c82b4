package com.cyvirix.android.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.push.Device;
import app.model.push.Push;
import app.sync.SyncType;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.Prefs;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AccountRemovedServiceTest {
    private static int count(Uri uri) {
        try (Cursor cursor = ContentResolverHelper.queryRows(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void removalWipesSyncedDataAndTellsTheScreens() throws Exception {
        String apiKey = TestServer.signIn("removed@example.com");
        JSONObject device = TestServer.server.call(apiKey, "POST", "/v2/devices", new JSONObject().put("nickname", "Old").put("type", "android"));
        QuatedorProvider.insertSyncable(new Device(device), device);
        JSONObject push = TestServer.server.call(apiKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("body", "x"));
        PushesProvider.insertPush(new Push(push), push);
        Prefs.putString("latest_threads", "[]");
        assertEquals(1, count(PushesContract.CONTENT_URI));
        assertEquals(1, count(SyncType.DEVICES.getTableUri()));

        Robolectric.buildService(AccountRemovedService.class, new Intent()).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; Prefs.getString("latest_threads") != null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        assertEquals(0, count(PushesContract.CONTENT_URI));
        assertEquals(0, count(SyncType.DEVICES.getTableUri()));
        assertNull(Prefs.getString("latest_threads"));
        assertNotNull(EventBus.getDefault().getStickyEvent(AccountUtil.AccountRemovedEvent.class));
    }
}
