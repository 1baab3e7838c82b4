/*
 * Click listener for a channel card's Following button; it holds the fragment, package name,
 * button and loader, and passes them with the clicked view to ChannelsFragment.unsubscribeClicked.
 */
package app.fragments;

import android.view.View;
import android.widget.TextView;

public final  class UnfollowClickListener implements View.OnClickListener {
    public final  ChannelsFragment owner;

    public final  String packageName;

    public final  TextView textView;

    /**
     * Passed on as the loader view that unsubscribe shows in place of the button.
     */
    public final  View container;

    public UnfollowClickListener(ChannelsFragment owner, String packageName, TextView textView, View container) {
        this.owner = owner;
        this.packageName = packageName;
        this.textView = textView;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        ChannelsFragment.unsubscribeClicked(owner, packageName, textView, container, view);
    }
}
