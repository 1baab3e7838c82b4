/*
 * Provides the text-message composer for a ThreadFragment and sends the typed text through
 * RemoteTextingService. setUp must store the thread before the send button is used, and it hides
 * the form for group threads whose stream lacks SMS.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.fragments.TextingFormClickListener;

import com.cyvirix.android.R;
import com.cyvirix.android.sms.RemoteTextingService;

import java.util.UUID;

public class TextingForm extends FrameLayout {
    private final View root;
    private final EditText message;
    private ThreadFragment thread;

    public TextingForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_texting_form, this);

        root = findViewById(R.id.root);
        message = findViewById(R.id.message);

        findViewById(R.id.send).setOnClickListener(new TextingFormClickListener(this));
    }

    // Entry point used by the send button's listener
    public static void handleSendClick(TextingForm form, View view) {
        form.sendMessage(view);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        message.setEnabled(isEnabled);
    }

    /**
     * Empty text is ignored; otherwise each message gets a fresh random UUID, and the field is
     * cleared after the send call.
     */
    private void sendMessage(View view) {
        String text = message.getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        String guid = UUID.randomUUID().toString();
        RemoteTextingService.sendMessage(thread.stream, thread.pushMessage, text, guid);
        message.setText("");
    }

    public void setUp(ThreadFragment thread) {
        this.thread = thread;

        // Threads with more than one recipient show the form only when the stream has SMS, while
        // single-recipient threads always show it.
        if (thread.pushMessage.recipients.size() > 1) {
            root.setVisibility(thread.stream.hasSms ? VISIBLE : GONE);
        } else {
            root.setVisibility(VISIBLE);
        }
    }
}
