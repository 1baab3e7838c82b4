/*
 * Backs a RecyclerView of streams, binding each Stream to a StreamView row and highlighting the
 * row whose stream equals the selected one. Taps pass the stream to the listener. Long presses on
 * Chat, Grant or Subscription rows open a confirmation dialog that, when a network is available,
 * starts DeleteStreamService with that stream's API URL. The selection lives in one field and is
 * reapplied at bind time, when a row is attached, and through setSelectedStream, which finds rows
 * by their tag only while the adapter is attached to a recycler. setStreams replaces the whole
 * list and redraws every row.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.DeleteStreamService;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.notifications.NotificationDismissedReceiver;
import com.cyvirix.android.ui.widget.StreamView;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.MorePreconditions;

import java.util.ArrayList;
import java.util.List;

import app.util.ItemViewHolder;

/**
 * Adapter that manages the list of streams.
 */
public class StreamsAdapter extends RecyclerView.Adapter {
    /** Receives stream selections from this adapter*/
    public interface StreamSelectedListener {
        /** Called when a stream is selected*/
        void onStreamSelected(Stream stream, boolean userAction);
    }

    final BaseActivity activity;
    final StreamSelectedListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setStreams supplies a list.
     */
    private List<Stream> streams = new ArrayList<>();
    /**
     * Stays null until setSelectedStream is called, and is compared with equals against each bound
     * stream.
     */
    private Stream selectedStream;
    /**
     * Non-null only between attach and detach; while it is null, setSelectedStream just records
     * the selection without touching rows or scrolling.
     */
    private RecyclerView mRecycler;

    public StreamsAdapter(BaseActivity activity, StreamSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycler = recyclerView;
    }

    @Override public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecycler = null;
    }

    /**
     * Selects (with highlighting) a particular stream in stream navigation view.
     * @param stream The stream to be selected.
     */
    public final void setSelectedStream(Stream stream) {
        // findViewWithTag only finds rows that are currently laid out. Rows that are off-screen
        // get their highlight later, at bind or attach, from selectedStream.
        if (mRecycler != null) {
            // This lookup must run before selectedStream is overwritten below, because it uses the
            // previous selection to find and clear the old row.
            StreamView oldView = (StreamView) mRecycler.findViewWithTag(selectedStream);
            StreamView newView = (StreamView) mRecycler.findViewWithTag(stream);
            if (oldView != null) {
                oldView.setSelected(false);
            }
            if (newView != null) {
                newView.setSelected(true);
            }
        }
        selectedStream = stream;

        if (mRecycler != null) {
            // Scrolls to the first position whose stream equals the selection; if the stream is at
            // index 3, scrollToPosition(3) runs, and if there is no match, nothing scrolls.
            for (int i = 0; i < streams.size(); i++) {
                if (streams.get(i).equals(selectedStream)) {
                    mRecycler.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast requires the root of row_stream to be a StreamView; any other root would throw
        // a ClassCastException here.
        return new ItemViewHolder<>((StreamView) inflater.inflate(R.layout.row_stream, parent, false));
    }

    @Override public final int getItemCount() {
        return streams.size();
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder<StreamView> streamHolder = (ItemViewHolder<StreamView>) holder;
        final Stream stream = streams.get(position);
        streamHolder.view.setStream(stream);
        // setSelectedStream and onViewAttachedToWindow read this tag to find this row and check its highlight.
        streamHolder.view.setTag(stream);
        // The listener captures the stream bound at this position and always reports the tap as a
        // user action.
        streamHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                listener.onStreamSelected(stream, true);
            }
        });
        streamHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(final View view) {
                // Stays true for the three deletable types; any other type returns false, which
                // tells Android the long click was not consumed.
                boolean handled = true;

                // Delete
                if (stream instanceof Chat) {
                    new MaterialDialog.Builder(activity)
                            .positiveText(R.string.action_delete_conversation)
                            .iconRes(R.drawable.ic_action_discard)
                            .content(R.string.md_delete_conversation_message)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onPositive(MaterialDialog dialog) {
                                    // Connectivity is checked when the user confirms, not when the
                                    // dialog opens; when offline, only a toast is shown and
                                    // nothing is deleted.
                                    if (!NetworkUtils.isConnected()) {
                                        Toast.makeText(activity, R.string.error_network_unavailable, Toast.LENGTH_LONG).show();
                                    } else {
                                        // Select the Me stream on tablets
                                        if (DeviceUtils.isTablet()) {
                                            // On tablets, the selection moves to a new Me stream
                                            // before the chat deletion starts.
                                            listener.onStreamSelected(new Me(), true);
                                        }

                                        // Delete chat
                                        String url = ApiEndpoints.getChatUrl(stream.getIden());
                                        // DeleteStreamService receives only the endpoint URL,
                                        // under EXTRA_TEXT; the same intent shape is used in all
                                        // three branches.
                                        Intent intent = new Intent(activity, DeleteStreamService.class);
                                        intent.putExtra(Intent.EXTRA_TEXT, url);
                                        activity.startService(intent);

                                        // Dismiss notification for that conversation
                                        activity.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(((Chat)stream).with.iden));

                                        // Analytics
                                        Analytics.trackEvent("delete_chat");

                                    }
                                }
                            }).build().show();
                } else if (stream instanceof Grant) {
                    // Follows the same confirm, connectivity check and service flow as the Chat
                    // branch, but with a grant URL and event name, and without the tablet
                    // reselection or notification dismissal.
                    new MaterialDialog.Builder(activity)
                            .positiveText(activity.getString(R.string.action_delete_grant, stream.getName()))
                            .iconRes(R.drawable.ic_action_discard)
                            .content(R.string.md_remove_grant_message)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onPositive(MaterialDialog dialog) {
                                    if (!NetworkUtils.isConnected()) {
                                        Toast.makeText(activity, R.string.error_network_unavailable, Toast.LENGTH_LONG).show();
                                    } else {
                                        String url = ApiEndpoints.getGrantUrl(stream.getIden());
                                        Intent intent = new Intent(activity, DeleteStreamService.class);
                                        intent.putExtra(Intent.EXTRA_TEXT, url);
                                        activity.startService(intent);
                                        Analytics.trackEvent("delete_grant");
                                    }
                                }
                            }).build().show();
                } else if (stream instanceof Subscription) {
                    // Same flow as the Grant branch, using the subscription URL and the
                    // delete_subscription event.
                    new MaterialDialog.Builder(activity)
                            .positiveText(activity.getString(R.string.action_unfollow_channel, stream.getName()))
                            .iconRes(R.drawable.ic_action_discard)
                            .content(R.string.md_remove_subscription_message)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onPositive(MaterialDialog dialog) {
                                    if (!NetworkUtils.isConnected()) {
                                        Toast.makeText(activity, R.string.error_network_unavailable, Toast.LENGTH_LONG).show();
                                    } else {
                                        String url = ApiEndpoints.getSubscriptionUrl(stream.getIden());
                                        Intent intent = new Intent(activity, DeleteStreamService.class);
                                        intent.putExtra(Intent.EXTRA_TEXT, url);
                                        activity.startService(intent);
                                        Analytics.trackEvent("delete_subscription");
                                    }
                                }
                            }).build().show();
                } else {
                    handled = false;
                }

                return handled;
            }
        });

        // Set on every bind because a recycled view may still carry the previous row's highlight.
        streamHolder.view.setSelected(stream.equals(selectedStream));
    }

    @Override public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((ItemViewHolder<StreamView>) holder).view.recycle();
    }

    @Override public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        StreamView streamView = ((ItemViewHolder<StreamView>) holder).view;
        // The tag is set during bind, so an attach after bind reads the stream this row currently
        // shows.
        Stream stream = (Stream) streamView.getTag();
        streamView.setSelected(stream.equals(selectedStream));
    }

    /**
     * The highlight removed here is restored from the tag in onViewAttachedToWindow.
     */
    @Override public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((ItemViewHolder<StreamView>) holder).view.setSelected(false);
    }

    public final void setStreams(List<Stream> streams) {
        // A null list is rejected before any state changes; a non-null list is stored as given, so
        // the caller's list object becomes the adapter's data.
        MorePreconditions.checkNotNull(streams);

        this.streams = streams;
        // Rebinding every row also reapplies the highlight from selectedStream.
        notifyDataSetChanged();
    }
}
