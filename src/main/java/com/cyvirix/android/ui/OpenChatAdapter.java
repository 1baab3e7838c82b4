/*
 * Keeps a filtered list of chat targets for a RecyclerView, merged from three sources: existing
 * chats, targets handed in by the caller, and the typed query itself. Each setter replaces its
 * source or the filter and then calls updateList. updateList rebuilds filteredTargets and notifies
 * observers, so getItem and getItemCount always read the latest merge.
 */
package com.cyvirix.android.ui;

import android.content.Context;

import com.cyvirix.android.R;
import com.cyvirix.android.models.ChatTarget;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.ui.BaseAdapter;
import com.cyvirix.substruct.ui.OnItemClickListener;
import com.cyvirix.substruct.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OpenChatAdapter extends BaseAdapter {
    /**
     * Raw inputs are kept so that every setter can rebuild the merged list; only filteredTargets
     * is shown.
     */
    private final List<Chat> chats = new ArrayList();
    private final List<ChatTarget> targets = new ArrayList();
    private final List<ChatTarget> filteredTargets = new ArrayList();
    private String filter = "";

    @Override
    public final Object getItem(int i) {
        return (ChatTarget) filteredTargets.get(i);
    }

    public OpenChatAdapter(Context context, OnItemClickListener<ChatTarget> onItemClickListener) {
        super(context, 2130903148, onItemClickListener);
    }

    @Override
    public final int getItemCount() {
        return filteredTargets.size();
    }

    public final void setTargets(List<ChatTarget> users) {
        this.targets.clear();
        this.targets.addAll(users);
        updateList();
    }

    public final void setChats(List<Chat> chats) {
        this.chats.clear();
        this.chats.addAll(chats);
        updateList();
    }

    public final void setFilter(String query) {
        // Stored in lowercase, and null becomes empty, which matches every target.
        this.filter = Strings.nullToEmpty(query).toLowerCase();
        updateList();
    }

    public final String getFilter() {
        return this.filter;
    }

    private void updateList() {
        // A LinkedHashSet keeps insertion order (chats first, then supplied targets, then the
        // manual entry) and drops entries that ChatTarget's equality treats as the same.
        Set<ChatTarget> result = new LinkedHashSet();
        for (Chat chat : this.chats) {
            try {
                ChatTarget target = new ChatTarget(chat);
                if (matchesFilter(target)) {
                    result.add(target);
                }
            } catch (Exception e) {
                // A chat that cannot be turned into a target is reported and skipped, and the
                // remaining chats still appear.
                Errors.reportThrowable(e);
            }
        }
        for (ChatTarget target2 : this.targets) {
            if (matchesFilter(target2)) {
                result.add(target2);
            }
        }
        // Always offer the typed text itself as a target
        if (!Strings.isEmpty(this.filter)) {
            String name = this.context.getString(R.string.chat_target_manual_name);
            result.add(new ChatTarget(name, this.filter, this.filter, ""));
        }
        this.filteredTargets.clear();
        this.filteredTargets.addAll(result);
        notifyDataSetChanged();
    }

    private boolean matchesFilter(ChatTarget target) {
        // Case-insensitive substring match on name, emailNormalized or email; for example, the
        // filter "ann" matches a target named "Anna".
        return Strings.isEmpty(this.filter) || target.name.toLowerCase().contains(this.filter) || target.emailNormalized.toLowerCase().contains(this.filter) || target.email.toLowerCase().contains(this.filter);
    }
}
