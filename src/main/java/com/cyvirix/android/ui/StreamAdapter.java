package com.cyvirix.android.ui;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView$ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.pushes.actions.PushActionsMenuAdapter;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.ui.controller.StreamSelector;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.ui.CursorRecyclerViewAdapter;
import com.cyvirix.substruct.ui.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a pushes cursor: each row is a PushView, and long-press selection drives a
 * contextual action mode.
 */
public class StreamAdapter extends CursorRecyclerViewAdapter {

    final BaseActivity activity;
    private final boolean mirrorOwn;
    PushActionsMenuAdapter menuAdapter;
    final StreamSelector selector;

    public StreamAdapter(BaseActivity activity, boolean mirrorOwn) {
        super(activity);
        this.activity = activity;
        this.mirrorOwn = mirrorOwn;
        this.selector = new StreamSelector(this);
    }

    /**
     * Reads the push at a position and then restores the cursor's previous position. An
     * out-of-range position, such as -1 or the count, gives null instead of throwing.
     */
    private static Push getPush(Cursor c, int position) {
        int oldPos = c.getPosition();
        boolean didMove = c.moveToPosition(position);
        Push mirror = didMove ? Push.fromCursor(c) : null;
        c.moveToPosition(oldPos);
        return mirror;
    }

    /**
     * Selected ids are cursor positions, so the result follows the current cursor order. A
     * position that no longer exists yields a null entry.
     */
    final List<Push> getSelectedPushes() {
        List<Integer> ids = selector.getSelectedIds();
        List<Push> pushes = new ArrayList<>(ids.size());
        for (int id : ids) {
            pushes.add(getPush(getCursor(), id));
        }
        return pushes;
    }

    @Override
    public final RecyclerView$ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layout) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        PushView view = (PushView) inflater.inflate(R.layout.view_push, viewGroup, false);
        // View type 1 from getItemViewType selects the mirrored layout; the layout is fixed once
        // per holder, when it is created.
        if (layout == 1) {
            view.setRightToLeft();
        }
        return new ViewHolder<>(view);
    }

    @Override public final void onViewRecycled(RecyclerView$ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        super.onViewRecycled(viewHolder);
        ((PushView)viewHolder.view).recycle();
    }

    @Override
    public final void bindView(ViewHolder holder, Cursor c, int position) {
        // On the first and last rows a neighbour is null and is passed on as is.
        Push next = getPush(c, position + 1);
        Push mirror = getPush(c, position);
        Push prev = getPush(c, position - 1);
        ((PushView)holder.view).bindWithNeighbors(next, mirror, prev);

        // The top row always shows its timestamp.
        if (position == 0) {
            ((PushView)holder.view).showTimestamp(mirror);
        }

        if (mirror.type == PushType.LINK) {
            ((PushView)holder.view).setOnClickListener(new StreamAdapter$1(this, mirror));
        } else if (mirror.type == PushType.FILE) {
            ((PushView)holder.view).setOnClickListener(new StreamAdapter$2(this, mirror));
        }

        ((PushView)holder.view).setOnLongClickListener(new StreamAdapter$3(this, position));

        // The else branch clears the highlight because holders are reused across positions.
        if (selector.isSelected(position)) {
            ((PushView) holder.view).bubbleRoot.setBackgroundResource(2131558519);
        } else {
            ((PushView) holder.view).bubbleRoot.setBackgroundResource(0);
        }
        ((PushView) holder.view).clickLayer.setOnClickListener(new StreamAdapter$4(this, (PushView) holder.view));
        ((PushView) holder.view).clickLayer.setOnLongClickListener(new StreamAdapter$5(this, (PushView) holder.view));

        // In selection mode the visible click layer takes taps and turns them into selection
        // toggles.
        if (selector.isSelectionMode()) {
            ((PushView) holder.view).clickLayer.setVisibility(View.VISIBLE);
        } else {
            ((PushView) holder.view).clickLayer.setVisibility(View.GONE);
        }

        // Only pushes in sync state 4 get the retry/delete error listener.
        if (mirror.syncState == 4) {
            ((PushView) holder.view).setErrorListener(new StreamAdapter$6(this, mirror));
        }

        mirror.getShareIntent();
        ((PushView) holder.view).setShareListener(new StreamAdapter$7(this, mirror));
    }

    @Override
    public final int getItemViewType(int position) {
        Push mirror = getPush(getCursor(), position);
        String streamIden = mirror.getStreamIden();

        new Me();
        // The literal "me" marks the user's own stream.
        boolean isSelfStream = streamIden.equals("me");
        // sourceDeviceIden must be non-null here. A push is mirrored if it came from this device,
        // or if it is in "me" and mirrorOwn is off.
        boolean isOwnPush = mirror.sourceDeviceIden.equals(User.getDeviceIden());
        // 1 selects the right-to-left layout
        return (isSelfStream && !mirrorOwn) || isOwnPush ? 1 : 0;
    }
}
