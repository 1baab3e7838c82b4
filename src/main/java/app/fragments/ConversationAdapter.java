/*
 * Lists the conversations of one Device as SimpleRow rows and tracks a single selected
 * conversation. A row click does not change the selection itself: it posts a
 * ConversationSelectedEvent, and the selection changes only when setSelectedItem is called, which
 * ConversationListFragment does from its handler for that event. Each row carries its Conversation
 * as its view tag, so setSelectedItem can find the on-screen rows for the old and new selection,
 * while rows that scroll into view get their state in onViewAttachedToWindow. While no
 * RecyclerView is attached, a selection is still recorded, but no row is updated and no scrolling
 * happens.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.push.Conversation;
import app.model.push.Device;
import app.util.BaseEvent;
import app.util.Events;
import app.util.ItemViewHolder;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.SimpleRow;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ItemViewHolder<SimpleRow>> {
    private RecyclerView recyclerView;
    private Conversation selected;
    private final Device stream;
    private final List<Conversation> items = new ArrayList<>();

    public static class ConversationSelectedEvent extends BaseEvent {
        public final Device stream;
        public final Conversation conversation;

        public ConversationSelectedEvent(Device stream, Conversation conversation) {
            this.stream = stream;
            this.conversation = conversation;
        }
    }

    public ConversationAdapter(Device stream) {
        this.stream = stream;
    }

    private void postItemSelected(Conversation conversation, View view) {
        Events.post(new ConversationSelectedEvent(this.stream, conversation));
    }

    /**
     * Linear search using equals. It scrolls to the first matching position and does nothing when
     * no item matches, for example when selected is null or setItems has dropped it.
     */
    private void scrollToSelected() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).equals(this.selected)) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    public static void onItemClicked(ConversationAdapter conversationAdapter, Conversation conversation, View view) {
        conversationAdapter.postItemSelected(conversation, view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<SimpleRow> itemViewHolder, int position) {
        Conversation item = getItem(position);
        // The tag is set before binding, so findViewWithTag in setSelectedItem and the cast in
        // onViewAttachedToWindow both see this row's current conversation.
        itemViewHolder.view.setTag(item);
        itemViewHolder.view.bindEntry(item);
        // A new listener on each bind captures this position's item, so a recycled row reports the
        // conversation it now shows.
        itemViewHolder.view.setOnClickListener(new ShareRowClickDelegate(this, item));
    }

    @Override
    public ItemViewHolder<SimpleRow> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder<>((SimpleRow) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stub_simple_row, viewGroup, false));
    }

    // Restores the row's selection state from its tag.
    @Override
    public void onViewAttachedToWindow(ItemViewHolder<SimpleRow> itemViewHolder) {
        super.onViewAttachedToWindow(itemViewHolder);
        itemViewHolder.view.setSelected(((Conversation) itemViewHolder.view.getTag()).equals(this.selected));
    }

    // Clears the row's selection state.
    @Override
    public void onViewDetachedFromWindow(ItemViewHolder<SimpleRow> itemViewHolder) {
        super.onViewDetachedFromWindow(itemViewHolder);
        itemViewHolder.view.setSelected(false);
    }

    public void setSelectedItem(Conversation conversation) {
        SimpleRow simpleRow;
        SimpleRow simpleRow2;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            simpleRow = null;
            simpleRow2 = null;
        } else {
            // Both lookups match by tag equality. A conversation whose row is off screen yields
            // null here and is highlighted later, when its row attaches.
            simpleRow = (SimpleRow) recyclerView.findViewWithTag(this.selected);
            simpleRow2 = (SimpleRow) this.recyclerView.findViewWithTag(conversation);
        }
        if (simpleRow != null) {
            simpleRow.setSelected(false);
        }
        if (simpleRow2 != null) {
            simpleRow2.setSelected(true);
        }
        this.selected = conversation;
        scrollToSelected();
    }

    public void setItems(List<Conversation> list) {
        this.items.clear();
        // A null list just empties the adapter; ConversationListFragment's onResume and
        // onLoaderReset use this to clear the rows. The elements are added to the adapter's own
        // list rather than keeping the caller's list.
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Keeps a reference to the RecyclerView this adapter is set on.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    // Drops the RecyclerView reference.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public Conversation getItem(int position) {
        return this.items.get(position);
    }

    public Conversation getSelectedItem() {
        return this.selected;
    }
}
