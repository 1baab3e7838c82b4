/*
 * Builds the ordered actions for one push and chooses the actions for a selection of pushes.
 */
package com.cyvirix.android.models.pushes.actions;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;

import java.util.ArrayList;
import java.util.List;

public class PushActions {
    private final List<PushAction> actions = new ArrayList<>();
    private final Push push;

    public PushActions(Push push) {
        this.push = push;
        // Share comes first and Delete last, and the menu adapter uses list position as menu
        // order.
        actions.add(new ShareAction(this.push));

        // A file without a local URI gets Download, one with a local URI gets Open, links and
        // notes get Copy, and other types get no middle action.
        if (push.type == PushType.FILE && push.getFileUri() == null) {
            actions.add(new DownloadAction(this.push));
        } else if (push.type == PushType.FILE) {
            actions.add(new OpenAction(this.push));
        } else if (this.push.type == PushType.LINK || this.push.type == PushType.NOTE) {
            actions.add(new CopyAction(this.push));
        }

        actions.add(new DeleteAction(this.push));
    }

    public final List<PushAction> getActions() {
        return actions;
    }

    public static List<PushAction> forPushes(List<Push> pushes) {
        List<PushAction> actions = new ArrayList<>();

        if (!pushes.isEmpty()) {
            if (pushes.size() == 1) {
                Push push = pushes.get(0);
                actions.addAll(push.actions.actions);
            } else {
                // Several pushes get only Delete, bound to the first push; the full list reaches
                // it later through performOnPushes.
                actions.add(new DeleteAction(pushes.get(0)));
            }
        }

        return actions;
    }
}
