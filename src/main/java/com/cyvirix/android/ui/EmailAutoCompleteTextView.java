/*
 * A plain AutoCompleteTextView with only the (Context, AttributeSet) constructor, which XML layout
 * inflation uses.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
