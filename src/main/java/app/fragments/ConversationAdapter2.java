/*
 * Backs a RecyclerView of PushTarget conversations, binding each into a SimpleRow, highlighting
 * one selected target and offering removal on long press. A long press opens a confirmation dialog
 * chosen by the target's type. That dialog's positive-button callback class calls back through a
 * static invoke method into a private delete method. The delete method starts a DeleteFileTask
 * against the matching ApiClient URL, broadcasts a dismiss intent for the target's key and records
 * an analytics event. Highlighting relies on each row's tag being its bound target and on the
 * RecyclerView reference, which is held only while attached.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

public class ConversationAdapter2 extends RecyclerView.Adapter<ItemViewHolder<SimpleRow>> {
   private final Activity activity;
   /**
    * The adapter's own copy of the list given to setItems; getItem and scrollToSelected index into
    * it.
    */
   private final List<PushTarget> items = new ArrayList();
   /**
    * Set in onAttachedToRecyclerView and cleared on detach; while it is null, selection changes
    * are only stored and nothing scrolls.
    */
   private RecyclerView recyclerView;
   /**
    * Compared with equals against row tags and list items, so an equal target from a fresh list
    * still matches.
    */
   private PushTarget selected;

   ConversationAdapter2(Activity activity) {
      this.activity = activity;
   }

   private static void archive(PushTarget target, View view) {
      Events.post(new ConversationAdapter2.ArchiveRequest(target));
   }

   /**
    * Deletes the channel that showRemovalPrompt found, by the channel's iden, while the target's
    * iden drives the subscription check and the target's key the dismiss intent.
    */
   private void deleteChannel(final PushTarget target, final PushTarget channel, MaterialDialog dialog, DialogAction action) {
      // On a tablet layout an ArchiveRequest for Account2.INSTANCE is posted before any delete
      // starts, the same as in deleteChat.
      if (AndroidUtils.isTabletLayout()) {
         Events.post(new ConversationAdapter2.ArchiveRequest(Account2.INSTANCE));
      }

      // Drop the subscription too if the user still follows their own channel
      if ((Channel2)SyncCache.subscriptions.find(target.getIden()) != null) {
         (new DeleteFileTask(ApiClient.getDeleteSubscriptionUrl(target.getIden()))).executeOnThreadPool();
      }

      (new DeleteFileTask(ApiClient.getDeleteChannelUrl(channel.getIden()))).executeOnThreadPool();
      // Sent right after the tasks are started, without waiting for them to finish.
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_channel");
   }

   /**
    * Posts the tablet ArchiveRequest first, then deletes the chat by its iden; deleteGrant and
    * deleteSubscription post no such event.
    */
   private void deleteChat(PushTarget target, MaterialDialog dialog, DialogAction action) {
      if (AndroidUtils.isTabletLayout()) {
         Events.post(new ConversationAdapter2.ArchiveRequest(Account2.INSTANCE));
      }

      (new DeleteFileTask(ApiClient.getDeleteChatUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_chat");
   }

   /**
    * Reached through RevokeGrantCallback for Chat2 targets.
    */
   private void deleteGrant(PushTarget target, MaterialDialog dialog, DialogAction action) {
      (new DeleteFileTask(ApiClient.getDeleteGrantUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_grant");
   }

   /**
    * Reached through UnfollowCallback for channel targets that have no entry in
    * SyncCache.channels.
    */
   private void deleteSubscription(PushTarget target, MaterialDialog dialog, DialogAction action) {
      (new DeleteFileTask(ApiClient.getDeleteSubscriptionUrl(target.getIden()))).executeOnThreadPool();
      this.activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(target.getKey()));
      Analytics.trackEvent("delete_subscription");
   }

   /**
    * Always returns true, so the long press is consumed even when showRemovalPrompt shows no
    * dialog for the target's type.
    */
   private boolean handleLongClick(PushTarget target, View view) {
      this.showRemovalPrompt(target);
      return true;
   }

   /**
    * Static bridges let the dialog callback classes reach the private delete methods; each passes
    * its arguments through unchanged.
    */
   public static void invokeDeleteChannel(ConversationAdapter2 adapter, PushTarget target, PushTarget channel, MaterialDialog dialog, DialogAction action) {
      adapter.deleteChannel(target, channel, dialog, action);
   }

   public static void invokeDeleteChat(ConversationAdapter2 adapter, PushTarget target, MaterialDialog dialog, DialogAction action) {
      adapter.deleteChat(target, dialog, action);
   }

   public static void invokeDeleteGrant(ConversationAdapter2 adapter, PushTarget target, MaterialDialog dialog, DialogAction action) {
      adapter.deleteGrant(target, dialog, action);
   }

   public static void invokeDeleteSubscription(ConversationAdapter2 adapter, PushTarget target, MaterialDialog dialog, DialogAction action) {
      adapter.deleteSubscription(target, dialog, action);
   }

   public static void onArchiveClicked(PushTarget target, View view) {
      archive(target, view);
   }

   public static boolean onItemLongClick(ConversationAdapter2 adapter, PushTarget target, View view) {
      return adapter.handleLongClick(target, view);
   }

   /**
    * Linear search for the first item equal to selected; nothing happens when detached or when no
    * item matches, for example after setItems drops the selected target.
    */
   private void scrollToSelected() {
      RecyclerView view = this.recyclerView;
      if (view != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            if (((PushTarget)this.items.get(i)).equals(this.selected)) {
               view.scrollToPosition(i);
               return;
            }
         }

      }
   }

   /**
    * Chat gets a hide prompt, Chat2 a revoke prompt, and Channel or Channel2 either a delete or an
    * unfollow prompt; any other PushTarget gets no dialog. Each callback is registered with
    * onPositive, so pressing cancel does nothing.
    */
   private void showRemovalPrompt(final PushTarget target) {
      if (target instanceof Chat) {
         (new MaterialDialog.Builder(this.activity)).contentColorRes(R.color.text_primary).content(R.string.label_hide_conversation_prompt).positiveText(R.string.label_hide).negativeText(R.string.label_cancel).onPositive(new ThreadSelectCallback(this, target)).build().show();
      } else if (target instanceof Chat2) {
         (new MaterialDialog.Builder(this.activity)).contentColorRes(R.color.text_primary).content(R.string.label_revoke_this_grant_long, target.getName()).positiveText(R.string.label_revoke).negativeText(R.string.label_cancel).onPositive(new RevokeGrantCallback(this, target)).build().show();
      } else if (target instanceof Channel2 || target instanceof Channel) {
         // A match in SyncCache.channels by key leads to the delete prompt with that channel; no
         // match means the target is only followed, so unfollow is offered instead.
         PushTarget channel = SyncCache.channels.find(target.getKey());
         if (channel == null) {
            (new MaterialDialog.Builder(this.activity)).contentColorRes(R.color.text_primary).content(R.string.label_unfollow_long, target.getName()).positiveText(R.string.label_unfollow).negativeText(R.string.label_cancel).onPositive(new UnfollowCallback(this, target)).build().show();
         } else {
            (new MaterialDialog.Builder(this.activity)).contentColorRes(R.color.text_primary).content(R.string.label_delete_channel).positiveText(R.string.label_delete).negativeText(R.string.label_cancel).onPositive(new DeleteChannelCallback(this, target, channel)).build().show();
         }
      }

   }

   /**
    * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1, as
    * ArrayList.get does.
    */
   public PushTarget getItem(int position) {
      return (PushTarget)this.items.get(position);
   }

   PushTarget getSelected() {
      return this.selected;
   }

   @Override
   public void onBindViewHolder(ItemViewHolder<SimpleRow> holder, int position) {
      PushTarget target = this.getItem(position);
      // The tag is the bound target: setSelected finds rows by it and onViewAttachedToWindow
      // compares it with selected.
      holder.view.setTag(target);
      holder.view.bindContact(target);
      holder.view.setOnClickListener(new ShareDeviceClickDelegate(target));
      holder.view.setOnLongClickListener(new DeviceLongClickDelegate(this, target));
   }

   @Override
   public ItemViewHolder<SimpleRow> onCreateViewHolder(ViewGroup parent, int viewType) {
      SimpleRow row = (SimpleRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_simple_row, parent, false);
      return new ItemViewHolder<SimpleRow>(row);
   }

   @Override
   public void onViewAttachedToWindow(ItemViewHolder<SimpleRow> holder) {
      super.onViewAttachedToWindow(holder);
      // Rows are recycled, so the highlight is worked out again on each attach from the tag
      // instead of being kept from an earlier bind.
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
   public void onViewDetachedFromWindow(ItemViewHolder<SimpleRow> holder) {
      super.onViewDetachedFromWindow(holder);
      // Clears the highlight on detach so a recycled view never carries it to another position.
      holder.view.setSelected(false);
   }

   /**
    * Updates the highlight on rows currently laid out, then stores the target and scrolls to it;
    * rows that are off screen pick up their state later in onViewAttachedToWindow.
    */
   void setSelected(PushTarget target) {
      RecyclerView view = this.recyclerView;
      if (view != null) {
         // The previous row is looked up before selected is replaced; reversing the order would
         // leave the old highlight on.
         SimpleRow previousRow = (SimpleRow)view.findViewWithTag(this.selected);
         SimpleRow newRow = (SimpleRow)this.recyclerView.findViewWithTag(target);
         if (previousRow != null) {
            previousRow.setSelected(false);
         }

         if (newRow != null) {
            newRow.setSelected(true);
         }
      }

      this.selected = target;
      this.scrollToSelected();
   }

   /**
    * Copies the contents instead of keeping the caller's list, so later changes to that list don't
    * reach the adapter; null yields an empty list. The selected target is kept.
    */
   public void setItems(List<PushTarget> targets) {
      this.items.clear();
      if (targets != null) {
         this.items.addAll(targets);
      }

      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView view) {
      super.onAttachedToRecyclerView(view);
      this.recyclerView = view;
   }

   @Override
   public void onDetachedFromRecyclerView(RecyclerView view) {
      super.onDetachedFromRecyclerView(view);
      this.recyclerView = null;
   }

   /**
    * Event carrying the target to archive, posted through Events by archive and by the tablet
    * branch of deleteChannel and deleteChat.
    */
   public static class ArchiveRequest extends BaseEvent {
      public final PushTarget conversation;

      public ArchiveRequest(PushTarget conversation) {
         this.conversation = conversation;
      }
   }
}
