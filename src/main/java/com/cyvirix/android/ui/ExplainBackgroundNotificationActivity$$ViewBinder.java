package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExplainBackgroundNotificationActivity$$ViewBinder<T extends ExplainBackgroundNotificationActivity> implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        target.mNotifAccess = (View)finder.findRequiredView(source, 2131624105, "field 'mNotifAccess' and method 'enableNotificationAccess'");
        target.mNotifAccess.setOnClickListener(new NotifAccessClick(this, target));
    }

    @Override
    public void unbind(T target)
    {
        // Only this view reference is cleared.
        target.mNotifAccess = null;
    }

    /**
     * Click handler for mNotifAccess. DebouncingOnClickListener drops clicks that arrive in quick
     * succession, so a double tap runs the handler once.
     */
    static class NotifAccessClick extends DebouncingOnClickListener
    {
        final ExplainBackgroundNotificationActivity$$ViewBinder injector;
        final ExplainBackgroundNotificationActivity activity;

        NotifAccessClick(ExplainBackgroundNotificationActivity$$ViewBinder explainbackgroundnotificationactivity$$viewinjector, ExplainBackgroundNotificationActivity explainbackgroundnotificationactivity)
        {
            injector = explainbackgroundnotificationactivity$$viewinjector;
            activity = explainbackgroundnotificationactivity;
        }

        /**
         * The clicked view and both stored references are unused; only the static handler runs.
         */
        @Override
        public final void doClick(View view)
        {
            ExplainBackgroundNotificationActivity.onNotificationAccessResolved();
        }
    }
}
