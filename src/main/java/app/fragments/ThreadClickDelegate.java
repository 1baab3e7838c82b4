/*
 * Click listener that forwards the clicked view, together with the ThreadFragment captured at
 * construction, to the static ThreadFragment.openProUpgradeAction.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.ThreadFragment;

public final class ThreadClickDelegate implements View.OnClickListener {
    public final ThreadFragment fragment;

    public ThreadClickDelegate(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ThreadFragment.openProUpgradeAction(this.fragment, view);
    }
}
