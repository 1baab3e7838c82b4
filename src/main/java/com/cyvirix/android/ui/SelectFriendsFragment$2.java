package com.cyvirix.android.ui;

import android.view.View;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.util.CyvirixDialog;
import com.cyvirix.substruct.app.BaseActivity;

/**
 * Send-invites button. It refuses an empty selection and otherwise asks for confirmation with
 * counted texts.
 */
class SelectFriendsFragment$2 implements android.view.View.OnClickListener {
	SelectFriendsFragment$2(SelectFriendsFragment selectfriendsfragment) {
		fragment = selectfriendsfragment;
	}

	@Override
	public void onClick(View v) {
		BaseActivity activity = (BaseActivity)fragment.getActivity();
		// Sync from the checked rows first so the count includes the latest checks.
		fragment.updateSelectionTitle();
		// With nothing selected, show an error toast instead of the dialog.
		if (fragment.selectedContacts.size() == 0) {
			Toast.makeText(fragment.getActivity(), R.string.error_select_people_to_invite, 0).show();
		} else {
			String title;
			String message;
			// The count picks the plural form and fills its placeholder. For example, 1 gives the
			// singular string with "1".
			int count = fragment.selectedContacts.size();
			title = String.format(activity.getResources().getQuantityString(R.plurals.send_1_pushbullets_invitations, count), new Object[] {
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
