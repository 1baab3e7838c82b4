package com.cyvirix.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.android.models.EmailContact;
import com.cyvirix.substruct.util.KV;

import java.util.ArrayList;
import java.util.Set;

/**
 * Confirm action of the invite dialog. It starts sending invites for the current selection.
 */
class SelectFriendsFragment$2$1 implements DialogInterface.OnClickListener {
	SelectFriendsFragment$2$1(SelectFriendsFragment$2 listener) {
		outer = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set the dismissed_invite_friends_prompt flag once the user confirms.
		KV.putBoolean("dismissed_invite_friends_prompt", true);
		SelectFriendsFragment fragment = outer.fragment;
		Set<EmailContact> contacts = outer.fragment.selectedContacts;
		AuthenticatedActivity activity = (AuthenticatedActivity)fragment.getActivity();
		FragmentManager fragmentMgr = fragment.getFragmentManager();
		FragmentTransaction transaction = fragmentMgr.a();
		transaction.a(R.id.content_layout, new InvitingFragment()).a();

		// The set is copied into a new list for the intent. Clearing selectedContacts afterwards
		// does not empty what the service received.
		Intent intent = new Intent(activity, InviteFriendsService.class);
		intent.putParcelableArrayListExtra(
				InviteFriendsService.CONTACTS_KEY, new ArrayList<>(contacts));
		activity.startService(intent);
	}

	final SelectFriendsFragment$2 outer;
}
