/*
 * Screen base for sending a push: the user picks a sending account in the from spinner and a
 * target in the to spinner, and a subclass builds and sends the content in onSendPressed. onCreate
 * reads the accounts, and onActivityCreated fills the account spinner and restores its selection.
 * The account spinner's listener then calls invalidateTargets, which loads targets on a thread
 * pool and, once the activity is resumed, stores them in mTargets and rebuilds the target spinner.
 * mTargets is null while a load runs, and the push menu action exists only while it holds at least
 * one target. Pushing stores the chosen target id per account in KV, and a later visit preselects
 * it.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.accounts.AccountsUtils;
import com.cyvirix.android.models.Contact;
import com.cyvirix.android.models.Device;
import com.cyvirix.android.models.PushTarget;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.app.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the content views and onSendPressed. The host must be a PushActivity whose
 * layout holds the from, to, loading and targets views, because every lookup goes through
 * activity.findViewById.
 */
abstract class PushFragment extends Fragment {
    /**
     * Bundle keys for the from spinner position and the selected target id, written in
     * onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_ACCOUNT_INDEX = "account_index";
    private static final String STATE_TARGET_ID = "target_id";

    /**
     * This array backs the from spinner's adapter, so any from spinner position indexes straight
     * into it.
     */
    private Account[] mAccounts;
    /**
     * Targets of the currently selected account. It is null before the first load and during every
     * reload, and only a load whose account still matches the from spinner may set it.
     */
    protected List<PushTarget> mTargets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the push action never appears.
        setHasOptionsMenu(true);
        mAccounts = AccountsUtils.getAccounts();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        final PushActivity activity = (PushActivity) getActivity();

        activity.setTitle(R.string.activity_label_push);

        // With no accounts there is nothing to push from, so the screen closes and shows the
        // loading error toast.
        if (mAccounts.length == 0) {
            activity.finish();

            Toast.makeText(activity, R.string.toast_error_loading_devices, Toast.LENGTH_LONG).show();
        } else {
            // Defaults are the first account and target id 0, which means no preselected target. A
            // saved state overrides both.
            int selectedAccountIndex = 0;
            long selectedTargetId = 0;
            if (savedInstanceState != null) {
                selectedAccountIndex = savedInstanceState.getInt(STATE_ACCOUNT_INDEX);
                selectedTargetId = savedInstanceState.getLong(STATE_TARGET_ID);
            }

            final LayoutInflater inflater = LayoutInflater.from(activity);

            final Spinner fromSpinner = (Spinner) activity.findViewById(R.id.from);
            // Both views show account.name rather than the Account's toString. The drop-down
            // reuses convertView when one is given and otherwise inflates row_spinner.
            fromSpinner.setAdapter(new ArrayAdapter<Account>(activity, R.layout.spinner_content, mAccounts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    Account account = getItem(position);

                    final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    text1.setText(account.name);

                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        view = inflater.inflate(R.layout.row_spinner, parent, false);
                    }

                    Account account = getItem(position);

                    final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    text1.setText(account.name);

                    return view;
                }
            });

            // A saved non-zero index wins. Otherwise an authAccount extra selects the account with
            // that exact name. For example, with no saved state and an extra equal to
            // mAccounts[1].name, position 1 is selected. If no name matches, the spinner keeps
            // position 0. A saved index of 0 cannot be told apart from no saved state, so the
            // extra is used then too.
            if (!activity.getIntent().hasExtra("authAccount") || selectedAccountIndex != 0) {
                fromSpinner.setSelection(selectedAccountIndex);
            } else {
                final String authAccount = activity.getIntent().getStringExtra("authAccount");
                for (int i = 0; i < mAccounts.length; i++) {
                    if (mAccounts[i].name.equals(authAccount)) {
                        fromSpinner.setSelection(i);
                        break;
                    }
                }
            }

            // The target to preselect is the saved id if it is non-zero. Otherwise it is the KV
            // value under "<account name>_last_target_id" for the account chosen just above, the
            // same key that onOptionsItemSelected writes. It is read once here, before any
            // selection callback runs.
            final long restoreTargetId = selectedTargetId != 0 ? selectedTargetId : KV.getLong(String.format(Locale.US, "%s_last_target_id", mAccounts[fromSpinner.getSelectedItemPosition()].name));

            // The spinner also reports its initial selection to this listener, which is how the
            // first target load starts. Every later account change reloads targets too.
            fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private boolean mFirstChange = true;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only the first selection restores the previously used target
                    long selectedId = 0;
                    if (mFirstChange) {
                        mFirstChange = false;
                        selectedId = restoreTargetId;
                    }

                    // The position indexes mAccounts directly, because the adapter is backed by
                    // that same array.
                    final Account account = mAccounts[position];
                    invalidateTargets(account, selectedId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final PushActivity activity = (PushActivity) getActivity();

        final Spinner fromSpinner = (Spinner) activity.findViewById(R.id.from);
        final Spinner toSpinner = (Spinner) activity.findViewById(R.id.to);

        outState.putInt(STATE_ACCOUNT_INDEX, fromSpinner.getSelectedItemPosition());
        // Stores 0 when targets are not loaded or nothing is selected. On restore, 0 makes
        // onActivityCreated fall back to the KV value.
        outState.putLong(STATE_TARGET_ID, (mTargets != null && toSpinner.getSelectedItemPosition() != -1) ? mTargets.get(toSpinner.getSelectedItemPosition()).getId() : 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // invalidateTargets calls invalidateOptionsMenu both when it clears mTargets and when it
        // sets it. The push action is therefore hidden during a load and for an empty result.
        if (mTargets != null && mTargets.size() > 0) {
            inflater.inflate(R.menu.activity_push, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        final PushActivity activity = (PushActivity) getActivity();

        switch (item.getItemId()) {
            case R.id.menu_push:
                final Spinner fromSpinner = (Spinner) activity.findViewById(R.id.from);
                final Spinner toSpinner = (Spinner) activity.findViewById(R.id.to);

                // Both spinner positions index their backing data. The push action exists only
                // while mTargets is non-empty, so the to spinner has a list to index.
                final Account account = mAccounts[fromSpinner.getSelectedItemPosition()];
                final PushTarget target = mTargets.get(toSpinner.getSelectedItemPosition());

                // Written before the token request, so the target is remembered even if getting
                // the token then fails.
                KV.setLong(String.format(Locale.US, "%s_last_target_id", account.name), target.getId());

                // Requests a "default" token for the chosen account. On success, the subclass
                // starts the send and the activity is finished 160 ms later through its handler.
                // On error, a toast is shown and the screen stays open.
                activity.getAuthToken(account, "default", new BaseActivity.AuthTokenCallbacks() {
                    @Override
                    public void onAuthTokenReceived(Account account, String authToken) {
                        onSendPressed(activity, account, authToken, target);

                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 160L);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(activity, R.string.toast_error_pushing, Toast.LENGTH_LONG).show();
                    }
                });

                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Sets an adapter over targets on the to spinner, selects the entry whose id equals
     * selectedId, and adds the add-friend listener. It returns without doing anything once the
     * fragment is detached (getActivity() returns null) or the to view is absent.
     */
    private void setupDevicesSpinner(List<PushTarget> targets, final long selectedId) {
        final PushActivity activity = (PushActivity) getActivity();

        if (activity != null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);

            final Spinner toSpinner = (Spinner) activity.findViewById(R.id.to);
            if (toSpinner == null) {
                return;
            }

            toSpinner.setAdapter(new ArrayAdapter<PushTarget>(activity, R.layout.spinner_content, targets) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);

                    final PushTarget target = getItem(position);
                    final TextView text1 = (TextView) view.findViewById(android.R.id.text1);

                    text1.setText(target.getName());
                    // Only the left padding is forced to 0. Top, right and bottom keep the values
                    // the view already has.
                    text1.setPadding(0, text1.getPaddingTop(), text1.getPaddingRight(), text1.getPaddingBottom());

                    // Devices get the device icon. Every other target, contacts included, gets the
                    // contact icon.
                    if (target instanceof Device) {
                        text1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.clickable_device), null, null, null);
                    } else {
                        text1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.clickable_contact), null, null, null);
                    }

                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        view = inflater.inflate(R.layout.row_spinner, parent, false);
                    }

                    PushTarget target = getItem(position);

                    final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    final TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                    text1.setText(target.getName());

                    // Only contacts get a second line with their email. text2 is hidden in every
                    // other case, which also clears a reused row that last showed a contact.
                    if (target instanceof Contact) {
                        text2.setVisibility(View.VISIBLE);
                        text2.setText(((Contact) target).email);
                    } else {
                        text2.setVisibility(View.GONE);
                    }

                    if (target instanceof Device) {
                        text1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.selectable_device), null, null, null);
                    } else {
                        text1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.selectable_contact), null, null, null);
                    }

                    return view;
                }
            });

            // If no id matches, for example selectedId 0 when nothing was remembered, the spinner
            // keeps the adapter's first item.
            for (int i = 0; i < targets.size(); i++) {
                final PushTarget target = targets.get(i);
                if (target.getId() == selectedId) {
                    toSpinner.setSelection(i);
                    break;
                }
            }

            toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    final PushTarget target = (PushTarget)adapterView.getItemAtPosition(position);
                    // The add-friend entry acts as a button, not a selection. The spinner jumps
                    // back to position 0, and InviteFriendsActivity is started through the
                    // activity, so its result with request code 737 reaches the activity's
                    // onActivityResult rather than this fragment.
                    if (target instanceof LoadPushTargetsTask.AddFriendPushTarget) {
                        toSpinner.setSelection(0);
                        Intent addFriends = new Intent(activity, InviteFriendsActivity.class);
                        activity.startActivityForResult(addFriends, 737);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Reloads targets for the account now selected in the from spinner, with no target
     * preselected.
     */
    protected void invalidateTargets() {
        final BaseActivity activity = (BaseActivity) getActivity();

        final Spinner fromSpinner = (Spinner) activity.findViewById(R.id.from);
        final Account account = mAccounts[fromSpinner.getSelectedItemPosition()];

        invalidateTargets(account, 0);
    }

    /**
     * selectedId is the target id to select after loading, and 0 means none. The loading view
     * stays visible until a result for this same account arrives.
     */
    protected void invalidateTargets(final Account account, final long selectedId) {
        final BaseActivity activity = (BaseActivity) getActivity();

        final Spinner fromSpinner = (Spinner) activity.findViewById(R.id.from);

        final View loading = activity.findViewById(R.id.loading);
        final View targetsRow = activity.findViewById(R.id.targets);
        loading.setVisibility(View.VISIBLE);
        targetsRow.setVisibility(View.GONE);

        // Clearing the list and rebuilding the menu removes the push action, so no push can read a
        // list from the previous account while the new one loads.
        mTargets = null;
        activity.invalidateOptionsMenu();

        // Loads run on THREAD_POOL_EXECUTOR, so a load for a newly picked account does not wait
        // for an older one. The account check in onTargetsLoaded discards the older result.
        new LoadPushTargetsTask() {
            @Override
            protected void onPostExecute(final List<PushTarget> devices) {
                // While the activity is paused, the result is queued by activity.runWhenResumed
                // instead of being applied at once.
                activity.runWhenResumed(new Runnable() {
                    @Override
                    public void run() {
                        onTargetsLoaded(devices);
                    }
                });
            }

            private void onTargetsLoaded(List<PushTarget> targets) {
                // Accounts are compared by name against the from spinner at delivery time. For
                // example, if the user switches from A to B and A's load finishes last, A's result
                // is ignored, and mTargets and the views stay as B's load sets them.
                if (mAccounts[fromSpinner.getSelectedItemPosition()].name.equals(account.name)) {
                    mTargets = targets;
                    activity.invalidateOptionsMenu();

                    // A null list is the task's error signal. The screen shows the error toast and
                    // closes without hiding the loading view.
                    if (targets == null) {
                        onErrorLoadingDevices();
                    } else {
                        loading.setVisibility(View.GONE);
                        targetsRow.setVisibility(View.VISIBLE);

                        setupDevicesSpinner(targets, selectedId);
                    }
                }
            }

            private void onErrorLoadingDevices() {
                Toast.makeText(activity, R.string.toast_error_loading_devices, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, account);
    }

    /**
     * Called with the token received for account once the user pushes. The activity is finished
     * shortly after this returns, so implementations must start the send within this call.
     */
    protected abstract void onSendPressed(final PushActivity activity, final Account account, final String authToken, final PushTarget target);
}
