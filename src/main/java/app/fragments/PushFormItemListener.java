package app.fragments;

import android.content.Intent;
import android.view.View;

import app.dialog.MaterialDialog;

import com.cyvirix.android.ui.PushForm;

/**
 * Item callback that forwards the chosen attachment entry, with the form and intent captured at
 * creation, to PushForm.onAttachChosen.
 */
public final class PushFormItemListener implements MaterialDialog.MaterialDialogItemCallback {
    public final PushForm pushForm;
    public final Intent intent;

    public PushFormItemListener(PushForm pushForm, Intent intent) {
        this.pushForm = pushForm;
        this.intent = intent;
    }

    @Override // app.dialog.MaterialDialog.MaterialDialogItemCallback
    public final void onItemSelected(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        PushForm.onAttachChosen(this.pushForm, this.intent, materialDialog, view, i, charSequence);
    }
}
