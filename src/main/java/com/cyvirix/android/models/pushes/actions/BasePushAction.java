/*
 * Base for push actions: it holds the push an action applies to and reports a "push_action"
 * analytics event naming the subclass's action type. Subclasses override perform and call super
 * first, so tracking happens before their own work.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.Strings;

import java.util.List;

public abstract class BasePushAction implements PushAction {
    private final Push push;

    public BasePushAction(Push push) {
        this.push = push;
    }

    public final Push getPush() {
        return this.push;
    }

    @Override
    public MenuAttributes getMenuAttributes() {
        return null;
    }

    @Override
    public void perform(Context context, String from) {
        trackAction(from);
    }

    @Override
    public void performOnPushes(Context context, String from, List<Push> pushes) {
        trackAction(from);
    }

    private void trackAction(String from) {
        Analytics.EventBuilder event = Analytics.newEvent("push_action").putString("type", getActionType());

        if (!Strings.isEmpty(from)) {
            event.putString("from", from);
        }

        event.report();
    }

    protected abstract String getActionType();
}
