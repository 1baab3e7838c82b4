package app.fragments;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cyvirix.android.ui.PushForm;

/**
 * Item callback that forwards the chosen attachment entry, with the form and intent captured at
 * creation, to PushForm.onAttachOptionSelected.
 */
public final class PushFormItemListener implements MaterialDialog.ListCallback {
    public final PushForm pushForm;
    public final Intent intent;

    public PushFormItemListener(PushForm pushForm, Intent intent) {
        this.pushForm = pushForm;
        this.intent = intent;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.ListCallback
    public final void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        PushForm.onAttachOptionSelected(this.pushForm, this.intent, materialDialog, view, i, charSequence);
    }
}
