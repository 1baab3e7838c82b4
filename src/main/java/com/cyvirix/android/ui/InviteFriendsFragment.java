package com.cyvirix.android.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager$LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.providers.contacts.ContactsLoader;
import com.cyvirix.substruct.ui.BaseFragment;
import com.cyvirix.substruct.ui.CursorRecyclerViewAdapter;
import com.cyvirix.substruct.util.AndroidConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows the contacts from ContactsLoader with checkboxes. Selections are keyed by email and
 * survive recreation through saved state.
 */
public class InviteFriendsFragment extends BaseFragment implements LoaderManager$LoaderCallbacks {
    /**
     * Emails of checked contacts. Because it is a set, checking the same address from two rows
     * keeps a single entry. The adapter's checkbox listeners edit it directly.
     */
    Set<String> selectedContacts = new HashSet<String>();
    private static final String checkedContactsKey = AndroidConstants.makeKey("checked_contacts");

    RecyclerView contactList;

    View emptyView;

    View loadingView;

    FloatingActionButton inviteButton;

    private CursorRecyclerViewAdapter adapter;


    @Override
    public final void a(Object data) {
        Cursor cursor = (Cursor)data;
        adapter.swapCursor(cursor);
        // Button visibility depends only on selectedContacts, so it is refreshed on every new
        // cursor.
        updateInviteButton();
        // There are three states: a non-empty cursor shows the list, a null cursor shows loading,
        // and an empty cursor shows the empty view.
        if (adapter.getCursor() != null && adapter.getCursor().getCount() > 0) {
            loadingView.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (adapter.getCursor()==null){
            loadingView.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            contactList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only runs on recreation, where onSaveInstanceState has stored the list.
        if (savedInstanceState != null) {
            ArrayList<String> contacts = savedInstanceState.getStringArrayList(checkedContactsKey);
            selectedContacts.addAll(contacts);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundles store string lists, not sets, so the selection is copied into an ArrayList.
        ArrayList<String> contacts = new ArrayList<String>();
        contacts.addAll(selectedContacts);
        outState.putStringArrayList(checkedContactsKey, contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.layout_invite_friends, container, false);
        ButterKnife.inject(this, fragment);

        FragmentActivity activity = getActivity();
        // The adapter reads selectedContacts on every bind, so checks persist across recreated
        // views.
        adapter = new InviteFriendsFragment$1(this, activity);
        contactList.setAdapter(adapter);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return fragment;
    }

    final void updateInviteButton() {
        // The button is hidden while nothing is selected. Its listener is set again each time the
        // selection is non-empty.
        if (selectedContacts.isEmpty()) {
            inviteButton.setVisibility(View.GONE);
        } else {
            inviteButton.setVisibility(View.VISIBLE);
            inviteButton.setOnClickListener(new InviteFriendsFragment$2(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().a(null, this);
    }

    @Override
    public final Loader<Cursor> d_() {
        return new ContactsLoader(getActivity());
    }

    @Override
    public final void b_() {
    }
}
