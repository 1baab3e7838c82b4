/*
 * Decides when to show an invite-friends prompt inside LaunchActivity's prompt container and wires
 * its two buttons. maybeShowPrompt counts eligible launches in KV.invitePromptCount and, once past
 * a threshold, calls showInvitePrompt to inflate the prompt. Either button sets
 * KV.invitePromptDismissed, which blocks all later prompts.
 */
package com.cyvirix.android.util;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.ui.InviteFriendsActivity;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.util.KV;

public final class InviteFriendsPrompt {

    public static void maybeShowPrompt(final LaunchActivity activity) {
        boolean eligible = KV.hasPushed.get() || KV.hasContacts.get();

        if (User.hasAccount() && eligible && !KV.invitePromptDismissed.get()) {
            // The count is read before it is incremented, so the first eligible call sees 0. The
            // prompt first appears on the 12th call (count 11) and then on every eligible call
            // until it is dismissed.
            int count = KV.invitePromptCount.get();
            KV.invitePromptCount.set(count + 1);
            if (count > 10) {
                showInvitePrompt(activity);
            }
        }
    }

    public static void showInvitePrompt(final LaunchActivity activity) {
        View promptView = activity.getLayoutInflater().inflate(R.layout.dialog_prompt, activity.promptContainer, false);

        Button actionButton = ButterKnife.findById(promptView, R.id.default_prompt_action);
        View dismissButton = ButterKnife.findById(promptView, R.id.default_prompt_dismiss);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KV.invitePromptDismissed.set(true);

                InviteFriendsActivity.start(activity);
                // removeAllViews clears the whole container, not only this prompt.
                activity.promptContainer.removeAllViews();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KV.invitePromptDismissed.set(true);
                activity.promptContainer.removeAllViews();
            }
        });
        activity.promptContainer.addView(promptView);
    }
}
