/*
 * Shows the pushes of one stream. The stream is named by a key in the arguments and looked up
 * again in SyncCache on each use, so when the stream disappears the fragment pops itself off the
 * parent's back stack. On resume it records the stream as currentStream, marks its unnotified rows
 * in the background and sets up the push form. It then starts a StreamCursorLoader whose cursor
 * feeds MessageListAdapter and the empty-state view. Pull-to-refresh fetches pushes, sync events
 * re-init the loader, and chat streams get a Block menu item that blocks the contact through the
 * API and then deletes the chat.
 */
package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvirix.android.etc.SyncReceiver;

import app.analytics.Analytics;
import app.resources.ApiClient;
import base.BaseActivity;
import base.BaseFragment;
import app.fragments.DualPaneHomeFragment;
import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.PushTarget;
import com.cyvirix.android.providers.pushes.PushesContract;
import app.sync.SyncCache;
import app.sync2.FetchPushesTask;
import app.sync2.FileCopyTask;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.HttpClient;

import org.json.JSONObject;

public class StreamFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
   /** The argument that names the stream shown. */
   public static final String EXTRA_STREAM_KEY = "stream_key";
   /**
    * Holds the stream while this fragment is resumed and null after onPause. Being volatile, each
    * write is visible to any thread that reads it.
    */
   public static volatile PushTarget currentStream;
   private SwipeRefreshLayout refreshLayout;
   private RecyclerView list;
   private View loadingView;
   private View emptyView;
   private TextView emptyText;
   private Button emptyButton;
   private PushForm pushForm;
   private MessageListAdapter adapter;

   public StreamFragment() {
   }

   /**
    * Stores only the stream's key. getCurrentStream resolves it again each time, so a later lookup
    * can find nothing.
    */
   public static StreamFragment newInstance(PushTarget stream) {
      StreamFragment fragment = new StreamFragment();
      Bundle args = new Bundle();
      args.putString("stream_key", stream.getKey());
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Shows an indeterminate progress dialog and, on a background task, posts the contact's email
    * to the blocks endpoint. The chat is deleted only if that post reports success. Any exception
    * goes to CrashReporter, and the finally block dismisses the progress dialog whether the calls
    * succeed or fail.
    */
   private void blockStream(final Chat chat, MaterialDialog dialog, DialogAction which) {
      final MaterialDialog progressDialog = (new MaterialDialog.Builder(this.requireActivity())).progress(true, 1).content(com.cyvirix.android.R.string.label_blocking_name, chat.getName()).build();
      progressDialog.show();
      (new BackgroundTask() {
         @Override
         protected void performWork() {
            try {
               JSONObject body = new JSONObject();
               body.put("email", chat.contact.email);
               if (HttpClient.newAuthorizedRequest(ApiClient.blocksUrl()).post(body).isOk()) {
                  HttpClient.newAuthorizedRequest(ApiClient.chatUrl(chat.iden)).delete();
               }
            } catch (Exception e) {
               CrashReporter.reportException(e);
            } finally {
               progressDialog.dismiss();
            }

         }
      }).executeSerially();
   }

   private void hideRefreshing() {
      this.refreshLayout.setRefreshing(false);
   }

   private void showPushForm() {
      this.pushForm.sendPush(true);
   }

   private void showNextSteps(View view) {
      Analytics.trackEvent("what_now");
      (new MaterialDialog.Builder(this.requireActivity())).contentColorRes(com.cyvirix.android.R.color.text_primary).content(com.cyvirix.android.R.string.desc_next_steps1).positiveText(android.R.string.ok).build().show();
   }

   /**
    * Runs only for Chat, Chat2, Channel2 and Channel streams. It sets sync_state to 1 and clears
    * needs_notification on the stream's rows that still have needs_notification=1, and schedules a
    * sync only when at least one row changed.
    */
   private static void markStreamNotified(final PushTarget stream) {
      (new BackgroundTask() {
         @Override
         protected void performWork() {
            if (stream instanceof Chat || stream instanceof Chat2 || stream instanceof Channel2 || stream instanceof Channel) {
               ContentValues values = new ContentValues();
               boolean updated = true;
               values.put("sync_state", 1);
               values.put("needs_notification", false);
               // The parentheses keep any OR inside the stream's own selection from binding with
               // the added AND.
               String selection = "(" + stream.getSelection() + ") AND needs_notification=?";
               String[] streamArgs = stream.getSelectionArgs();
               // The stream's own arguments followed by the value for needs_notification
               String[] selectionArgs = new String[streamArgs.length + 1];
               // For stream args ["x"] this yields ["x", "1"], matching the placeholders of the
               // combined selection in order.
               System.arraycopy(streamArgs, 0, selectionArgs, 0, streamArgs.length);
               selectionArgs[selectionArgs.length - 1] = "1";
               if (ContentResolverHelper.updateRows(PushesContract.CONTENT_URI, values, selection, selectionArgs) <= 0) {
                  updated = false;
               }

               if (updated) {
                  SyncReceiver.scheduleSync();
               }
            }

         }
      }).executeOnThreadPool();
   }

   /**
    * Visibility 0 is View.VISIBLE and 8 is View.GONE. The button is hidden first so that only the
    * Account2 branch can show it again.
    */
   private void updateEmptyState(boolean empty) {
      byte visibility;
      if (empty) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      this.emptyView.setVisibility(visibility);
      this.emptyButton.setVisibility(8);
      PushTarget stream = this.getCurrentStream();
      if (stream instanceof Account2) {
         this.emptyText.setText(this.getString(com.cyvirix.android.R.string.label_no_pushes_self));
         // With 0 or 1 device the "what now" button is offered. With 2 or more it stays hidden.
         if (SyncCache.devices.getAll().size() < 2) {
            this.emptyButton.setVisibility(0);
            this.emptyButton.setText(this.getString(com.cyvirix.android.R.string.label_what_now));
            this.emptyButton.setOnClickListener(view -> showNextSteps(view));
         }
      } else if (stream instanceof Chat) {
         Chat.Contact contact = ((Chat)stream).contact;
         // Email contacts are named by display name in the message, and all other contacts by
         // their email.
         if (contact.type == Chat.ContactType.EMAIL) {
            this.emptyText.setText(this.getString(com.cyvirix.android.R.string.label_no_pushes_email, contact.displayName));
         } else {
            this.emptyText.setText(this.getString(com.cyvirix.android.R.string.label_no_pushes_chat, contact.email));
         }
      } else if (stream instanceof Chat2 || stream instanceof Channel2 || stream instanceof Channel) {
         this.emptyText.setText(this.getString(com.cyvirix.android.R.string.label_no_pushes_channel));
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      if (item.getItemId() == com.cyvirix.android.R.id.menu_block) {
         // The cast holds because onPrepareOptionsMenu shows this item only when the current
         // stream is a Chat. Blocking starts only from the dialog's positive button.
         final Chat chat = (Chat)this.getCurrentStream();
         (new MaterialDialog.Builder(this.requireActivity())).contentColorRes(com.cyvirix.android.R.color.text_primary).content(com.cyvirix.android.R.string.label_block_confirmation, chat.getName()).positiveText(com.cyvirix.android.R.string.label_block).negativeText(com.cyvirix.android.R.string.label_cancel).onPositive((dialog, which) -> blockStream(chat, dialog, which)).build().show();
         Analytics.trackEvent("chat_block_clicked");
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onPause() {
      super.onPause();
      currentStream = null;
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      MenuItem blockItem = menu.findItem(com.cyvirix.android.R.id.menu_block);
      boolean isChat;
      if (this.getCurrentStream() instanceof Chat) {
         isChat = true;
      } else {
         isChat = false;
      }

      blockItem.setVisible(isChat);
   }

   @Override
   public void onResume() {
      super.onResume();
      // A null stream means the key no longer resolves, so the fragment pops itself instead of
      // showing anything.
      PushTarget stream = this.getCurrentStream();
      if (stream != null) {
         currentStream = stream;
         markStreamNotified(stream);
         this.pushForm.setUp(this);
         Activity activity = this.requireActivity();
         boolean inDualPane;
         if (this.getParentFragment() instanceof DualPaneHomeFragment) {
            inDualPane = true;
         } else {
            inDualPane = false;
         }

         // The title is left alone in the dual-pane layout and for the Account2 stream.
         if (!inDualPane && !(this.getCurrentStream() instanceof Account2)) {
            activity.setTitle(stream.getName());
         }

         // When a share or shortcut opened this stream, and not the from_shortcut path, the form
         // is hidden and opened after layout through post. No loader is started in this branch.
         if (activity instanceof ShareActivity && !activity.getIntent().hasExtra("from_shortcut") && (activity.getIntent().hasExtra("stream_key") || activity.getIntent().hasExtra("android.intent.extra.shortcut.ID"))) {
            this.pushForm.setVisibility(8);
            this.pushForm.post(this::showPushForm);
         } else {
            LoaderManager.getInstance(this).initLoader(0, (Bundle)null, this);
         }
      } else {
         this.getParentFragment().getChildFragmentManager().popBackStack();
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      // Ends any selection action mode the adapter still holds, so it does not outlive the visible
      // fragment.
      ActionMode actionMode = this.adapter.actionMode;
      if (actionMode != null) {
         actionMode.finish();
      }

   }

   public PushTarget getCurrentStream() {
      return SyncCache.findSyncable(this.getArguments().getString("stream_key"));
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      this.loadingView.setVisibility(8);
      this.adapter.swapCursor(cursor);
      boolean empty;
      // An empty cursor switches on the empty-state view and its stream-specific text.
      if (cursor.getCount() == 0) {
         empty = true;
      } else {
         empty = false;
      }

      this.updateEmptyState(empty);
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      this.adapter.swapCursor((Cursor)null);
   }

   /**
    * Starts a fetch for the current stream on the thread pool. The spinner is hidden after a fixed
    * 4 seconds whether or not the fetch has finished.
    */
   @Override
   public void onRefresh() {
      (new FetchPushesTask(this.getCurrentStream(), 0)).executeOnThreadPool();
      (new Handler()).postDelayed(this::hideRefreshing, 4000L);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      MessageListAdapter listAdapter = new MessageListAdapter((BaseActivity)this.requireActivity(), (Cursor)null);
      this.adapter = listAdapter;
      this.list.setAdapter(listAdapter);
      // Vertical with reverseLayout true, so position 0 sits at the bottom. With the loader's
      // created DESC order, the newest pushes appear lowest.
      this.list.setLayoutManager(new LinearLayoutManager(this.requireActivity(), 1, true));
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      PushTarget stream = this.getCurrentStream();
      String selection = stream.getSelection();
      String[] selectionArgs = stream.getSelectionArgs();
      return new StreamCursorLoader(this.requireActivity(), selection, selectionArgs);
   }

   /**
    * Acts only on resultCode -1, which is Activity.RESULT_OK. Requests 12 and 13 take the URI from
    * the result's data or its EXTRA_STREAM extra and copy the clip data. Request 17 uses the
    * camera capture file. The chosen URI is put into the activity's intent, and the form is set up
    * again only while the fragment is still added.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == -1) {
         if (requestCode != 12 && requestCode != 13) {
            if (requestCode == 17) {
               this.requireActivity().getIntent().putExtra("android.intent.extra.STREAM", Uri.fromFile(FileCopyTask.getCameraCaptureFile()));
            }
         } else {
            if (data.getData() != null) {
               this.requireActivity().getIntent().putExtra("android.intent.extra.STREAM", data.getData());
            } else {
               this.requireActivity().getIntent().putExtra("android.intent.extra.STREAM", (Uri)data.getParcelableExtra("android.intent.extra.STREAM"));
            }

            this.requireActivity().getIntent().setClipData(data.getClipData());
         }

         if (this.isAdded()) {
            this.pushForm.setUp(this);
         }
      }

   }

   /**
    * initLoader keeps an existing loader with id 0 instead of restarting it. It starts one if none
    * exists, as after the share branch of onResume. A stream that no longer resolves pops the
    * fragment.
    */
   public void onEventMainThread(SyncReceiver.SyncEvent event) {
      if (this.getCurrentStream() != null) {
         LoaderManager.getInstance(this).initLoader(0, (Bundle)null, this);
      } else {
         this.getParentFragment().getChildFragmentManager().popBackStack();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
      this.setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(com.cyvirix.android.R.menu.fragment_stream, menu);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(com.cyvirix.android.R.layout.fragment_stream, container, false);
      this.refreshLayout = (SwipeRefreshLayout)view.findViewById(com.cyvirix.android.R.id.refresh);
      this.list = (RecyclerView)view.findViewById(com.cyvirix.android.R.id.list);
      this.loadingView = view.findViewById(com.cyvirix.android.R.id.loading);
      this.emptyView = view.findViewById(com.cyvirix.android.R.id.empty);
      this.emptyText = (TextView)view.findViewById(com.cyvirix.android.R.id.empty_text);
      this.emptyButton = (Button)view.findViewById(com.cyvirix.android.R.id.empty_button);
      this.pushForm = (PushForm)view.findViewById(com.cyvirix.android.R.id.push_form);
      // The refresh spinner cycles through these four colours in order.
      this.refreshLayout.setColorSchemeResources(new int[]{com.cyvirix.android.R.color.teal, com.cyvirix.android.R.color.indigo, com.cyvirix.android.R.color.teal, com.cyvirix.android.R.color.indigo});
      this.refreshLayout.setOnRefreshListener(this);
      return view;
   }
}
