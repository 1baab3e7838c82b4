/*
 * Positive-button callback of the unfollow prompt shown for channel targets that have no entry in
 * SyncCache.channels, passing the conversation to the adapter's deleteSubscription.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.PushTarget;

public final class UnfollowCallback implements MaterialDialog.SingleButtonCallback {
   public final ConversationAdapter2 adapter;
   public final PushTarget conversation;

   public UnfollowCallback(ConversationAdapter2 adapter, PushTarget conversation) {
      this.adapter = adapter;
      this.conversation = conversation;
   }

   /**
    * Registered with onPositive, so the subscription is deleted only when the unfollow button is
    * pressed.
    */
   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      ConversationAdapter2.invokeDeleteSubscription(this.adapter, this.conversation, dialog, action);
   }
}
