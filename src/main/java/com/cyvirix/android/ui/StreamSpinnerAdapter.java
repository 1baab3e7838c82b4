/*
 * Feeds a Spinner with a list of streams, each row showing the stream's image and name. The closed
 * view uses a compact title layout, and the open list uses a row layout that also shows the
 * description when there is one. setStreams replaces the whole list and notifies observers. Item
 * ids come from hashing each stream's iden, and hasStableIds reports them as stable.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;

import app.model.push.PushTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StreamSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<PushTarget> streams = new ArrayList<>();

    StreamSpinnerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PushTarget getItem(int position) {
        return streams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Objects.hash on one value gives 31 plus that value's hash, or 31 for null. Two streams
        // with equal iden share an id.
        return Objects.hash(getItem(position).getIden());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused; only a null view is inflated fresh from the title layout.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.stub_streams_spinner_title, parent, false);
        }

        ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        TextView label = (TextView)view.findViewById(R.id.label);

        PushTarget stream = getItem(position);
        stream.loadImage(thumbnail);
        label.setText(stream.getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.stub_streams_spinner_row, parent, false);
        }

        ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        TextView label = (TextView)view.findViewById(R.id.label);
        TextView description = (TextView)view.findViewById(R.id.description);

        PushTarget stream = getItem(position);
        stream.loadImage(thumbnail);
        label.setText(stream.getName());
        // The description row is hidden with GONE rather than left blank, so a stream without a
        // description takes no extra height.
        if (!TextUtils.isEmpty(stream.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(stream.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return streams.size();
    }

    /**
     * Copies the elements, so later changes to the caller's list do not affect the spinner until
     * setStreams is called again.
     */
    public void setStreams(List<PushTarget> streams) {
        this.streams.clear();
        this.streams.addAll(streams);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
