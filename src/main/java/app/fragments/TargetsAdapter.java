/*
 * Recycler adapter that keeps its own copy of the target list and binds each target into a
 * TargetRow. A click on a row becomes a TargetClickEvent posted through Events, so the adapter
 * needs no reference to the fragment that handles it.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.push.Device2;
import app.util.BaseEvent;
import app.util.Events;
import app.util.ItemViewHolder;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.TargetRow;

import java.util.ArrayList;
import java.util.List;

public class TargetsAdapter extends RecyclerView.Adapter<ItemViewHolder<TargetRow>> {
    /**
     * Private copy: setTargets copies the caller's elements in, so later changes to the caller's
     * list do not show here.
     */
    private final List<Device2> targets = new ArrayList<>();

    public static void onTargetClick(Device2 target, View view) {
        postTargetEvent(target, view);
    }

    private static void postTargetEvent(Device2 target, View view) {
        Events.post(new TargetClickEvent(target));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ItemViewHolder<TargetRow> holder, int position) {
        Device2 target = getTarget(position);
        holder.view.bindTarget(target);
        // A new listener is set on every bind, so a recycled row reports the target it shows now.
        holder.view.setOnClickListener(new TargetClickListener(target));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ItemViewHolder<TargetRow> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder<>((TargetRow) LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_target_row, parent, false));
    }

    public void setTargets(List<Device2> targets) {
        this.targets.clear();
        // Passing null empties the list, as StartChatFragment does while loading.
        // notifyDataSetChanged then redraws every row.
        if (targets != null) {
            this.targets.addAll(targets);
        }
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.targets.size();
    }

    public Device2 getTarget(int position) {
        // Throws for a position outside 0 to size minus 1.
        return this.targets.get(position);
    }

    public static class TargetClickEvent extends BaseEvent {
        public final Device2 target;

        TargetClickEvent(Device2 target) {
            this.target = target;
        }
    }
}
