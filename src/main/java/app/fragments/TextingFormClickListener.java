package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.TextingForm;

/**
 * Click handler for the send button; forwards to TextingForm.handleSendClick with the captured form.
 */
public final class TextingFormClickListener implements View.OnClickListener {
    public final TextingForm form;

    public TextingFormClickListener(TextingForm textingForm) {
        this.form = textingForm;
    }

    @Override
    public final void onClick(View view) {
        TextingForm.handleSendClick(this.form, view);
    }
}
