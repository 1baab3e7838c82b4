package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.PushForm;

/**
 * Click listener that forwards the clicked view to PushForm.onSendButtonClicked for its form.
 */
public final /* synthetic */ class PushFormClickListener implements View.OnClickListener {
    public final /* synthetic */ PushForm pushForm;

    public PushFormClickListener(PushForm pushForm) {
        this.pushForm = pushForm;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PushForm.onSendButtonClicked(this.pushForm, view);
    }
}
