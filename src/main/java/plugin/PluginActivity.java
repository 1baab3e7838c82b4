package plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.android.R;

/**
 * Base of the Tasker / Locale edit screens. The subclass puts its settings into the bundle in
 * saveResult and returns the blurb; "save" hands both back to the host app, any other way out
 * returns no settings.
 */
public abstract class PluginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_plugin);
        // The app theme has no action bar: the toolbar carries the Save and Don't save menu.
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    /**
     * Fills the bundle with the settings to save and returns the blurb shown by the host app.
     */
    protected abstract String saveResult(Bundle forSaving);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
        menu.findItem(R.id.twofortyfouram_locale_menu_dontsave).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.twofortyfouram_locale_menu_save).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.twofortyfouram_locale_menu_dontsave) {
            finish();
            return true;
        } else if (id == R.id.twofortyfouram_locale_menu_help) {
            return true;
        } else if (id == R.id.twofortyfouram_locale_menu_save) {
            Bundle bundle = new Bundle();
            bundle.putInt(PluginBundles.KEY_VERSION_CODE, 1);
            String blurb = saveResult(bundle);

            int maxBlurbLength = getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                    (blurb.length() > maxBlurbLength) ? blurb.substring(0, maxBlurbLength) : blurb);
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
