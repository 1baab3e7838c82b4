/*
 * Shares a push by launching its share intent after tracking the action.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;

public class ShareAction extends BasePushAction {
    public ShareAction(Push push) {
        super(push);
    }

    @Override
    public final String getTitle(Context context) {
        // The title is the same for every push type.
        return context.getString(2131165430);
    }

    @Override
    protected final String getActionType() {
        return "share";
    }

    @Override
    public final MenuAttributes getMenuAttributes() {
        return new MenuAttributes() {
            @Override
            public final int getId() {
                return R.id.a_share;
            }

            @Override
            public final int getShowAsAction() {
                // Shown on the action bar when there is room; PushActions always lists it first,
                // so it gets the lowest menu order.
                return MenuItem.SHOW_AS_ACTION_IF_ROOM;
            }

            @Override
            public final int getIcon() {
                return 2130837666;
            }
        };
    }

    @Override
    public final void perform(Context context, String from) {
        super.perform(context, from);
        // The intent comes entirely from the push; this action adds nothing to it.
        context.startActivity(getPush().getShareIntent());
    }
}
