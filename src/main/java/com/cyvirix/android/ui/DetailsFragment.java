/*
 * Shows one push once LoadPushFragment has loaded it and called updateViews. updateViews binds the
 * header, preview, body, action and promoted-action widgets, pads the first and last visible
 * parts, and adds a reply button for incoming pushes from a contact. The options menu exists only
 * while a push is loaded and offers share, restore and delete. Delete removes the row, schedules a
 * sync and posts SelectedPushDeletedEvent, which PushDetailsActivity handles by finishing.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.ui.widget.PushActionView;
import com.cyvirix.android.ui.widget.PushBody;
import com.cyvirix.android.ui.widget.PushHeader;
import com.cyvirix.android.ui.widget.PushPreview;
import com.cyvirix.android.ui.widget.PushPromotedAction;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.collections.Lists;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.DemoMode;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DetailsFragment extends LoadPushFragment {
    public DetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen event is reported only on a fresh creation, so a restore after rotation does
        // not count the screen a second time.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("push_details").report();
        }

        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before the load finishes the menu stays empty; LoadPushFragment invalidates the menu
        // after loading, so this method runs again with push set.
        if (push != null) {
            inflater.inflate(R.menu.fragment_details, menu);

            // Share is dropped when the push yields no share intent, so the menu never offers an
            // action that cannot start.
            if (push.getShareIntent() == null) {
                menu.removeItem(R.id.menu_share);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                DemoMode.isDemoMode();
            } else {
                // Restore is kept only on modern API levels (18, JELLY_BEAN_MR2, and up).
                menu.removeItem(R.id.menu_restore);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast assumes the fragment is hosted by PushDetailsActivity; any other host throws
        // ClassCastException here.
        PushDetailsActivity activity = (PushDetailsActivity) getActivity();
        boolean consumed;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_share) {
            // The share intent is fetched and null-checked again, and the item counts as handled
            // even when nothing is started.
            Intent shareIntent = push.getShareIntent();
            if (shareIntent != null) {
                activity.startActivity(shareIntent);
            }
            consumed = true;
        } else if (itemId == R.id.menu_restore) {
            try {
                // Restore reloads the push from its URI and marks it notified; a JSON parse
                // failure is rethrown unchecked rather than ignored.
                Notifier.markNotified(app.model.push.Push.load(push.getUri()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            Analytics.trackEvent("restore_notification");
            consumed = true;
        } else if (itemId == R.id.menu_delete) {
            // After the row is deleted, a sync is scheduled and the event is posted, and
            // PushDetailsActivity finishes in response to that event.
            activity.getContentResolver().delete(push.getUri(), null, null);
            SyncReceiver.scheduleSync();
            EventBus.post(new SelectedPushDeletedEvent(this));
            consumed = true;
        } else {
            // Items this fragment does not own fall through to the base class result.
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so it comes back after another screen has changed it.
        getActivity().setTitle(R.string.intent_title_push_details);
    }

    @Override
    protected final void updateViews() {
        BaseActivity activity = (BaseActivity) getActivity();

        // Views are looked up on each call because updateViews also runs again on every sync
        // event, not only once after loading.
        ViewGroup rootView = (ViewGroup) getView();
        View loadingView = ButterKnife.findById(rootView, R.id.stream_item_loading);
        View detailsView = ButterKnife.findById(rootView, R.id.stream_item_details);
        PushHeader headerView = (PushHeader) ButterKnife.findById(rootView, R.id.stream_item_header);
        PushPreview previewView = (PushPreview) ButterKnife.findById(rootView, R.id.stream_item_preview);
        PushBody bodyView = (PushBody) ButterKnife.findById(rootView, R.id.stream_item_body);
        PushActionView actionView = (PushActionView) ButterKnife.findById(rootView, R.id.stream_item_action);
        PushPromotedAction promotedActionView = (PushPromotedAction) ButterKnife.findById(rootView, R.id.stream_item_promoted_action);

        // The loading placeholder is hidden only now, when there is a push to show.
        loadingView.setVisibility(View.GONE);
        detailsView.setVisibility(View.VISIBLE);
        headerView.bind(push);
        previewView.showPush(push);
        previewView.bindOnClick(push);
        bodyView.bind(push);
        actionView.bind(push, activity);
        promotedActionView.showAction(push, activity);

        // Find and configure top and bottom views
        List<View> allViews = Lists.of((View) previewView, bodyView.getTitleView(), bodyView.getSubtitleView(), bodyView.getActionsView(), actionView);
        // filterVisible keeps list order, so element 0 is the topmost visible part and the last
        // element is the bottommost.
        List<View> visibleViews = filterVisible(allViews);
        if (!visibleViews.isEmpty()) {
            View topView = visibleViews.get(0);
            View bottomView = Lists.last(visibleViews);

            // Add top padding to the first visible body part
            if (topView == previewView || !bodyView.isCompact()) {
                allViews = Lists.of(bodyView.getTitleView(), bodyView.getSubtitleView(), bodyView.getActionsView());
                visibleViews = filterVisible(allViews);
                if (!visibleViews.isEmpty()) {
                    topView = visibleViews.get(0);
                    PaddingUtils.padTop(topView, 48);
                }
            }

            // Bottom padding goes only to a body part; a preview or action view at the bottom is
            // left as is.
            if (bottomView != previewView && bottomView != actionView) {
                PaddingUtils.padBottom(bottomView, 48);
            }
        }

        // A reply button appears only when the push is incoming and its stream, found in
        // StreamCache, is a Contact; a cache miss or a non-contact stream leaves the header
        // without an action.
        if (push.isIncoming()) {
            BaseActivity composeActivity = (BaseActivity) getActivity();
            Stream source = StreamCache.findStream(push.getStreamIden());
            Contact contact = source instanceof Contact ? (Contact) source : null;
            if (contact != null) {
                // The final copies let the anonymous listener capture the activity and contact.
                final BaseActivity finalComposeActivity = composeActivity;
                final Contact finalContact = contact;
                headerView.setAction(R.drawable.ic_btn_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reply opens ComposePushActivity with the contact's iden under
                        // "EXTRA.StreamIden".
                        Intent composeIntent = new Intent(finalComposeActivity, ComposePushActivity.class);
                        composeIntent.putExtra("EXTRA.StreamIden", finalContact.iden);
                        startActivity(composeIntent);
                    }
                });
            }
        }
    }

    /**
     * Returns the non-null views whose visibility is exactly VISIBLE, so INVISIBLE and GONE views
     * are both dropped; an empty input gives an empty list.
     */
    private static List<View> filterVisible(List<View> views) {
        List<View> visibleViews = new ArrayList<View>();
        for (View view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                visibleViews.add(view);
            }
        }
        return visibleViews;
    }

    /**
     * Posted on the EventBus after a delete, carrying the fragment that deleted the push.
     */
    public static class SelectedPushDeletedEvent extends Event {
        final DetailsFragment fragment;

        public SelectedPushDeletedEvent(DetailsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
