/*
 * Lets the user pick email contacts to invite. A loader supplies the contacts, the list shows them
 * as checkable rows, and a search filter narrows the rows shown while selectedContacts keeps the
 * picks across filters. The send button asks for confirmation, then adds an InvitingFragment and
 * starts InviteFriendsService with the chosen contacts. The service's InvitesDoneEvent arrives
 * over the event bus and clears the selection, removes that fragment and toasts the sent count.
 * The fragment listens on the bus only between onResume and onPause.
 */
package com.cyvirix.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.android.models.EmailContact;
import com.cyvirix.android.util.CyvirixDialog;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.widget.SearchFilter;

import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectFriendsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
	/**
	 * Picks are kept here by contact, not by list position, so they survive filtering.
	 * updateSelectionTitle copies the checked rows into this set, and showContacts re-checks rows
	 * from it.
	 */
	final Set<EmailContact> selectedContacts = new HashSet<>();

	/**
	 * Full, unfiltered result of the last accepted load. It stays null until onLoadFinished keeps
	 * a result, so filtering before then does nothing.
	 */
	private List<EmailContact> contacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The screen is tracked only on a fresh creation, not when the fragment is restored from
		// saved state.
		if (savedInstanceState == null) {
			Analytics.trackScreen("invite_friends");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground starts with no picks. initLoader reuses loader 0 if it
		// already exists, so the contacts are not always reloaded.
		selectedContacts.clear();
		getLoaderManager().initLoader(0, getArguments(), this);
		((LaunchActivity)getActivity()).setTitle(getResources().getString(R.string.title_select_friends));
		EventBus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.filter_friends, menu);
		// SelectFriendsFragment$1 turns the typed query into the lowercase string that
		// filterContacts expects.
		AndroidUtils.attachSearchFilter(this, menu, new SelectFriendsFragment$1(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_select_friends, container, false);

		layout.findViewById(R.id.button_send_invites).setOnClickListener(new SelectFriendsFragment$2(this));

		return layout;
	}

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // The ListView has already toggled this row's checked state, so the recount sees the new
        // state.
        updateSelectionTitle();
    }

	/**
	 * Expects an already-lowercased filter and does a substring match on the lowercased display
	 * name (skipped when empty) or the email. For example, "ann" keeps a contact named "Joanne".
	 * An empty filter shows the full list.
	 */
	protected final void filterContacts(String filter) {
		if (this.contacts == null) {
			return;
		}
		else if (Strings.isEmpty(filter)) {
			showContacts(this.contacts);
		}
		else {
			List<EmailContact> filteredContacts = new ArrayList<>();

			for (EmailContact contact : contacts) {
				if ((!Strings.isEmpty(contact.displayName) && contact.displayName.toLowerCase().contains(filter))
					|| contact.email.toLowerCase().contains(filter)) {
					filteredContacts.add(contact);
				}
			}

			showContacts(filteredContacts);
		}
	}

	@Override
	public final Loader<List<EmailContact>> onCreateLoader(int id, Bundle args) {
		// Without arguments, or without the flag, only visible groups are loaded.
		boolean visibleGroupOnly = true;
		if (args != null) {
			visibleGroupOnly = args.getBoolean("visible_group_only", true);
		}
		return new EmailContactsLoader(getActivity(), visibleGroupOnly);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onLoadFinished(Loader loader, Object data) {
		List<EmailContact> contacts = (List<EmailContact>)data;
		// Too few contacts in the visible groups: load again from all groups.
		if (contacts.size() < 10 && ((EmailContactsLoader)loader).visibleGroupOnly) {
			Bundle args;
			if (getArguments() == null) {
				args = new Bundle();
			} else {
				args = getArguments();
			}
			args.putBoolean("visible_group_only", false);
			getLoaderManager().restartLoader(0, args, this);
		} else {
			this.contacts = contacts;
			View fragmentView = getView();
			// The empty-state view is hidden once any result is accepted, even an empty one.
			fragmentView.findViewById(R.id.selectFriendsEmpty).setVisibility(View.GONE);
			getListView().setFastScrollEnabled(true);

			showContacts(contacts);
			updateSelectionTitle();
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Do nothing
	}

	/**
	 * Rebuilds the adapter and clears all checks, then re-checks every selected contact that
	 * indexOf finds in the given list, so EmailContact equality decides the matches. Selected
	 * contacts that the filter hides stay in the set but get no row.
	 */
	private void showContacts(List<EmailContact> contacts) {
		setListAdapter(new EmailContactsAdapter(getActivity(), contacts));
		getListView().clearChoices();

		for (EmailContact contact : this.selectedContacts) {
			int position = contacts.indexOf(contact);
			if (position != -1) {
				getListView().setItemChecked(position, true);
			}
		}
	}

	/**
	 * Merges the list's checked positions into selectedContacts and titles the activity with the
	 * plural count, or with the default title when the count is 0. Only positions present in the
	 * sparse array are touched, so picks hidden by the filter survive. For example, with 3
	 * selected and one visible row unchecked, the set drops to 2 and the title uses
	 * invite_x_people with 2. A null array (no choice mode) leaves the title unchanged.
	 */
	final void updateSelectionTitle() {
		if (getView() == null) {
			return;
		}

		EmailContactsAdapter adapter = (EmailContactsAdapter)getListAdapter();
		if (adapter != null) {
			SparseBooleanArray positions = getListView().getCheckedItemPositions();

			if (positions != null) {
				int itemCount = positions.size();
				for (int i = 0; i < itemCount; i++) {
					EmailContact contact = adapter.getItem(positions.keyAt(i));
					if (positions.valueAt(i)) {
						this.selectedContacts.add(contact);
					}
					else {
						this.selectedContacts.remove(contact);
					}
				}

				int count = selectedContacts.size();
				String title = count > 0
					? String.format(getActivity().getResources().getQuantityString(R.plurals.invite_x_people, count), count)
					: getActivity().getResources().getString(R.string.title_select_friends);

				getActivity().setTitle(title);
			}
		}
	}

	/**
	 * Removes the sticky copy from greenrobot's default bus first so this result is not handed out
	 * again. Clearing the set before showContacts leaves every row unchecked.
	 */
	public void onEventMainThread(InviteFriendsService.InvitesDoneEvent event) {
		de.greenrobot.event.EventBus.getDefault().removeStickyEvent(InviteFriendsService.InvitesDoneEvent.class);

		selectedContacts.clear();
		getActivity().setTitle(getActivity().getResources().getString(R.string.title_select_friends));
        showContacts(contacts);
		FragmentManager fragmentMgr = getFragmentManager();
		// This is the InvitingFragment that the confirm dialog added to content_layout.
		Fragment fragment = fragmentMgr.findFragmentById(R.id.content_layout);
		if (fragment != null) {
			fragmentMgr.beginTransaction().remove(fragment).commit();
		}
		int count = event.contactIdens.size();
		String message = getResources().getQuantityString(R.plurals.confirm_x_invitations_sent, count, count);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Search bridge: a null query becomes "", which shows every contact, and any other query is
	 * lowercased to match filterContacts.
	 */
	static class SelectFriendsFragment$1 implements SearchFilter {
		SelectFriendsFragment$1(SelectFriendsFragment selectfriendsfragment) {
			outer = selectfriendsfragment;
		}

		@Override
		public final void applyFilter(final String filter) {
			SelectFriendsFragment selectfriendsfragment = outer;
			String s_filter;
			if (filter == null) {
				s_filter = "";
			} else {
				s_filter = filter.toLowerCase();
			}
			selectfriendsfragment.filterContacts(s_filter);
		}

		final SelectFriendsFragment outer;
	}

	static class SelectFriendsFragment$2 implements android.view.View.OnClickListener {
		SelectFriendsFragment$2(SelectFriendsFragment selectfriendsfragment) {
			fragment = selectfriendsfragment;
		}

		@Override
		public void onClick(View v) {
			BaseActivity activity = (BaseActivity)fragment.getActivity();
			// Syncs from the checked rows before counting, so the count reflects what is on
			// screen.
			fragment.updateSelectionTitle();
			if (fragment.selectedContacts.size() == 0) {
				Toast.makeText(fragment.getActivity(), R.string.error_select_people_to_invite, 0).show();
			} else {
				String title;
				String message;
				int count = fragment.selectedContacts.size();
				// The count formats both strings. title fills the dialog body, and message labels
				// the confirm button.
				title = String.format(activity.getResources().getQuantityString(R.plurals.send_x_invitations, count), new Object[] {
					Integer.valueOf(count)
				});
				message = String.format(fragment.getResources().getQuantityString(R.plurals.friends_get_invited_via_email, count), new Object[] {
					Integer.valueOf(count)
				});
				(new CyvirixDialog(activity))
						.setTitle(R.string.title_before_you_invite)
						.setMessage(title)
						.setPositiveButton(message, new SelectFriendsFragment$2$1(this))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		}

		final SelectFriendsFragment fragment;
	}

	/**
	 * Confirm action: marks the invite prompt as dismissed in KV, shows InvitingFragment in
	 * content_layout, and starts InviteFriendsService. The "invitees" extra is a new ArrayList
	 * built from the selection set.
	 */
	static class SelectFriendsFragment$2$1 implements DialogInterface.OnClickListener {
		SelectFriendsFragment$2$1(SelectFriendsFragment$2 listener) {
			outer = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			KV.putBoolean("dismissed_invite_friends_prompt", true);
			SelectFriendsFragment fragment = outer.fragment;
			Set<EmailContact> contacts = outer.fragment.selectedContacts;
			AuthenticatedActivity activity = (AuthenticatedActivity)fragment.getActivity();
			FragmentManager fragmentMgr = fragment.getFragmentManager();
			FragmentTransaction transaction = fragmentMgr.beginTransaction();
			transaction.add(R.id.content_layout, new InvitingFragment()).commit();

			Intent intent = new Intent(activity, InviteFriendsService.class);
			intent.putParcelableArrayListExtra(
					"invitees", new ArrayList<>(contacts));
			activity.startService(intent);
		}

		final SelectFriendsFragment$2 outer;
	}
}
