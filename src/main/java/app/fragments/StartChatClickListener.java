/*
 * Stateless click listener that starts a new chat through ChatListFragment.onStartChatClick.
 */
package app.fragments;

import android.view.View;

public final class StartChatClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatListFragment.onStartChatClick(view);
    }
}
