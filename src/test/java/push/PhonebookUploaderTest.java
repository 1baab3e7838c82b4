package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvirix.android.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;

@RunWith(RobolectricTestRunner.class)
public class PhonebookUploaderTest {
    /** The phone's contacts, as the contacts provider answers a phone-number query. */
    public static class Contacts extends ContentProvider {
        static final MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
            for (rows.moveToPosition(-1); rows.moveToNext(); ) {
                copy.addRow(new Object[]{rows.getString(0), rows.getString(1), rows.getInt(2)});
            }
            return copy;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static JSONObject blob(String apiKey, String key) throws Exception {
        return TestServer.server.call(apiKey, "POST", "/v3/get-permanent", new JSONObject().put("key", key));
    }

    @Test
    public void phonebookIsUploadedOnceADayWithSmsSyncAndPermission() throws Exception {
        String apiKey = TestServer.signIn("phonebook@example.com");
        String deviceIden = TestServer.server.call(apiKey, "POST", "/v2/devices", new JSONObject().put("nickname", "Phone").put("type", "android")).getString("iden");
        AccountUtil.setDeviceIden(deviceIden);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.rows.addRow(new Object[]{"Ann", "+15550001", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        Contacts.rows.addRow(new Object[]{"Bob", "+15550002", ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM});
        Contacts.rows.addRow(new Object[]{"", "+15550003", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});

        // Without SMS sync nothing goes up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhonebookUploader.uploadPhonebook();
        try {
            blob(apiKey, "phonebook_" + deviceIden);
            fail("uploaded without SMS sync");
        } catch (IOException expected) {
        }

        UserSettings.putBoolean("sms_sync_enabled", true);
        PhonebookUploader.uploadPhonebook();
        JSONArray phonebook = blob(apiKey, "phonebook_" + deviceIden).getJSONObject("data").getJSONArray("phonebook");
        assertEquals(2, phonebook.length());
        for (int i = 0; i < phonebook.length(); i++) {
            JSONObject contact = phonebook.getJSONObject(i);
            assertEquals(contact.getString("name").equals("Ann") ? "mobile" : "other", contact.getString("phone_type"));
        }

        // Within a day a changed phonebook waits.
        Contacts.rows.addRow(new Object[]{"Cy", "+15550004", ContactsContract.CommonDataKinds.Phone.TYPE_WORK});
        PhonebookUploader.uploadPhonebook();
        assertEquals(2, blob(apiKey, "phonebook_" + deviceIden).getJSONObject("data").getJSONArray("phonebook").length());
    }
}
