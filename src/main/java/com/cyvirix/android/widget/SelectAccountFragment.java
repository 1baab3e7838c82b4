/*
 * Shows the device's accounts as tappable rows and, when one is tapped, ties that account to the
 * widget being configured. The rows are rebuilt each time the fragment resumes. A tap writes the
 * widget-to-account mapping into the default shared preferences, asks the widget provider to
 * update that widget, and finishes the host activity with an OK result. The host must be an
 * InboxWidgetConfigurationActivity, because the tap handler casts getActivity() to it and reads
 * its widgetId.
 */
package com.cyvirix.android.widget;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.accounts.AccountsUtils;

public class SelectAccountFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_select_account, container, false);

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Activity activity = getActivity();
        activity.setTitle(R.string.activity_label_widget_select_account);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The container is looked up through the activity, so the fragment's inflated layout must
        // already be attached to the activity's view hierarchy.
        ViewGroup accountsRoot = (ViewGroup) activity.findViewById(R.id.accounts);
        // onResume runs again each time the screen returns, so old rows are cleared first; without
        // this, every resume would append another copy of the list.
        accountsRoot.removeAllViews();

        final Account[] accounts = AccountsUtils.getAccounts();

        for (int i = 0; i < accounts.length; i++)
        {
            // A final local is needed so that the anonymous click listener can capture this row's
            // account.
            final Account account = accounts[i];

            View row = inflater.inflate(R.layout.row_account, accountsRoot, false);
            TextView name = (TextView) row.findViewById(R.id.account_name);
            name.setText(account.name);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onAccountSelected(account);
                }
            });

            accountsRoot.addView(row);
            // A divider is added after every row, including the last one.
            accountsRoot.addView(inflater.inflate(R.layout.row_divider, accountsRoot, false));
        }
    }

    private void onAccountSelected(Account account)
    {
        // The preference key embeds the widget id, so each widget instance keeps its own account;
        // for example, widget id 7 is stored under "widget_7_account".
        InboxWidgetConfigurationActivity activity = (InboxWidgetConfigurationActivity) getActivity();

        // Store the association between the widget and the account so we know which account to
        // display for given widget.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("widget_" + activity.widgetId + "_account", account.name)
                .apply();

        // Prepare the widget for the selected account.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        InboxWidgetProvider.updateWidget(activity, appWidgetManager, activity.widgetId);

        // Make sure we pass back the original appWidgetId.
        Intent result = new Intent();
        // The widget id goes back in the result so the widget host knows which widget finished
        // configuring.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
