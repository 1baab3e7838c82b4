/*
 * Push screen for a note: the title and body fields are prefilled from the launching intent's
 * subject and text extras. Sending passes them to PushService under those same extra names,
 * together with the account name, the token and the target.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.PushService;
import com.cyvirix.android.models.PushTarget;
import com.cyvirix.substruct.analytics.Analytics;

public class PushTextFragment extends PushFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked only on first creation, not when the fragment is recreated from saved state.
        if (savedInstanceState == null) {
            Analytics.track("push_text");
        }
    }

    @Override
    protected void onSendPressed(final PushActivity activity, final Account account, final String authToken, final PushTarget target) {
        final TextView title = (TextView) activity.findViewById(R.id.title);
        final TextView body = (TextView) activity.findViewById(R.id.body);

        final Intent push = new Intent(activity, PushService.class);
        push.putExtra("authAccount", account.name);
        push.putExtra("authtoken", authToken);
        push.putExtra("target", target);
        push.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
        push.putExtra(Intent.EXTRA_TEXT, body.getText().toString());

        activity.startService(push);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_push_text, container, false);
        final PushActivity activity = (PushActivity) getActivity();

        final Intent intent = activity.getIntent();
        // Either extra may be missing. getStringExtra then returns null, and setText(null) leaves
        // the field empty.
        final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        final String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        ((TextView) root.findViewById(R.id.title)).setText(subject);
        ((TextView) root.findViewById(R.id.body)).setText(text);

        return root;
    }
}
