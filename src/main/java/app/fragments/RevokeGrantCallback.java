/*
 * Positive-button callback of the revoke prompt shown for Chat2 targets, passing the conversation
 * to the adapter's deleteGrant.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.PushTarget;

public final class RevokeGrantCallback implements MaterialDialog.SingleButtonCallback {
   public final ConversationAdapter2 adapter;
   public final PushTarget conversation;

   public RevokeGrantCallback(ConversationAdapter2 adapter, PushTarget conversation) {
      this.adapter = adapter;
      this.conversation = conversation;
   }

   /**
    * Registered with onPositive, so it runs only when the revoke button is pressed.
    */
   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      ConversationAdapter2.invokeDeleteGrant(this.adapter, this.conversation, dialog, action);
   }
}
