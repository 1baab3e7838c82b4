package com.cyvirix.android.sync;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.cyvirix.android.models.streams.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import quatedor.QuatedorContract;

@RunWith(RobolectricTestRunner.class)
public class SyncableCacheTest {
    private static void store(ContentResolver resolver, double created, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("created", created);
        values.put("data", data.toString());
        resolver.insert(QuatedorContract.Devices.CONTENT_URI, values);
    }

    @Test
    public void aStoredRowThatDoesNotParseIsSkippedAndTheRestLoad() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        store(resolver, 1, new JSONObject().put("nickname", "Old phone"));
        store(resolver, 2, new JSONObject().put("iden", "tablet").put("nickname", "Tablet").put("active", true));

        SyncableCache.devices.invalidate();
        List<Device> devices = SyncableCache.devices.getItemsCopy();
        assertEquals(1, devices.size());
        assertEquals("tablet", devices.get(0).iden);
    }
}
