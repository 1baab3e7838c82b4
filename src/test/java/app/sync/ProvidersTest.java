package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.push.Device;
import app.model.push.Push;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    @Test
    public void pushStoredInProviderLoadsBack() throws Exception {
        JSONObject json = new JSONObject("{\"iden\":\"p1\",\"active\":true,\"created\":1.5e9,\"modified\":1.5e9,"
                + "\"type\":\"link\",\"direction\":\"self\",\"title\":\"T\",\"body\":\"B\",\"url\":\"http://x.test/\"}");
        PushesProvider.insertPush(new Push(json), json);

        Push loaded = Push.load(Push.pushUri("p1"));
        assertEquals(Push.PushType.LINK, loaded.type);
        assertEquals("T", loaded.title);
        assertEquals("B", loaded.body);
        assertEquals("http://x.test/", loaded.url);
    }

    @Test
    public void syncCacheFindsStoredDeviceByIden() throws Exception {
        JSONObject json = new JSONObject("{\"iden\":\"d1\",\"active\":true,\"created\":1.5e9,\"modified\":1.5e9,"
                + "\"nickname\":\"Desk\",\"type\":\"windows\",\"icon\":\"desktop\"}");
        QuatedorProvider.insertSyncable(new Device(json), json);
        SyncCache.invalidateCaches();

        assertEquals("d1", SyncCache.devices.getByKey("d1").iden);
        assertNull(SyncCache.devices.getByKey("missing"));
    }
}
