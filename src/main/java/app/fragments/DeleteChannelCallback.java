/*
 * Positive-button callback of the delete-channel prompt, passing its conversation and channel to
 * the adapter's deleteChannel.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.PushTarget;

public final class DeleteChannelCallback implements MaterialDialog.SingleButtonCallback {
   public final ConversationAdapter2 adapter;
   public final PushTarget conversation;
   /**
    * The entry found in SyncCache.channels by the conversation's key; its iden names the channel
    * to delete.
    */
   public final PushTarget channel;

   public DeleteChannelCallback(ConversationAdapter2 adapter, PushTarget conversation, PushTarget channel) {
      this.adapter = adapter;
      this.conversation = conversation;
      this.channel = channel;
   }

   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      ConversationAdapter2.invokeDeleteChannel(this.adapter, this.conversation, this.channel, dialog, action);
   }
}
