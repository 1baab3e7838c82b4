/*
 * Copies a push's display text: the action is tracked, then a copy service is started with the
 * text as EXTRA_TEXT.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.CopyService;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.substruct.app.BaseApplication;

public class CopyAction extends BasePushAction {
    public CopyAction(Push push) {
        super(push);
    }

    @Override
    public final String getTitle(Context context) {
        // Links get one title resource and every other push type gets the other.
        return getPush().type == PushType.LINK ? context.getString(2131165329) : context.getString(2131165328);
    }

    @Override
    protected final String getActionType() {
        return "copy";
    }

    @Override
    public final MenuAttributes getMenuAttributes() {
        return new MenuAttributes() {
            @Override
            public final int getId() {
                return R.id.a_copy;
            }

            @Override
            public final int getShowAsAction() {
                // Never shown on the action bar; it goes to the overflow menu.
                return MenuItem.SHOW_AS_ACTION_NEVER;
            }

            @Override
            public final int getIcon() {
                return 2130837657;
            }
        };
    }

    @Override
    public final void perform(Context context, String from) {
        // Tracking runs first, so the event is reported even if starting the service fails.
        super.perform(context, from);

        // The intent targets the service through the application instance, while the passed
        // context starts it.
        Intent intent = new Intent(BaseApplication.instance, CopyService.class);
        intent.putExtra(Intent.EXTRA_TEXT, getPush().getDisplayText());
        context.startService(intent);
    }
}
