package app.base;

import android.view.MenuItem;

/** A plain screen whose up button goes back. */
public abstract class SimpleActivity extends BaseActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
