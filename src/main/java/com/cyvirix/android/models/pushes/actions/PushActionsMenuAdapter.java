/*
 * Turns push actions into menu items and routes a clicked item back to its action by id. Build it
 * for one push or for a selection, call populateMenu when the menu is created, then forward clicks
 * to onItemSelected or onItemSelectedForPushes.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.android.models.pushes.Push;

import java.util.ArrayList;
import java.util.List;

public class PushActionsMenuAdapter {
    private final List<PushAction> actions = new ArrayList<>();
    private final Context context;

    public PushActionsMenuAdapter(Context context, Push push) {
        this.context = context;

        // Actions without menu attributes are left out.
        for (PushAction option : push.actions.getActions()) {
            if (option.getMenuAttributes() != null) {
                actions.add(option);
            }
        }
    }

    public PushActionsMenuAdapter(Context context, List<Push> pushes) {
        this.context = context;
        // An empty list leaves no actions, so populateMenu returns false.
        actions.addAll(PushActions.forPushes(pushes));
    }

    public final boolean populateMenu(Menu menu) {
        if (actions.isEmpty()) {
            return false;
        }

        for (int i = 0; i < actions.size(); i++) {
            PushAction action = actions.get(i);
            MenuAttributes attrs = action.getMenuAttributes();

            // Using the index as the order keeps items in the sequence PushActions built them.
            MenuItem item = menu.add(Menu.NONE, attrs.getId(), i, action.getTitle(context));

            if (attrs.getIcon() != 0) {
                item.setIcon(attrs.getIcon());
            }

            item.setShowAsAction(attrs.getShowAsAction());
        }

        return true;
    }

    public final boolean onItemSelected(MenuItem menuItem, String from) {
        // The first action whose id matches wins; false means the item belongs to another handler.
        for (PushAction action : actions) {
            if (action.getMenuAttributes().getId() == menuItem.getItemId()) {
                action.perform(context, from);
                return true;
            }
        }

        return false;
    }

    public final boolean onItemSelectedForPushes(MenuItem menuItem, String from, List<Push> pushes) {
        for (PushAction action : actions) {
            if (action.getMenuAttributes().getId() == menuItem.getItemId()) {
                // One selected push is handled like a single-push click; otherwise the whole list
                // goes to performOnPushes.
                if (pushes.size() == 1) {
                    action.perform(context, from);
                } else {
                    action.performOnPushes(context, from, pushes);
                }

                return true;
            }
        }

        return false;
    }
}
