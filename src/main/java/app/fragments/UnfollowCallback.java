package app.fragments;

import app.model.push.PushTarget;

/**
 * Runs the adapter's subscription deletion for the captured conversation; the unfollow prompt uses
 * this.
 */
public final class UnfollowCallback implements i0.f_2.l_2 {
   public final ConversationAdapter2 adapter;
   public final PushTarget conversation;

   public UnfollowCallback(ConversationAdapter2 adapter, PushTarget conversation) {
      this.adapter = adapter;
      this.conversation = conversation;
   }

   @Override
   public final void a(i0.f_2 dialog, i0.b_2 action) {
      ConversationAdapter2.invokeDeleteSubscription(this.adapter, this.conversation, dialog, action);
   }
}
