package com.cyvirix.android.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Contextual action mode for the selected pushes; ending the mode clears the selection.
 */
public class StreamAdapter$StreamActionModeCallback implements ActionMode.Callback
{
    final StreamAdapter adapter;

    public StreamAdapter$StreamActionModeCallback(StreamAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // Pushes are gathered at tap time. True means the item was handled, and the mode then
        // closes.
        boolean flag = this.adapter.menuAdapter.onItemSelectedForPushes(item, "action_mode", this.adapter.getSelectedPushes());
        if(flag)
        {
            mode.finish();
        }
        return flag;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Selection mode is switched on only when the menu got items.
        boolean flag = this.adapter.menuAdapter.populateMenu(menu);
        if(flag)
        {
            this.adapter.selector.setSelectionMode(true);
            this.adapter.c();
        }
        return flag;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Runs however the mode ends, so rows don't stay highlighted afterwards.
        this.adapter.selector.setSelectionMode(false);
        this.adapter.selector.clearSelection();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // The count serves both as the plural quantity and as the format argument.
        int i = this.adapter.selector.getSelectedIds().size();
        mode.setTitle(this.adapter.activity.getResources().getQuantityString(2131230723, i, new Object[] {
            Integer.valueOf(i)
        }));
        // The menu is cleared and refilled so its items match the current selection.
        menu.clear();
        return this.adapter.menuAdapter.populateMenu(menu);
    }
}
