/*
 * Click listener that passes each click to ChatListFragment.onActionButtonClick; it keeps no
 * state.
 */
package app.fragments;

import android.view.View;

public final class SimpleClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      ChatListFragment.onActionButtonClick(view);
   }
}
