/*
 * Contract for actions on pushes: menu attributes (null for none), a title, and perform for one
 * push or performOnPushes for a selected list.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;

import com.cyvirix.android.models.pushes.Push;

import java.util.List;

public interface PushAction {
    MenuAttributes getMenuAttributes();

    String getTitle(Context context);

    void perform(Context context, String from);

    void performOnPushes(Context context, String from, List<Push> pushes);
}
