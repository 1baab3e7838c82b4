package com.cyvirix.android.ui;

import android.view.View;

/**
 * Row click handler. Calling performClick on the checkbox runs its own change listener, so a row
 * tap updates the selection exactly as a direct tap would.
 */
class InviteFriendsFragment$1$1 implements View.OnClickListener
{
    final InviteFriendsFragment$1 adapter;
    final InviteFriendsFragment$ContactViewHolder holder;
    InviteFriendsFragment$1$1(InviteFriendsFragment$1 contactsAdapter, InviteFriendsFragment$ContactViewHolder contactviewholder)
    {
        adapter = contactsAdapter;
        holder = contactviewholder;
    }

    @Override
    public void onClick(View view)
    {
        // Clicking the row toggles its checkbox
        holder.checkBox.performClick();
    }
}
