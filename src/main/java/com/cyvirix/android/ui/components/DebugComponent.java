/*
 * Adds one options menu item with a caller-supplied id and title, in debuggable builds only, and
 * runs the caller's Runnable when that item is chosen. Several instances can share an activity as
 * long as their ids differ, because each handler matches only its own id.
 */
package com.cyvirix.android.ui.components;

import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.AndroidUtils;

public class DebugComponent extends Component
{
    private final int menuItemId;
    private final String title;
    private final Runnable action;

    public DebugComponent(BaseActivity activity, int menuItemId, String title, Runnable action)
    {
        super(activity);
        this.menuItemId = menuItemId;
        this.title = title;
        this.action = action;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        if (AndroidUtils.isDebuggable())
        {
            menu.add(Menu.NONE, menuItemId, Menu.NONE, title);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == menuItemId)
        {
            // The action runs on the menu callback's thread, and returning true reports the
            // selection as handled.
            action.run();
            return true;
        }
        return false;
    }
}
