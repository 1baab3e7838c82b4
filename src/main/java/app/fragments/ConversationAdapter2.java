package app.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.PushTarget;
import app.resources.ApiClient;
import app.sync.SyncCache;
import app.sync2.DeleteFileTask;
import app.util.AndroidUtils;
import app.util.BaseEvent;
import app.util.Events;
import app.util.ItemViewHolder;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationDismissedReceiver;
import com.cyvirix.android.ui.SimpleRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for conversation targets. It highlights one selected item, and a long press shows a
 * removal prompt whose action depends on the target's type.
 */
public class ConversationAdapter2 extends RecyclerView.h_2<ItemViewHolder<SimpleRow>> {
   private final Activity activity;
   /**
    * The adapter owns this list; setItems copies the contents instead of keeping the caller's
    * list.
    */
   private final List<PushTarget> items = new ArrayList();
   /**
    * Set by l and cleared by p. While it is null, selection changes skip all view work.
    */
   private RecyclerView recyclerView;
   private PushTarget selected;

   ConversationAdapter2(Activity activity) {
      this.activity = activity;
   }

   private static void archive(PushTarget target, View view) {
      Events.post(new ConversationAdapter2.ArchiveRequest(target));
   }

   /**
    * Deletes run on the thread pool and are not awaited. Notification dismissal and analytics
    * happen at once, whatever the result.
    */
   private void deleteChannel(final PushTarget target, final PushTarget channel, i0.f_2 dialog, i0.b_2 action) {
      if (AndroidUtils.isTabletLayout()) {
         Events.post(new ConversationAdapter2.ArchiveRequest(Account2.INSTANCE));
      }

      // Drop the subscription too if the user still follows their own channel
      if ((Channel2)SyncCache.subscriptions.find(target.getIden()) != null) {
         (new DeleteFileTask(ApiClient.getDeleteSubscriptionUrl(target.getIden()))).executeOnThreadPool();
      }

      (new DeleteFileTask(ApiClient.getDeleteChannelUrl(channel.getIden()))).executeOnThreadPool();
      // Dismisses any notification keyed by this target.
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_channel");
   }

   private void deleteChat(PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      if (AndroidUtils.isTabletLayout()) {
         Events.post(new ConversationAdapter2.ArchiveRequest(Account2.INSTANCE));
      }

      (new DeleteFileTask(ApiClient.getDeleteChatUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_chat");
   }

   private void deleteGrant(PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      (new DeleteFileTask(ApiClient.getDeleteGrantUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_grant");
   }

   private void deleteSubscription(PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      (new DeleteFileTask(ApiClient.getDeleteSubscriptionUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_subscription");
   }

   /**
    * Always consumes the long press.
    */
   private boolean handleLongClick(PushTarget target, View view) {
      this.showRemovalPrompt(target);
      return true;
   }

   public static void invokeDeleteChannel(ConversationAdapter2 adapter, PushTarget target, PushTarget channel, i0.f_2 dialog, i0.b_2 action) {
      adapter.deleteChannel(target, channel, dialog, action);
   }

   public static void invokeDeleteChat(ConversationAdapter2 adapter, PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      adapter.deleteChat(target, dialog, action);
   }

   public static void invokeDeleteGrant(ConversationAdapter2 adapter, PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      adapter.deleteGrant(target, dialog, action);
   }

   public static void invokeDeleteSubscription(ConversationAdapter2 adapter, PushTarget target, i0.f_2 dialog, i0.b_2 action) {
      adapter.deleteSubscription(target, dialog, action);
   }

   public static void onArchiveClicked(PushTarget target, View view) {
      archive(target, view);
   }

   public static boolean onItemLongClick(ConversationAdapter2 adapter, PushTarget target, View view) {
      return adapter.handleLongClick(target, view);
   }

   /**
    * Scrolls to the first item equal to the selection. Does nothing when there is no view, or when
    * the selection is null or not in the list.
    */
   private void scrollToSelected() {
      RecyclerView view = this.recyclerView;
      if (view != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            if (((PushTarget)this.items.get(i)).equals(this.selected)) {
               view.h1(i);
               return;
            }
         }

      }
   }

   private void showRemovalPrompt(final PushTarget target) {
      // Chat offers hiding, Chat2 offers revoking a grant, and channel types offer unfollow or
      // delete. Any other type gets no prompt.
      if (target instanceof Chat) {
         (new i0.f_2.d_2(this.activity)).h(R.color.text_primary).c(R.string.label_hide_conversation_prompt).x(R.string.label_hide).q(R.string.label_cancel).w(new ThreadSelectCallback(this, target)).a().show();
      } else if (target instanceof Chat2) {
         (new i0.f_2.d_2(this.activity)).h(R.color.text_primary).e(R.string.label_revoke_this_grant_long, target.getName()).x(R.string.label_revoke).q(R.string.label_cancel).w(new RevokeGrantCallback(this, target)).a().show();
      } else if (target instanceof Channel2 || target instanceof Channel) {
         // A match in the channel cache under the target's key gets the delete prompt; no match
         // gets unfollow.
         PushTarget channel = SyncCache.channels.find(target.getKey());
         if (channel == null) {
            (new i0.f_2.d_2(this.activity)).h(R.color.text_primary).e(R.string.label_unfollow_long, target.getName()).x(R.string.label_unfollow).q(R.string.label_cancel).w(new UnfollowCallback(this, target)).a().show();
         } else {
            (new i0.f_2.d_2(this.activity)).h(R.color.text_primary).c(R.string.label_delete_channel).x(R.string.label_delete).q(R.string.label_cancel).w(new DeleteChannelCallback(this, target, channel)).a().show();
         }
      }

   }

   public PushTarget getItem(int position) {
      return (PushTarget)this.items.get(position);
   }

   PushTarget getSelected() {
      return this.selected;
   }

   @Override
   public void m(ItemViewHolder<SimpleRow> holder, int position) {
      PushTarget target = this.getItem(position);
      // The tag lets setSelected and r find this row by its target.
      holder.view.setTag(target);
      holder.view.bindContact(target);
      holder.view.setOnClickListener(new ShareDeviceClickDelegate(target));
      holder.view.setOnLongClickListener(new DeviceLongClickDelegate(this, target));
   }

   @Override
   public ItemViewHolder<SimpleRow> o(ViewGroup parent, int viewType) {
      SimpleRow row = (SimpleRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_simple_row, parent, false);
      return new ItemViewHolder<SimpleRow>(row);
   }

   @Override
   public void r(ItemViewHolder<SimpleRow> holder) {
      super.r(holder);
      // Highlight is worked out from the tag each time, so a reused row never keeps a stale
      // selection.
      PushTarget tag = (PushTarget)holder.view.getTag();
      SimpleRow row = holder.view;
      boolean isSelected;
      if (tag.equals(this.selected)) {
         isSelected = true;
      } else {
         isSelected = false;
      }

      row.setSelected(isSelected);
   }

   @Override
   public void s(ItemViewHolder<SimpleRow> holder) {
      super.s(holder);
      // Clears the highlight so the holder carries none into its next use.
      holder.view.setSelected(false);
   }

   /**
    * Only rows currently on screen are updated here; the rest pick up the highlight in r.
    * findViewWithTag matches by equals, and a null selection matches no row.
    */
   void setSelected(PushTarget target) {
      RecyclerView view = this.recyclerView;
      if (view != null) {
         SimpleRow previousRow = (SimpleRow)view.findViewWithTag(this.selected);
         SimpleRow newRow = (SimpleRow)this.recyclerView.findViewWithTag(target);
         if (previousRow != null) {
            previousRow.setSelected(false);
         }

         if (newRow != null) {
            newRow.setSelected(true);
         }
      }

      // Stored even without a view, so it applies when rows are next shown.
      this.selected = target;
      this.scrollToSelected();
   }

   public void setItems(List<PushTarget> targets) {
      this.items.clear();
      // Null empties the list.
      if (targets != null) {
         this.items.addAll(targets);
      }

      this.j();
   }

   @Override
   public int e() {
      return this.items.size();
   }

   @Override
   public void l(RecyclerView view) {
      super.l(view);
      this.recyclerView = view;
   }

   @Override
   public void p(RecyclerView view) {
      super.p(view);
      this.recyclerView = null;
   }

   /**
    * Event asking for the given conversation to be archived; posted through Events.
    */
   public static class ArchiveRequest extends BaseEvent {
      public final PushTarget conversation;

      ArchiveRequest(PushTarget conversation) {
         this.conversation = conversation;
      }
   }
}
