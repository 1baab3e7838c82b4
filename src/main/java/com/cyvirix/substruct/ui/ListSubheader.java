/*
 * A Roboto text view for list subheaders. After normal inflation it replaces its typeface with the
 * one the typeface manager returns for code 6, overriding any typeface set in XML.
 */
package com.cyvirix.substruct.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.devspark.robototextview.util.RobotoTextViewUtils;
import com.devspark.robototextview.util.RobotoTypefaceManager;
import com.devspark.robototextview.widget.RobotoTextView;

public class ListSubheader extends RobotoTextView {
    public ListSubheader(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoTextViewUtils.setTypeface(this, RobotoTypefaceManager.obtainTypeface(context, 6));
    }
}
