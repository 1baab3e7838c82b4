/*
 * Spinner adapter over a private list of streams that setStreams replaces wholesale before
 * notifying the view. Collapsed and drop-down rows use separate layouts but are filled the same
 * way, with the stream's name and thumbnail. Each reuses a recycled view when one is offered.
 */
package com.cyvirix.android.tasker.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

class TaskerStreamsAdapter extends ArrayAdapter {
    /**
     * Backing list owned by the adapter; the superclass is built with no objects, so count and
     * items come from here instead.
     */
    private final List<Stream> streams = new ArrayList<Stream>();

    public TaskerStreamsAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its name and picture are overwritten.
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_tasker_target, parent, false);
        }

        final Stream stream = getStream(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(stream.getName());
        ThumbnailUtils.loadStreamThumbnail(stream, (ImageView) view.findViewById(R.id.stream_picture));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_tasker_target_dropdown, parent, false);
        }

        final Stream stream = getStream(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(stream.getName());
        ThumbnailUtils.loadStreamThumbnail(stream, (ImageView) view.findViewById(R.id.stream_picture));

        return view;
    }

    @Override
    public int getCount() {
        return streams.size();
    }

    public final Stream getStream(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return streams.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getStream(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are a hash of the iden, which backs the stable-ids claim; two idens that hash alike
        // would share an id.
        return DataUtils.computeHash(getStream(position).getIden());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public final void setStreams(List<Stream> newStreams) {
        // Clearing and then copying means later changes to the caller's list do not affect the
        // adapter.
        streams.clear();
        streams.addAll(newStreams);
        notifyDataSetChanged();
    }
}
