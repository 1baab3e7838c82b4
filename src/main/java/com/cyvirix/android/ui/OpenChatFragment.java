/*
 * Shows a chat-target picker in one of two modes. In NEW_CHAT, a loader fetches server suggestions
 * into a grid (targetAdapter), and typing switches to a filtered list (chatAdapter) that is also
 * fed by server autocomplete. In EXISTING_CHATS, the list shows cached chats, refreshed on sync
 * events, and a device row lets a shared item be pushed straight to a device. Typing drives
 * OpenChatAdapter.setFilter and AutocompleteTargetsTask, whose results return as an
 * AutocompleteTargetsLoadedEvent on the main thread. Picking a target posts an OpenChatEvent,
 * first creating the chat on the server when no stream exists.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.MorePushesService;
import com.cyvirix.android.etc.SendPushService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.models.ChatTarget;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.AllOfMyDevices;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.ui.PushFormAttachment;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.ui.widget.ChatTargetView;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.android.util.WebSetup;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.app.ShareIntent;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.ui.BaseAdapter;
import com.cyvirix.substruct.ui.OnItemClickListener;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.Event;

import app.base.BaseActivity;
import app.base.BaseLoader;
import app.sync.SyncCache;
import app.util.ItemViewHolder;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenChatFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, OnItemClickListener {
    /**
     * Argument key under which newInstance stores the Mode that onCreate reads back.
     */
    public static final String EXTRA_MODE = AndroidConstants.extraKey("mode");
    /**
     * The autocomplete request most recently started from the search box; it is cancelled and
     * replaced on each keystroke.
     */
    BaseAsyncTask autocompleteTask;
    RecyclerView collectionView;
    OpenChatAdapter chatAdapter;
    View emptyView;
    /**
     * Set once the device row is filled, so clearing the search text brings that row back only
     * when it exists.
     */
    boolean hasRecentDevices = false;
    Mode mode;
    View loadingView;
    RecyclerView recentDevices;
    View recentDevicesHolder;
    /**
     * Grid adapter for server-suggested targets in NEW_CHAT; chatAdapter serves the list in both
     * modes.
     */
    private BaseAdapter<ChatTarget, ChatTargetView> targetAdapter;

    /**
     * Both adapters share the same loading, empty and collection views, so whichever adapter
     * notifies last decides what is visible.
     */
    class EmptyStateDataObserver extends RecyclerView.AdapterDataObserver {
        private final BaseAdapter adapter;

        public EmptyStateDataObserver(BaseAdapter<?, ?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onChanged() {
            // Any change ends loading. With no items, only NEW_CHAT sets emptyView to 0 and
            // collectionView to 8, while EXISTING_CHATS leaves both as they were. With items, the
            // two are set the other way round.
            OpenChatFragment.this.loadingView.setVisibility(8);
            if (this.adapter.getItemCount() == 0) {
                if (OpenChatFragment.this.mode == Mode.NEW_CHAT) {
                    OpenChatFragment.this.emptyView.setVisibility(0);
                    OpenChatFragment.this.collectionView.setVisibility(8);
                    return;
                }
                return;
            }
            OpenChatFragment.this.emptyView.setVisibility(8);
            OpenChatFragment.this.collectionView.setVisibility(0);
        }
    }

    /**
     * Posts the query to the autocomplete endpoint off the main thread and hands the parsed
     * targets to onEventMainThread through an AutocompleteTargetsLoadedEvent.
     */
    class AutocompleteTargetsTask extends BaseAsyncTask {
        private final CharSequence query;

        AutocompleteTargetsTask(CharSequence query) {
            this.query = query;
        }

        @Override
        protected final void runInBackground() {
            try {
                JSONObject object = new JSONObject();
                object.put("query", this.query);
                // The request is authenticated and its JSON body carries only the query.
                Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getAutocompleteTargetsUrl()).post(object);
                // Only a successful response posts an event; a failure or exception just gets
                // reported and leaves the list as it was.
                if (response.isSuccessful()) {
                    List<ChatTarget> targets = new ArrayList();
                    JSONArray targetsJson = response.getJson().optJSONArray("targets");
                    // A response without a targets array still posts an empty list, which clears
                    // earlier autocomplete results from chatAdapter.
                    for (int i = 0; targetsJson != null && i < targetsJson.length(); i++) {
                        targets.add(new ChatTarget(targetsJson.getJSONObject(i)));
                    }
                    L.debug("Autocomplete returned %d targets", targets.size());
                    EventBus.post(new AutocompleteTargetsLoadedEvent(targets));
                }
            } catch (Exception e) {
                Errors.reportThrowable(e);
            }
        }
    }

    /**
     * NEW_CHAT shows server suggestions and searches the server; EXISTING_CHATS lists cached chats
     * together with the device row.
     */
    public enum Mode {
        NEW_CHAT,
        EXISTING_CHATS
    }

    public static OpenChatFragment newInstance(Mode mode) {
        OpenChatFragment fragment = new OpenChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putSerializable(EXTRA_MODE, mode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that mode is set before onCreateView and onResume branch on it.
        this.mode = (Mode) getArguments().getSerializable(EXTRA_MODE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_chat, container, false);
        ButterKnife.bind(this, view);
        if (this.mode != Mode.NEW_CHAT) {
            // The anonymous adapter below needs a final inflater, so it falls back to the
            // activity's inflater when none was passed.
            final LayoutInflater finalInflater = inflater == null ? getActivity().getLayoutInflater() : inflater;
            final List<Stream> entries = new ArrayList();
            entries.add(new AllOfMyDevices());
            entries.addAll(StreamCache.findStreams(Device.class));
            // Sorted by Stream's natural ordering, so the all-devices entry lands wherever its
            // compareTo places it among the cached devices.
            Collections.sort(entries);
            if (!entries.isEmpty()) {
                this.hasRecentDevices = true;
                this.recentDevicesHolder.setVisibility(View.VISIBLE);
                this.recentDevices.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
                this.recentDevices.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new ItemViewHolder(finalInflater.inflate(R.layout.view_push_target, parent, false));
                    }

                    @Override
                    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
                        View view = holder.itemView;
                        View decorator = ButterKnife.findById(view, R.id.decorator);
                        ImageView thumbnail = (ImageView) ButterKnife.findById(view, R.id.thumbnail);
                        TextView text = (TextView) ButterKnife.findById(view, R.id.text);
                        // A tap on the decorator view is the only action an item has; without
                        // shared content, the tap is merely reported to analytics.
                        final Stream entry = (Stream) entries.get(itemIndex);
                        decorator.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.newEvent("open_chat_item_selected").putString("type", "device").report();
                                // The shared content comes from the intent that started the
                                // activity.
                                ShareIntent shareIntent = new ShareIntent(OpenChatFragment.this.getActivity().getIntent());
                                // Only a shared item can be pushed straight to a device
                                if (shareIntent.hasContent()) {
                                    PushFormAttachment pushFormAttachment = PushFormAttachment.fromShareIntent(shareIntent);
                                    SendPushService.IntentBuilder sendIntent = new SendPushService.IntentBuilder();
                                    // Only a real Device sets an iden; the all-devices entry
                                    // leaves it unset.
                                    if (entry instanceof Device) {
                                        sendIntent.setDeviceIden(((Device) entry).iden);
                                    }
                                    // Attachment precedence is file, then link, then non-empty
                                    // text; for example, a share holding both a link and text is
                                    // sent as a link push.
                                    if (pushFormAttachment.file != null) {
                                        sendIntent.setFile(pushFormAttachment.file.uri);
                                        sendIntent.setType(PushType.FILE);
                                    } else if (pushFormAttachment.link != null) {
                                        sendIntent.setUrl(pushFormAttachment.link.url);
                                        sendIntent.setTitle(pushFormAttachment.link.title);
                                        sendIntent.setType(PushType.LINK);
                                    } else if (!Strings.isEmpty(pushFormAttachment.text)) {
                                        sendIntent.setBody(pushFormAttachment.text);
                                        sendIntent.setType(PushType.NOTE);
                                    }
                                    sendIntent.send();
                                    // The activity closes right after the push is handed to
                                    // SendPushService, without opening any chat.
                                    OpenChatFragment.this.getActivity().finish();
                                }
                            }
                        });
                        ThumbnailUtils.loadStreamThumbnail(entry, thumbnail);
                        text.setText(entry.getName());
                    }

                    @Override
                    public final int getItemCount() {
                        return entries.size();
                    }
                });
            }
        }
        // Both adapters are created after binding so their observers can reach the bound views,
        // and this fragment is the click listener for each.
        this.targetAdapter = new BaseAdapter(getActivity(), R.layout.view_chat_target, this);
        this.targetAdapter.registerAdapterDataObserver(new EmptyStateDataObserver(this.targetAdapter));
        this.chatAdapter = new OpenChatAdapter(getActivity(), this);
        this.chatAdapter.registerAdapterDataObserver(new EmptyStateDataObserver(this.chatAdapter));
        // Starts on the list; in NEW_CHAT, onLoadFinished later switches to the suggestion grid.
        showList();
        return view;
    }

    final void showGrid() {
        // Three columns when the wide layout is enabled, two otherwise.
        this.collectionView.setLayoutManager(new GridLayoutManager(getActivity(), DeviceUtils.isWideLayoutEnabled() ? 3 : 2));
        this.collectionView.setAdapter(this.targetAdapter);
    }

    private void showList() {
        this.collectionView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.collectionView.setAdapter(this.chatAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mode == Mode.EXISTING_CHATS) {
            ((BaseActivity) getActivity()).setTitle(R.string.activity_open_chat_title);
        } else {
            ((BaseActivity) getActivity()).setTitle(R.string.activity_new_chat_title);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup container = ((BaseActivity) getActivity()).toolbarContainer;
        // onResume runs on every return to the fragment, so old toolbar content is removed before
        // a fresh search panel is added; otherwise panels would pile up.
        container.removeAllViews();
        View searchPanel = inflater.inflate(R.layout.view_search_panel, container, false);
        container.addView(searchPanel);
        ((EditText) searchPanel.findViewById(R.id.query)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Local filtering runs on every keystroke, before any server answer arrives.
                OpenChatFragment.this.chatAdapter.setFilter(s.toString());
                // Recent devices are only shown while nothing is typed
                if (Strings.isEmpty(s.toString()) && OpenChatFragment.this.hasRecentDevices) {
                    OpenChatFragment.this.recentDevicesHolder.setVisibility(0);
                } else {
                    OpenChatFragment.this.recentDevicesHolder.setVisibility(8);
                }
                // Cancels the previous request so that normally only the latest query's results
                // come back.
                if (OpenChatFragment.this.autocompleteTask != null) {
                    OpenChatFragment.this.autocompleteTask.cancel(true);
                    OpenChatFragment.this.autocompleteTask = null;
                }
                // Empty text returns to the suggestion grid in NEW_CHAT, or to the list otherwise,
                // and sends no autocomplete request.
                if (Strings.isEmpty(s)) {
                    if (OpenChatFragment.this.mode == Mode.NEW_CHAT) {
                        OpenChatFragment.this.showGrid();
                    } else {
                        OpenChatFragment.this.showList();
                    }
                    return;
                }
                // The query is taken as a String, so later edits to the text buffer do not change
                // what is sent.
                OpenChatFragment.this.autocompleteTask = new AutocompleteTargetsTask(s.toString());
                OpenChatFragment.this.autocompleteTask.executeSerially();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts the suggestion loader, or reconnects to the existing loader with id 0 on later
        // resumes.
        getLoaderManager().initLoader(0, null, this);
        if (this.mode == Mode.EXISTING_CHATS) {
            // EXISTING_CHATS does not wait on the network; cached chats are shown at once.
            this.loadingView.setVisibility(8);
            this.collectionView.setVisibility(0);
            this.chatAdapter.setChats(StreamCache.findStreams(Chat.class));
        }
    }

    /**
     * In EXISTING_CHATS each sync reloads the list from StreamCache; NEW_CHAT ignores syncs.
     */
    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        if (this.mode == Mode.EXISTING_CHATS) {
            this.chatAdapter.setChats(StreamCache.findStreams(Chat.class));
        }
    }

    /**
     * Loading ends whether or not the results are used.
     */
    public void onEventMainThread(AutocompleteTargetsLoadedEvent event) {
        this.loadingView.setVisibility(8);
        // An answer that arrives after the search box was cleared in NEW_CHAT is dropped, and the
        // suggestion grid returns.
        if (this.mode == Mode.NEW_CHAT && Strings.isEmpty(this.chatAdapter.getFilter())) {
            showGrid();
            return;
        }
        // Otherwise the results are merged in chatAdapter with the cached chats and the typed
        // text.
        this.chatAdapter.setTargets(event.targets);
        showList();
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        // loadInBackground never returns null, so the cast list is safe to hand to setItems.
        List<ChatTarget> suggestedTargets = (List) obj;
        this.loadingView.setVisibility(8);
        // Only NEW_CHAT uses the suggestions; EXISTING_CHATS discards them and keeps the list.
        if (this.mode == Mode.NEW_CHAT) {
            this.targetAdapter.setItems(suggestedTargets);
            showGrid();
            return;
        }
        showList();
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onItemClick(Object obj) {
        // Called on the main thread; the network part below moves into a serially executed
        // background task.
        final ChatTarget chatTarget = (ChatTarget) obj;
        // Existing streams are keyed by the target's emailNormalized, and a hit opens that chat
        // without any request.
        Stream stream = StreamCache.findStream(chatTarget.emailNormalized);
        if (stream != null) {
            Analytics.newEvent("open_chat_item_selected").putString("type", "chat").report();
            EventBus.post(new OpenChatEvent(chatTarget.emailNormalized));
            return;
        }
        // No chat with this target yet, so create one first
        new BaseAsyncTask() {
            @Override
            protected final void runInBackground() {
                try {
                    Analytics.newEvent("open_chat_item_selected").putString("type", "other").report();
                    JSONObject object = new JSONObject();
                    object.put("email", chatTarget.emailNormalized);
                    // Asks the server to create a chat with the normalized email.
                    Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getChatListUrl()).post(object);
                    if (response.isSuccessful()) {
                        Analytics.trackEvent("chat_created");
                        Chat chat = new Chat(response.getJson());
                        // The new chat is stored and both caches are refreshed before
                        // OpenChatEvent is posted, so the caches already hold it when the event
                        // goes out.
                        QuatedorProvider.insertSyncable(new app.model.push.Chat(response.getJson()), response.getJson());
                        StreamCache.reload();
                        SyncCache.invalidateCaches();
                        // Uses the email from the server's chat record rather than the target's
                        // own.
                        EventBus.post(new OpenChatEvent(chat.with.email));
                        // Fetches earlier pushes for the new chat, with a limit of 20.
                        MorePushesService.loadMorePushesWithLimit(new app.model.push.Chat(response.getJson()), 20);
                        WebSetup.chatEntry.runSetupTask();
                        return;
                    }
                    // A failed creation is only tracked, and no OpenChatEvent is posted.
                    Analytics.trackEvent("chat_created_failed");
                } catch (Exception e) {
                    Errors.reportThrowable(e);
                }
            }
        }.executeSerially();
    }

    @Override
    public final Loader<List<ChatTarget>> onCreateLoader(int id, Bundle args) {
        return new BaseLoader<List<ChatTarget>>(getActivity()) {
            @Override
            public final List<ChatTarget> loadInBackground() {
                // Results accumulate here, so an exception partway through returns the targets
                // parsed so far instead of failing the load.
                List<ChatTarget> targets = new ArrayList();
                try {
                    JSONObject args = new JSONObject();
                    Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getSuggestTargetsUrl()).post(args);
                    if (response.isSuccessful()) {
                        JSONObject resp = response.getJson();
                        // A successful response without a targets key yields an empty list.
                        if (resp.has("targets")) {
                            JSONArray targetsList = resp.getJSONArray("targets");
                            for (int i = 0; targetsList != null && i < targetsList.length(); i++) {
                                targets.add(new ChatTarget(targetsList.getJSONObject(i)));
                            }
                        }
                    }
                } catch (Exception exception) {
                    Errors.reportThrowable(exception);
                }
                return targets;
            }
        };
    }

    /**
     * Carries autocomplete results from the background task to onEventMainThread on the main
     * thread.
     */
    public static class AutocompleteTargetsLoadedEvent extends Event {
        public final List<ChatTarget> targets;

        public AutocompleteTargetsLoadedEvent(List<ChatTarget> targets) {
            this.targets = targets;
        }
    }

    /**
     * chatIdentifier holds an email: either the target's normalized email or the one from a newly
     * created chat.
     */
    public static class OpenChatEvent extends Event {
        public final String chatIdentifier;

        public OpenChatEvent(String chatIdentifier) {
            this.chatIdentifier = chatIdentifier;
        }
    }
}
