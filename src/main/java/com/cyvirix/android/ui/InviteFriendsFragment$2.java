package com.cyvirix.android.ui;

import android.view.View;

import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.substruct.services.ToastService;

import java.util.ArrayList;

/**
 * Invite button handler. It sends the selected emails, shows a toast and closes the activity.
 */
class InviteFriendsFragment$2 implements View.OnClickListener
{
    final InviteFriendsFragment fragment;
    InviteFriendsFragment$2(InviteFriendsFragment inviteFriendsFragment)
    {
        fragment=inviteFriendsFragment;
    }

    @Override
    public void onClick(View view)
    {
        // If the set is empty when the click is handled, nothing is sent and the activity stays
        // open.
        if (!fragment.selectedContacts.isEmpty())
        {
            // Copied into a list so the service gets a snapshot independent of later selection
            // changes.
            ArrayList<String> arraylist = new ArrayList<String>();
            arraylist.addAll(fragment.selectedContacts);
            InviteFriendsService.invite(arraylist);
            ToastService.showFormatted(2131165523);
            fragment.getActivity().finish();
        }
    }
}
