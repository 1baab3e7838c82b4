/*
 * Adds an options menu item, in debuggable builds only, that flips ApiEndpoints' debug flag.
 * onCreateOptionsMenu labels the item from ApiEndpoints.isDebug, and onOptionsItemSelected calls
 * toggleDebug and then invalidates the menu. The platform then rebuilds the menu, so the label
 * follows the new state.
 */
package com.cyvirix.android.ui.components;

import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.AndroidUtils;

public class ChrisScopeComponent extends Component
{
    public ChrisScopeComponent(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        if (AndroidUtils.isDebuggable())
        {
            // The title given here is replaced just below, so only the title chosen by isDebug is
            // ever seen.
            MenuItem item = menu.add(0, R.id.debug_chris_scope_toggle, 0, "ChrisScope");

            if (ApiEndpoints.isDebug())
            {
                item.setTitle("Turn off ChrisScope");
            }
            else
            {
                item.setTitle("Turn on ChrisScope");
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Matches on the item id alone; there is no debuggable check in this handler.
        if (item.getItemId() == R.id.debug_chris_scope_toggle)
        {
            ApiEndpoints.toggleDebug();
            activity.invalidateOptionsMenu();
            return true;
        }
        return false;
    }
}
