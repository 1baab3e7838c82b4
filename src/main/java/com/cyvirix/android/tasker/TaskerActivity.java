/*
 * Base edit screen for a plug-in setting. It starts with RESULT_CANCELED and offers save and
 * don't-save menu actions. On save it asks the subclass, through buildBlurb, to fill a settings
 * bundle and return a summary, and sends both back with RESULT_OK.
 */
package com.cyvirix.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.base.AuthenticatedActivity;

public abstract class TaskerActivity extends AuthenticatedActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so leaving by back or don't-save reports cancellation.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarExtended = (ViewGroup) findViewById(R.id.toolbar_extended);
        setSupportActionBar(toolbar);
    }

    /**
     * Must write the subclass's settings into the bundle and return a non-null summary, since its
     * length is read right after.
     */
    protected abstract String buildBlurb(Bundle bundle);

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
        menu.findItem(R.id.twofortyfouram_locale_menu_dontsave).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.twofortyfouram_locale_menu_save).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.twofortyfouram_locale_menu_dontsave:
                finish();
                return true;

            case R.id.twofortyfouram_locale_menu_help:
                // Help is consumed with no action.
                return true;

            case R.id.twofortyfouram_locale_menu_save:
                Bundle bundle = new Bundle();
                // Each saved bundle carries version code 1 under this key, alongside whatever
                // buildBlurb adds.
                bundle.putInt("com.cyvirix.android.tasker.VERSION_CODE", 1);
                final String blurb = buildBlurb(bundle);

                final Intent resultIntent = new Intent();
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                // Blurbs over the resource limit are cut: with a limit of 60, a 75-character blurb
                // keeps its first 60 characters.
                final int maxBlurbLength = getResources()
                        .getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                        (blurb.length() > maxBlurbLength) ? blurb.substring(0, maxBlurbLength) : blurb);
                setResult(RESULT_OK, resultIntent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
