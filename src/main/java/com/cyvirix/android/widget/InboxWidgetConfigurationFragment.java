/*
 * Lists the device's accounts so the user can pick one for an inbox widget, and passes the choice
 * to the host InboxWidgetConfigurationActivity through bindAccount. onCreateView only inflates the
 * empty screen. onResume refills the account_list container each time the fragment resumes, and
 * with exactly one account it binds that account at once without showing any rows.
 */
package com.cyvirix.android.widget;

import android.accounts.Account;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.util.AccountData;
import com.cyvirix.android.util.AccountUtils;

public class InboxWidgetConfigurationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup)inflater.inflate(R.layout.account_list_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be an InboxWidgetConfigurationActivity, or this cast throws
        // ClassCastException.
        final InboxWidgetConfigurationActivity activity = (InboxWidgetConfigurationActivity)this.getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup list = (ViewGroup)activity.findViewById(R.id.account_list);
        // Cleared first because onResume runs again after every pause, and rows would otherwise
        // pile up.
        list.removeAllViews();

        Account[] accounts = AccountUtils.getAccounts();
        // With zero accounts the loop below adds nothing, so the list stays empty.
        if (accounts.length == 1) {
            activity.bindAccount(accounts[0]);
        } else {
            for (final Account account : accounts) {
                // Every row shows the same real name from AccountData, with the account's name as
                // the email line.
                ViewGroup accountView = (ViewGroup)inflater.inflate(R.layout.account_list_item, list, false);
                ((TextView)accountView.findViewById(R.id.account_real_name)).setText(AccountData.getRealName());
                ((TextView)accountView.findViewById(R.id.account_email_address)).setText(account.name);
                accountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.bindAccount(account);
                    }
                });
                list.addView(accountView);
                // A divider follows every row, including the last one.
                list.addView(inflater.inflate(R.layout.horizontal_divider_padded, list, false));
            }
        }
    }
}
