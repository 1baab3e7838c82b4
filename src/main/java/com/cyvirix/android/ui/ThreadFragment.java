/*
 * Shows one SMS conversation of one device. The device is looked up by key in SyncCache.devices,
 * and the conversation is rebuilt from JSON stored in the arguments. While resumed it publishes
 * currentThreadKey and runs a ThreadLoader whose list feeds MessageAdapter. Every 45 seconds it
 * posts a MessagesChangedEvent that restarts the loader, and pausing stops that loop. A banner
 * reflects the reply quota, disabling the texting form once the quota reads over_limit.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.sms.RemoteTextingService;

import app.analytics.Analytics;
import base.BaseFragment;
import app.fragments.TabletTextingFragment;
import app.model.push.Conversation;
import app.model.push.Device;
import app.model.push.ThreadMessage;
import app.sms.tasks.SmsNotifier;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.Events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ThreadFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ThreadMessage>> {
   /**
    * Set in onResume from the device and conversation idens and cleared in onPause, so it is
    * non-null only while this thread is on screen.
    */
   public static volatile String currentThreadKey;
   /**
    * Package-private because MessageAdapter reads these two fields to resend failed messages.
    */
   Device stream;
   Conversation pushMessage;
   private final Handler handler = new Handler();
   private RecyclerView list;
   private View loadingView;
   private TextingForm textingForm;
   private View emptyView;
   private TextView emptyText;
   private TextView bannerView;
   private MessageAdapter adapter;

   public ThreadFragment() {
   }

   /**
    * The conversation travels as its JSON text under the EXTRA_TEXT key, and onCreate parses it
    * back. Malformed JSON there ends in a RuntimeException.
    */
   public static ThreadFragment newInstance(Device device, Conversation conversation) {
      ThreadFragment fragment = new ThreadFragment();
      Bundle args = new Bundle();
      args.putString("stream_key", device.iden);
      args.putString("android.intent.extra.TEXT", conversation.json.toString());
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Posting the event restarts the loader through the MessagesChangedEvent handler below.
    * Rescheduling itself makes this repeat every 45 seconds until onPause clears the handler.
    */
   private void clearSmsRetry() {
      Events.post(new RemoteTextingService.MessagesChangedEvent());
      this.scheduleRefresh();
   }

   private void openProUpgrade(View view) {
      Intent intent = new Intent("com.cyvirix.android.VIEW_PRO");
      intent.addFlags(268435456);
      this.requireActivity().startActivity(intent);
      Analytics.newEvent("go_upgrade").put("source", "sms_limit").log();
   }

   /**
    * Same navigation as openProUpgrade; only the analytics source differs.
    */
   private void openProWarning(View view) {
      Intent intent = new Intent("com.cyvirix.android.VIEW_PRO");
      intent.addFlags(268435456);
      this.requireActivity().startActivity(intent);
      Analytics.newEvent("go_upgrade").put("source", "sms_warning").log();
   }

   private void scheduleRefresh() {
      this.handler.postDelayed(this::clearSmsRetry, 45000L);
   }

   private void updateBanner() {
      String quota = AccountUtil.getReplyCountQuota();
      // An empty quota or a pro account hides the banner and re-enables the form, undoing an
      // earlier over_limit state.
      if (TextUtils.isEmpty(quota) || AccountUtil.isPro()) {
         this.textingForm.setEnabled(true);
         this.bannerView.setVisibility(8);
      } else {
         this.bannerView.setVisibility(0);
         if (quota.equals("over_limit")) {
            this.textingForm.setEnabled(false);
            this.bannerView.setBackgroundColor(this.getResources().getColor(com.cyvirix.android.R.color.red));
            this.bannerView.setTextColor(this.getResources().getColor(android.R.color.white));
            this.bannerView.setText(com.cyvirix.android.R.string.desc_sms_limit_reached);
            this.bannerView.setOnClickListener(view -> openProUpgrade(view));
         } else {
            this.bannerView.setBackgroundColor(this.getResources().getColor(com.cyvirix.android.R.color.gray1));
            this.bannerView.setTextColor(this.getResources().getColor(com.cyvirix.android.R.color.text_primary));
            this.bannerView.setText(com.cyvirix.android.R.string.desc_sms_limit_warning);
            this.bannerView.setOnClickListener(view -> openProWarning(view));
         }
      }

   }

   private void updateEmptyState(boolean empty) {
      byte visibility;
      if (empty) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      this.emptyView.setVisibility(visibility);
      this.emptyText.setText(this.getString(com.cyvirix.android.R.string.label_no_pushes_chat, this.pushMessage.getRecipientNames()));
   }

   @Override
   public void onPause() {
      super.onPause();
      // Drops the pending 45-second refresh, since null removes every callback and message on this
      // handler. onResume schedules a new one.
      this.handler.removeCallbacksAndMessages((Object)null);
      currentThreadKey = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      if (!(this.getParentFragment() instanceof TabletTextingFragment)) {
         this.requireActivity().setTitle(this.pushMessage.getRecipientNames());
      }

      // Clears the rows and shows the spinner before loading, so an old list is not shown while
      // the new one loads.
      this.loadingView.setVisibility(0);
      this.adapter.setMessages((List<ThreadMessage>)null);
      this.textingForm.setUp(this);
      currentThreadKey = SmsNotifier.getThreadKey(this.stream.iden, this.pushMessage.iden);
      LoaderManager.getInstance(this).initLoader(0, (Bundle)null, this);
      this.scheduleRefresh();
   }

   @Override
   public void onLoadFinished(Loader<List<ThreadMessage>> loader, List<ThreadMessage> messages) {
      this.loadingView.setVisibility(8);
      this.adapter.setMessages(messages);
      // With the reversed layout, position 0 is the bottom row, so this brings the list to the
      // bottom end.
      this.list.scrollToPosition(0);
      boolean empty;
      if (this.adapter.getItemCount() == 0) {
         empty = true;
      } else {
         empty = false;
      }

      this.updateEmptyState(empty);
      this.updateBanner();
   }

   @Override
   public void onLoaderReset(Loader<List<ThreadMessage>> loader) {
      this.loadingView.setVisibility(0);
      this.adapter.setMessages((List<ThreadMessage>)null);
      // Hides the empty view while no data is held, since the loading view is shown instead.
      this.updateEmptyState(false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      MessageAdapter messageAdapter = new MessageAdapter(this);
      this.adapter = messageAdapter;
      this.list.setAdapter(messageAdapter);
      this.list.setLayoutManager(new LinearLayoutManager(this.requireActivity(), 1, true));
   }

   @Override
   public Loader<List<ThreadMessage>> onCreateLoader(int id, Bundle args) {
      return new ThreadLoader(this.requireActivity(), this.stream, this.pushMessage);
   }

   public void onEventMainThread(RemoteTextingService.MessagesChangedEvent event) {
      // restartLoader is used because the loader already exists, and initLoader would keep the old
      // result without re-querying.
      LoaderManager.getInstance(this).restartLoader(0, (Bundle)null, this);
   }

   public void onEventMainThread(SmsNotifier.SmsNotifierCallback event) {
      LoaderManager.getInstance(this).restartLoader(0, (Bundle)null, this);
   }
   public void onEventMainThread(AccountUtil.AccountChangedEvent event) {
      this.updateBanner();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The device comes from the sync cache by the key written in newInstance.
      this.stream = SyncCache.devices.get(this.getArguments().getString("stream_key"));

      try {
         this.pushMessage = new Conversation(new JSONObject(this.getArguments().getString("android.intent.extra.TEXT")));
      } catch (JSONException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(com.cyvirix.android.R.layout.fragment_thread, container, false);
      this.list = (RecyclerView)view.findViewById(com.cyvirix.android.R.id.list);
      this.loadingView = view.findViewById(com.cyvirix.android.R.id.loading);
      this.textingForm = (TextingForm)view.findViewById(com.cyvirix.android.R.id.sms_form);
      this.emptyView = view.findViewById(com.cyvirix.android.R.id.empty);
      this.emptyText = (TextView)view.findViewById(com.cyvirix.android.R.id.empty_text);
      this.bannerView = (TextView)view.findViewById(com.cyvirix.android.R.id.banner);
      return view;
   }
}
