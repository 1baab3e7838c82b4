/*
 * Asks for confirmation before deleting one or several pushes, and on confirm marks each push for
 * resync rather than removing it here. Tracking runs before the dialog, so the event is reported
 * even when the user cancels.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;

import java.util.ArrayList;
import java.util.List;

public class DeleteAction extends BasePushAction {
    public DeleteAction(Push push) {
        super(push);
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(2131165331);
    }

    @Override
    protected final String getActionType() {
        return "delete";
    }

    @Override
    public final MenuAttributes getMenuAttributes() {
        return new MenuAttributes() {
            @Override
            public final int getId() {
                return R.id.a_delete;
            }

            @Override
            public final int getShowAsAction() {
                return MenuItem.SHOW_AS_ACTION_IF_ROOM;
            }

            @Override
            public final int getIcon() {
                return 2130837667;
            }
        };
    }

    @Override
    public final void perform(Context context, String from) {
        super.perform(context, from);

        // Wraps the single push in a one-element list so both entry points share the same dialog.
        List<Push> pushes = new ArrayList<>(1);
        pushes.add(getPush());
        showConfirmDialog(context, pushes);
    }

    @Override
    public final void performOnPushes(Context context, String from, List<Push> pushes) {
        // Called for a multi-selection; the list holds every selected push, not only the one this
        // action was built with.
        super.performOnPushes(context, from, pushes);
        showConfirmDialog(context, pushes);
    }

    private void showConfirmDialog(Context context, final List<Push> pushes) {
        // The count is passed twice, once to pick the plural form and once as the format argument,
        // so 3 pushes picks the plural text and fills it with 3.
        String message = context.getResources().getQuantityString(2131230722, pushes.size(), pushes.size());

        new MaterialDialog.Builder(context).content(message).positiveText(2131165331).negativeText(2131165321).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog dialog) {
                for (Push push : pushes) {
                    push.markForResync();
                }
            }
        }).build().show();
    }
}
