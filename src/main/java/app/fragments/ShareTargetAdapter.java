/*
 * Shows the targets in the list given at construction, each row with a thumbnail and a name. A row
 * click stores the target's key as "stream_key" on the host activity's intent and posts a
 * ConversationAdapter2.ArchiveRequest, which ShareTargetsFragment answers by opening a
 * StreamFragment for that target.
 */
package app.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.push.PushTarget;
import app.util.Events;
import app.util.ItemViewHolder;

import com.cyvirix.android.R;

import java.util.List;

class ShareTargetAdapter extends RecyclerView.Adapter {
    final ShareTargetsFragment fragment;
    /**
     * The raw list is kept as passed in. onBindViewHolder casts every element to PushTarget, so
     * any other element type fails with ClassCastException when bound.
     */
    final List targets;

    ShareTargetAdapter(ShareTargetsFragment shareTargetsFragment, List list) {
        this.fragment = shareTargetsFragment;
        this.targets = list;
    }

    public static void onStreamClick(ShareTargetAdapter shareTargetAdapter, PushTarget pushTarget, View view) {
        shareTargetAdapter.shareToStream(pushTarget, view);
    }

    private void shareToStream(PushTarget pushTarget, View view) {
        Intent intent = this.fragment.requireActivity().getIntent();
        // The key is put on the intent so that a later ShareTargetsFragment.loadContent on this
        // activity finds it and opens that target directly.
        intent.putExtra("stream_key", pushTarget.getKey());
        Events.post(new ConversationAdapter2.ArchiveRequest(pushTarget));
    }

    @Override
    public int getItemCount() {
        return this.targets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PushTarget pushTarget = (PushTarget) this.targets.get(position);
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.label);
        pushTarget.loadImage(imageView);
        textView.setText(pushTarget.getName());
        holder.itemView.setOnClickListener(new ShareTargetClickDelegate(this, pushTarget));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder<>(this.fragment.requireActivity().getLayoutInflater().inflate(R.layout.stub_share_device, viewGroup, false));
    }
}
