/*
 * Lets the user pick contacts from a loader-backed list and invite them. ContactsLoader, started
 * in onResume, delivers a cursor to onLoadFinished, which swaps it into the adapter and switches
 * between the loading, list and empty views. The adapter binds each row and wires its checkbox to
 * add or remove the contact's email in selectedContacts. That set is the shared state: it drives
 * the invite button and survives recreation through the saved-state bundle. Clicking the invite
 * button hands the chosen emails to the host InviteFriendsActivity, shows a toast and finishes the
 * activity.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;
import butterknife.ButterKnife;

import com.cyvirix.android.models.GoogleContact;
import com.cyvirix.android.providers.contacts.Contact;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.services.ToastService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvirix.android.R;
import com.cyvirix.android.providers.contacts.ContactsLoader;
import com.cyvirix.substruct.ui.CursorRecyclerViewAdapter;
import com.cyvirix.substruct.util.AndroidConstants;

import app.util.ItemViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class InviteFriendsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Selected contacts are keyed by email, so two rows with the same email share one checked
     * state: checking either adds the single entry, and unchecking either removes it. Selection
     * order is not kept.
     */
    Set<String> selectedContacts = new HashSet<String>();
    /**
     * Bundle key under which onSaveInstanceState stores the selection and onCreate reads it back.
     */
    private static final String checkedContactsKey = AndroidConstants.stateKey("checked_contacts");

    RecyclerView contactList;

    View emptyView;

    View loadingView;

    FloatingActionButton inviteButton;

    /**
     * Created in onCreateView, which runs before onResume starts the loader, so it exists when
     * onLoadFinished uses it.
     */
    private CursorRecyclerViewAdapter adapter;


    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the result arrives as Object and is cast; onCreateLoader
        // returns a Loader of Cursor.
        Cursor cursor = (Cursor)data;
        adapter.swapCursor(cursor);
        // Re-evaluated after every load so the button matches selectedContacts, including a
        // selection restored in onCreate.
        updateInviteButton();
        // There are three outcomes: a cursor with rows shows the list, a null cursor keeps the
        // loading indicator, and a cursor with a count of 0 falls to the last branch and shows the
        // empty view.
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
        // Runs only on recreation, so a fresh fragment starts with an empty selection; restored
        // emails go into the set, so duplicates collapse.
        if (savedInstanceState != null) {
            ArrayList<String> contacts = savedInstanceState.getStringArrayList(checkedContactsKey);
            selectedContacts.addAll(contacts);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The HashSet is copied into an ArrayList because the Bundle stores string lists, not
        // sets.
        ArrayList<String> contacts = new ArrayList<String>();
        contacts.addAll(selectedContacts);
        outState.putStringArrayList(checkedContactsKey, contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.layout_invite_friends, container, false);
        ButterKnife.bind(this, fragment);

        FragmentActivity activity = getActivity();
        // The adapter keeps a reference to this fragment so it can read and update
        // selectedContacts while binding rows.
        adapter = new InviteFriendsFragment$1(this, activity);
        contactList.setAdapter(adapter);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return fragment;
    }

    final void updateInviteButton() {
        // With nothing selected the button is hidden. Otherwise a new click listener replaces the
        // earlier one each time; it reads the selection only at click time, so attaching it again
        // changes nothing.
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
        // initLoader reuses loader 0 when it already exists instead of creating another, so
        // repeated resumes do not start a second ContactsLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored: the fragment uses a single loader, always a ContactsLoader
        // for the host activity.
        return new ContactsLoader(getActivity());
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    /**
     * Called by InviteFriendsActivity on back. The contact list has no inner step to go back
     * from, so back always leaves the screen.
     */
    final boolean handleBackPressed() {
        return false;
    }

    /**
     * Binds contact cursor rows to ContactViewHolder rows and wires each checkbox to the
     * fragment's selection.
     */
    static class InviteFriendsFragment$1 extends CursorRecyclerViewAdapter
    {
        final InviteFriendsFragment fragment;

        InviteFriendsFragment$1(InviteFriendsFragment fragment,Context context)
        {
            super(context);
            this.fragment=fragment;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
        {
            View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.list_item_contact, viewgroup, false);
            // The byte argument only selects the package-visible constructor, which delegates to
            // the private one.
            return new InviteFriendsFragment$ContactViewHolder(fragment, view, (byte)0);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder viewholder)
        {
            ItemViewHolder holder = (ItemViewHolder)viewholder;
            // After the base class runs, the checkbox listener is cleared. Otherwise bindView's
            // later setChecked for a new row would fire the old listener and add or remove the
            // previous contact's email.
            super.onViewRecycled(holder);
            ((InviteFriendsFragment$ContactViewHolder)holder).checkBox.setOnCheckedChangeListener(null);
        }

        @Override
        public final void bindView(ItemViewHolder viewholder, Cursor cursor, int i)
        {
            // Reads display_name and data1 as non-null name and email, and photo_uri with a
            // fallback.
            BaseCursor baseCursor = BaseCursor.wrap(cursor);
            String name = baseCursor.getNonNullString("display_name");
            String email = baseCursor.getNonNullString("data1");
            String photoUri = baseCursor.getStringOrDefault("photo_uri", "");

            Contact contact = new Contact(name, email, photoUri);
            InviteFriendsFragment$ContactViewHolder holder = (InviteFriendsFragment$ContactViewHolder)viewholder;
            // numberView shows the email, not a phone number.
            holder.nameView.setText(contact.name);
            holder.numberView.setText(contact.email);
            ThumbnailUtils.loadUrlThumbnail(holder.photoView, contact.photoUri, R.drawable.ic_person_white);
            holder.view.setOnClickListener(new InviteFriendsFragment$1$1(this, holder));
            // The checked state is set before the new listener is attached, so restoring it from
            // selectedContacts does not fire a change.
            holder.checkBox.setChecked(fragment.selectedContacts.contains(contact.email));
            holder.checkBox.setOnCheckedChangeListener(new InviteFriendsFragment$1$2(this, contact));
        }
    }

    static class InviteFriendsFragment$1$1 implements View.OnClickListener
    {
        final InviteFriendsFragment$1 adapter;
        final InviteFriendsFragment$ContactViewHolder holder;
        InviteFriendsFragment$1$1(InviteFriendsFragment$1 contactsAdapter, InviteFriendsFragment$ContactViewHolder contactviewholder)
        {
            adapter = contactsAdapter;
            holder = contactviewholder;
        }

        /**
         * performClick goes through the checkbox's normal toggle, so a row click fires
         * InviteFriendsFragment$1$2 just as a direct tap on the box would.
         */
        @Override
        public void onClick(View view)
        {
            // Clicking the row toggles its checkbox
            holder.checkBox.performClick();
        }
    }

    /**
     * Mirrors one row's checkbox into selectedContacts, for the contact captured when the row was
     * bound.
     */
    static class InviteFriendsFragment$1$2 implements CompoundButton.OnCheckedChangeListener
    {
        final InviteFriendsFragment$1 adapter;
        final Contact contact;
        InviteFriendsFragment$1$2(InviteFriendsFragment$1 contactsAdapter, Contact contact1)
        {
            adapter = contactsAdapter;
            contact = contact1;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
        {
            // Set add and remove make repeats no-ops, so checking an already selected email leaves
            // one entry. The button is then re-evaluated: unchecking the last selected contact
            // empties the set and hides it.
            if (flag)
            {
                adapter.fragment.selectedContacts.add(contact.email);
            } else
            {
                adapter.fragment.selectedContacts.remove(contact.email);
            }
            adapter.fragment.updateInviteButton();
        }
    }

    static class InviteFriendsFragment$2 implements View.OnClickListener
    {
        final InviteFriendsFragment fragment;
        InviteFriendsFragment$2(InviteFriendsFragment inviteFriendsFragment)
        {
            fragment=inviteFriendsFragment;
        }

        @Override
        public void onClick(View view)
        {
            // The button is hidden when nothing is selected, and this check also makes a click on
            // an empty set do nothing.
            if (!fragment.selectedContacts.isEmpty())
            {
                // Each email becomes an invitee, so the service gets a snapshot independent of later
                // selection changes; the host activity starts it.
                Set<GoogleContact> invitees = new HashSet<GoogleContact>();
                for (String email : fragment.selectedContacts)
                    invitees.add(new GoogleContact(0, null, null, null, email));
                ((InviteFriendsActivity) fragment.getActivity()).inviteFriends(invitees);
                ToastService.showFormatted(2131165523);
                // The screen closes straight after the hand-off and the toast.
                fragment.getActivity().finish();
            }
        }
    }

    /**
     * Holds one contact row's views, each looked up by resource id once, when the holder is
     * created.
     */
    static class InviteFriendsFragment$ContactViewHolder extends ItemViewHolder<View> {
        final InviteFriendsFragment fragment;
        public final TextView nameView;
        public final TextView numberView;
        public final ImageView photoView;
        public final CheckBox checkBox;

        private InviteFriendsFragment$ContactViewHolder(InviteFriendsFragment fragment, View view)
        {
            super(view);
            this.fragment=fragment;
            nameView = (TextView)ButterKnife.findById(view, 2131624126);
            numberView = (TextView)ButterKnife.findById(view, 2131624218);
            photoView = (ImageView)ButterKnife.findById(view, 2131624217);
            checkBox = (CheckBox)ButterKnife.findById(view, 2131624082);
        }

        /**
         * The extra byte parameter only makes this constructor distinct from the private one and
         * reachable from the adapter.
         */
        InviteFriendsFragment$ContactViewHolder(InviteFriendsFragment inviteFriendsFragment, View view, byte byte0)
        {
            this(inviteFriendsFragment, view);
        }
    }
}
