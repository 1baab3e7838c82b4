/*
 * Shows progress while friends are being invited. On each resume the fragment sets its title and
 * re-registers with the EventBus. Each ContactInvitedEvent then writes the invited contact's name,
 * or its email, into the progress text.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;

public class InvitingFragment extends BaseFragment  {
    public InvitingFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_inviting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.intent_title_invite_friends);
        // Unregistering first keeps repeated resumes from registering the same subscriber twice.
        synchronized (this) {
            EventBus.unregister(this);
            EventBus.register(this);
        }
    }

    public void onEventMainThread(InviteFriendsService.ContactInvitedEvent event) {
        // getView() must be non-null, so events are expected only while the view exists.
        TextView contactView = (TextView) getView().findViewById(R.id.inviting_friend);
        contactView.setText(String.format(getString(R.string.inviting), Strings.firstNonEmpty(event.contact.name, event.contact.email)));
    }
}
