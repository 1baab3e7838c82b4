/*
 * Lists the device's Google accounts as tappable rows, followed by a last row that opens the
 * system flow for adding a Google account. The list is rebuilt in onResume, so an account added
 * through that row appears when the user returns. Tapping a row swaps in the authenticating
 * fragment and calls AuthenticatorActivity.authorize, or shows a toast when there is no network.
 */
package com.cyvirix.android.auth.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.substruct.network.NetworkUtils;

import app.auth.AuthenticatingFragment;

public class ChooseAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_account, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast means this fragment works only when hosted by AuthenticatorActivity.
        final AuthenticatorActivity activity = (AuthenticatorActivity) getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final Account[] googleAccounts = getGoogleAccounts();

        ViewGroup accountsRoot = (ViewGroup) activity.findViewById(R.id.accounts);
        // Clearing first keeps repeated resumes from duplicating rows.
        accountsRoot.removeAllViews();

        if (googleAccounts.length > 0) {
            for (int i = 0; i < googleAccounts.length; i++) {
                final Account account = googleAccounts[i];
                View child = inflater.inflate(R.layout.row_account, accountsRoot, false);
                TextView accountName = (TextView)child.findViewById(R.id.account_name);
                accountName.setText(account.name);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAccountSelected(activity, account);
                    }
                });
                accountsRoot.addView(child);
            }
        }

        // The add-account row is appended whether or not any Google account exists.
        View child = inflater.inflate(R.layout.row_account, null);
        TextView accountName = (TextView)child.findViewById(R.id.account_name);
        accountName.setText(R.string.desc_no_google_accounts);
        accountName.setTextColor(activity.getResources().getColor(R.color.tertiary_text));
        child.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passing the activity lets AccountManager open the add-account screen itself; the
                // result is not awaited, and the list refreshes on the next onResume.
                AccountManager.get(activity).addAccount("com.google", null, null, null, activity, null, null);
            }
        });
        accountsRoot.addView(child);
    }

    private static Account[] getGoogleAccounts() {
        final AccountManager manager = AccountManager.get(CyvirixApplication.instance);
        android.accounts.Account[] googleAccounts = manager.getAccountsByType("com.google");
        return googleAccounts;
    }

    protected static void onAccountSelected(AuthenticatorActivity activity, android.accounts.Account account) {
        // Checks connectivity first so that no token request starts while offline.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(activity, R.string.toast_no_connectivity, Toast.LENGTH_LONG).show();
        } else {
            // The back stack entry is named "choose_account" so AuthenticatorActivity can pop back
            // to this list on STATUS_ERROR.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new AuthenticatingFragment(), "authenticating")
                    .addToBackStack("choose_account")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            activity.authorize(account, false);
        }
    }
}
