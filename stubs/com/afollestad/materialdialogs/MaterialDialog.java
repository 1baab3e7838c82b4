/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog of material-dialogs 0.9.x
 * (com.afollestad.material-dialogs:core), which needs the support library and so cannot join
 * this AndroidX build. It has only the members the app calls and does the work with
 * android.app.AlertDialog: title, content, icon, three action buttons with callbacks, a list of
 * items, a text input and an indeterminate or determinate progress bar.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    /** Called when an action button is pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called when a list item is chosen. */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    /** Called with the text of an input dialog when the positive button is pressed. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /** The older all-buttons callback. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    protected final Builder builder;
    private EditText inputEditText;
    private ProgressBar progressBar;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.iconRes != 0) {
            setIcon(builder.iconRes);
        }
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        // As in the library, an input dialog always has a submit button.
        if (builder.inputCallback != null && builder.positiveText == null) {
            builder.positiveText = builder.context.getText(android.R.string.ok);
        }
        addButton(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE);
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL);

        final Context context = builder.context;
        if (builder.items != null) {
            final ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, builder.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);
                    if (builder.itemsColor != 0 && view instanceof TextView) {
                        ((TextView) view).setTextColor(builder.itemsColor);
                    }
                    return view;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (builder.listCallback != null) {
                        builder.listCallback.onSelection(MaterialDialog.this, view, position, builder.items[position]);
                    }
                    dismiss();
                }
            });
            setView(list);
        } else if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setInputType(builder.inputType);
            if (builder.inputHint != null) {
                inputEditText.setHint(builder.inputHint);
            }
            if (builder.inputPrefill != null) {
                inputEditText.setText(builder.inputPrefill);
            }
            setView(inputEditText);
        } else if (builder.showProgress) {
            progressBar = builder.progressIndeterminate
                    ? new ProgressBar(context)
                    : new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.progressIndeterminate);
            if (!builder.progressIndeterminate) {
                progressBar.setMax(builder.progressMax);
            }
            final LinearLayout layout = new LinearLayout(context);
            final int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(progressBar);
            setView(layout);
        }
    }

    private void addButton(int which, CharSequence text, final DialogAction action) {
        if (text == null) {
            return;
        }
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                onAction(action);
            }
        });
    }

    private void onAction(DialogAction action) {
        switch (action) {
            case POSITIVE:
                if (builder.inputCallback != null && inputEditText != null) {
                    final CharSequence text = inputEditText.getText();
                    if (text.length() > 0 || builder.inputAllowEmpty) {
                        builder.inputCallback.onInput(this, text);
                    }
                }
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, action);
                }
                if (builder.buttonCallback != null) {
                    builder.buttonCallback.onPositive(this);
                }
                break;
            case NEGATIVE:
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, action);
                }
                if (builder.buttonCallback != null) {
                    builder.buttonCallback.onNegative(this);
                }
                break;
            case NEUTRAL:
                if (builder.onNeutral != null) {
                    builder.onNeutral.onClick(this, action);
                }
                if (builder.buttonCallback != null) {
                    builder.buttonCallback.onNeutral(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder.contentColor != 0) {
            final TextView message = findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(builder.contentColor);
            }
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public final EditText getInputEditText() {
        return inputEditText;
    }

    public final void setContent(CharSequence content) {
        setMessage(content);
    }

    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected int contentColor;
        protected int itemsColor;
        protected int iconRes;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected SingleButtonCallback onNeutral;
        protected ButtonCallback buttonCallback;
        protected CharSequence[] items;
        protected ListCallback listCallback;
        protected InputCallback inputCallback;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean inputAllowEmpty;
        protected int inputType = InputType.TYPE_CLASS_TEXT;
        protected boolean showProgress;
        protected boolean progressIndeterminate;
        protected int progressMax;
        protected boolean cancelable = true;
        protected DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(int contentRes, Object... formatArgs) {
            return content(context.getString(contentRes, formatArgs));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            return contentColor(context.getResources().getColor(colorRes, context.getTheme()));
        }

        public Builder itemsColorRes(int colorRes) {
            this.itemsColor = context.getResources().getColor(colorRes, context.getTheme());
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder input(int hint, int prefill, boolean allowEmptyInput, InputCallback callback) {
            return input(hint == 0 ? null : context.getText(hint), prefill == 0 ? null : context.getText(prefill),
                    allowEmptyInput, callback);
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
