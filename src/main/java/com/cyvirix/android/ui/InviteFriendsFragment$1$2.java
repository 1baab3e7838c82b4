package com.cyvirix.android.ui;

import android.widget.CompoundButton;

import com.cyvirix.android.providers.contacts.Contact;

/**
 * Keeps selectedContacts in step with one row's checkbox, keyed by that contact's email.
 */
class InviteFriendsFragment$1$2 implements CompoundButton.OnCheckedChangeListener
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
        if (flag)
        {
            adapter.fragment.selectedContacts.add(contact.email);
        } else
        {
            adapter.fragment.selectedContacts.remove(contact.email);
        }
        // Runs after every change, so unchecking the last contact hides the invite button.
        adapter.fragment.updateInviteButton();
    }
}
