/*
 * Click listener holding one Device2. Each click passes it and the view to
 * TargetsAdapter.onTargetClick, which posts the click as an event.
 */
package app.fragments;

import android.view.View;

import app.model.push.Device2;

public final /* synthetic */ class TargetClickListener implements View.OnClickListener {
    public final /* synthetic */ Device2 target;

    public TargetClickListener(Device2 device2) {
        this.target = device2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TargetsAdapter.onTargetClick(this.target, view);
    }
}
