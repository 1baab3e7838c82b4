/*
 * Lets the user pick the account shown by a newly placed inbox widget. The activity reads the
 * widget id from its launching intent and shows SelectAccountFragment. When bindAccount is called,
 * it saves the account name under a key for that widget, redraws the widget at once, and returns
 * RESULT_OK carrying the id.
 */
package com.cyvirix.android.widget;

import android.accounts.Account;
import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.AuthenticatedActivity;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.EventProperties;
import com.cyvirix.substruct.util.AppSetup;

public class InboxWidgetConfigurationActivity extends AuthenticatedActivity {
    protected int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting as cancelled means leaving without choosing an account tells the widget host to
        // discard the widget.
        setResult(RESULT_CANCELED);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, widgetId keeps its field default of 0, not INVALID_APPWIDGET_ID.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_basic);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            EventProperties event = new EventProperties();
            event.put("screen", "widget_configuration");
            Analytics.track("android_goto", event);

            getFragmentManager().beginTransaction().add(R.id.content, new SelectAccountFragment(), "SelectAccountFragment").commit();
        }
    }

    protected final void bindAccount(Account account) {
        // For widget id 12 this writes the key "widget_12_account".
        AppSetup.putString("widget_" + widgetId + "_account", account.name);

        InboxWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);

        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host expects the widget id back in the result intent.
        setResult(RESULT_OK, intent);

        finish();
    }
}
