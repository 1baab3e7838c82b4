/*
 * Screen where the user enters the email of a friend to invite. GoogleContactsLoader is started in
 * onResume, and its result feeds a GoogleContactsAdapter on the autocomplete field. Picking a
 * suggestion fills the field and stores that contact in the view's tag. The send menu item turns
 * the field into exactly one invitee and passes it to InviteFriendsActivity.inviteFriends. The
 * host must be an InviteFriendsActivity, because getActivity() is cast to it both here and when
 * the view is created.
 */
package com.cyvirix.android.ui;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.cyvirix.android.R;
import com.cyvirix.android.google.contacts.GoogleContact;
import com.cyvirix.android.google.contacts.GoogleContactsLoader;

import app.util.AndroidUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterEmailFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<GoogleContact>> {

    private EmailAutoCompleteTextView mAutoComplete;
    private List<GoogleContact> mAllContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        getActivity().setTitle(R.string.label_add_friend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enter_email, container, false);

        mAutoComplete = (EmailAutoCompleteTextView) root.findViewById(R.id.autocomplete);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        mAutoComplete.setThreshold(1);
        mAutoComplete.requestFocus();
        mAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the dropdown's adapter, so the position refers to the
                // filtered suggestions, not to mAllContacts.
                GoogleContact contact = (GoogleContact) adapterView.getAdapter().getItem(position);
                mAutoComplete.setText(contact.email);
                // Puts the cursor after the last character of the filled-in email.
                mAutoComplete.setSelection(contact.email.length());
                // The tag remembers the picked contact, so sending uses it while the text still
                // holds its email.
                mAutoComplete.setTag(contact);
            }
        });

        final InviteFriendsActivity activity = (InviteFriendsActivity) getActivity();
        // The keyboard request runs 160 ms later on the activity's handler, not at once. By then
        // the field has been returned, attached and given focus.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.getInputMethodManager().showSoftInput(mAutoComplete, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 160);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader with id 0 reuses an existing loader on later resumes instead of restarting
        // it. onLoadFinished may then get the list that was already loaded.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_enter_email, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final InviteFriendsActivity activity = (InviteFriendsActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.menu_send_invite:
                final String email = mAutoComplete.getText().toString();

                // Always ends up holding exactly one invitee. That is the picked contact if the
                // text still holds its email, else the first contact whose email equals the text,
                // else a bare contact built from the text as typed.
                final Set<GoogleContact> invitee = new HashSet<>();
                GoogleContact contact = (GoogleContact) mAutoComplete.getTag();
                // If the user edited the text after picking, the tag is stale, so it counts only
                // while the text still equals that contact's email.
                if (contact != null && email.equals(contact.email)) {
                    invitee.add(contact);
                } else {
                    // The user didn't explicitly specify a contact.
                    if (mAllContacts != null) {
                        // But maybe if we're lucky the email matches a contact.
                        int n = mAllContacts.size();
                        for (int i = 0; i < n; i++) {
                            contact = mAllContacts.get(i);
                            if (email.equals(contact.email)) {
                                invitee.add(contact);
                                break;
                            }
                        }
                    }
                    // Nothing here rejects an empty field, so empty text still yields one contact
                    // whose email is "".
                    if (invitee.size() == 0) {
                        // No, they just typed in an email address.
                        invitee.add(new GoogleContact(null, email, null));
                    }
                }

                activity.inviteFriends(invitee);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<List<GoogleContact>> onCreateLoader(int i, Bundle bundle) {
        return new GoogleContactsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<GoogleContact>> listLoader, List<GoogleContact> contacts) {
        mAllContacts = contacts;
        // Each delivery replaces the adapter. The list becomes an array because
        // GoogleContactsAdapter builds its section index from an array.
        mAutoComplete.setAdapter(new GoogleContactsAdapter(getActivity(), 0, contacts.toArray(new GoogleContact[contacts.size()])));
    }

    /**
     * Nothing is cleared, so mAllContacts and the adapter keep the last list.
     */
    @Override
    public void onLoaderReset(Loader<List<GoogleContact>> listLoader) {
    }
}
