package com.cyvirix.android.ui.components;

import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.AndroidUtils;

/**
 * Forces a sync when selected on the options menu
 * */
public class ForceSyncComponent extends Component
{
    public ForceSyncComponent(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // The item is added only in debuggable builds. The id here must match the one checked in
        // onOptionsItemSelected.
        if (AndroidUtils.isDebuggable())
        {
            menu.add(Menu.NONE, R.id.debug_force_sync, Menu.NONE, "Force Sync");
            return true;
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.debug_force_sync)
        {
            // Asks the sync receiver for an immediate sync instead of waiting for its own schedule.
            SyncReceiver.scheduleSync();
            return true;
        }
        return false;
    }
}
