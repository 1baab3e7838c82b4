package com.cyvirix.android.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for mNotifAccess. DebouncingOnClickListener drops clicks that arrive in quick
 * succession, so a double tap runs the handler once.
 */
class ExplainBackgroundNotificationActivity$$ViewInjector$1 extends DebouncingOnClickListener
{
    final ExplainBackgroundNotificationActivity$$ViewInjector injector;
    final ExplainBackgroundNotificationActivity activity;

    ExplainBackgroundNotificationActivity$$ViewInjector$1(ExplainBackgroundNotificationActivity$$ViewInjector explainbackgroundnotificationactivity$$viewinjector, ExplainBackgroundNotificationActivity explainbackgroundnotificationactivity)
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
