package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvirix.android.models.EmailContact;
import com.cyvirix.android.util.ThumbnailUtils;

public class ContactView extends ChipView {
	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When the chip is not compact, the detail text is cleared as well as hidden, so a reused chip
	 * shows no leftover email.
	 */
	public void setContact(EmailContact contact) {
		label.setText(contact.displayName);
		ThumbnailUtils.showEmailContactThumbnail(contact, thumbnail);

		if (isCompact()) {
			description.setVisibility(View.VISIBLE);
			description.setText(contact.email);
		} else {
			description.setVisibility(View.GONE);
			description.setText("");
		}
	}
}
