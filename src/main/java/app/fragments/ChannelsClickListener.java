/*
 * Click listener that holds a ChatListFragment and hands each click to its static
 * onChannelsClicked, which opens the channels screen for that fragment.
 */
package app.fragments;

import android.view.View;

public final class ChannelsClickListener implements View.OnClickListener {
    public final ChatListFragment owner;

    public ChannelsClickListener(ChatListFragment owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatListFragment.onChannelsClicked(owner, view);
    }
}
