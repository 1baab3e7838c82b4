/*
 * Opens a file push that already has a local file by launching the push's chooser intent after
 * tracking the action.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;

public class OpenAction extends BasePushAction {
    public OpenAction(Push push) {
        super(push);
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(2131165390);
    }

    @Override
    protected final String getActionType() {
        return "open";
    }

    @Override
    public final MenuAttributes getMenuAttributes() {
        return new MenuAttributes() {
            @Override
            public final int getId() {
                return R.id.a_open_file;
            }

            @Override
            public final int getShowAsAction() {
                // Always placed in the overflow menu.
                return MenuItem.SHOW_AS_ACTION_NEVER;
            }

            @Override
            public final int getIcon() {
                // Zero means no icon, since PushActionsMenuAdapter sets an icon only when this is
                // nonzero.
                return 0;
            }
        };
    }

    @Override
    public final void perform(Context context, String from) {
        super.perform(context, from);
        // Tracking happens before the launch, so it is reported even if startActivity throws.
        context.startActivity(getPush().getChooserIntent());
    }
}
