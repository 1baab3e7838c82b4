/*
 * Builds alert dialogs in the app's green by wrapping an AlertDialog.Builder. Each setter forwards
 * to the builder and returns this, so calls can be chained, ending with show(). Only setTitle and
 * show add anything: the title text is colored green with a span, and the created dialog is tinted
 * with the same color before it is displayed. The activity is kept for resolving strings and
 * colors.
 */
package com.cyvirix.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AndroidUtils;

public class CyvirixDialog {
    private final BaseActivity activity;
    private final AlertDialog.Builder builder;

    public CyvirixDialog(BaseActivity activity) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
    }

    /**
     * Resolves the string resource itself rather than passing the id on, because a color span can
     * only be applied to actual text.
     */
    public final CyvirixDialog setTitle(int title) {
        String titleString = activity.getString(title);

        Spannable spannable = new SpannableString(titleString);
        // The span covers the whole title, from 0 to length; INCLUSIVE_INCLUSIVE also extends it
        // over text inserted at either end.
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyvirix_green)),
                0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setTitle(spannable);
        return this;
    }

    public final CyvirixDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public final CyvirixDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public final CyvirixDialog setView(View view) {
        builder.setView(view);
        return this;
    }

    public final CyvirixDialog setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        builder.setAdapter(adapter, listener);
        return this;
    }

    public final CyvirixDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public final CyvirixDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public final CyvirixDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public final CyvirixDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    /**
     * The dialog must be created before it can be tinted, and tinting happens before show() so it
     * is styled when it first appears.
     */
    public final AlertDialog show() {
        AlertDialog dialog = builder.create();
        AndroidUtils.tintDialog(activity, dialog, activity.getResources().getColor(R.color.cyvirix_green));
        dialog.show();
        return dialog;
    }
}
