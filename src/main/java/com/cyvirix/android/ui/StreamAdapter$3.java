package com.cyvirix.android.ui;

import android.view.View;

import com.cyvirix.android.models.pushes.actions.PushActionsMenuAdapter;

class StreamAdapter$3
        implements View.OnLongClickListener {
    final StreamAdapter adapter;
    final int position;

    StreamAdapter$3(StreamAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Toggles selection at this row's position, then keeps the action mode in step: it ends when
     * the selection is empty, is refreshed if open, and starts otherwise.
     */
    @Override public boolean onLongClick(View v) {
        if (adapter.selector.isSelected(position)) {
            adapter.selector.deselectStream(position);
        } else {
            adapter.selector.selectStream(position);
        }
        // Rebuilt before the action-mode calls below, because their callbacks read menuAdapter.
        adapter.menuAdapter = new PushActionsMenuAdapter(adapter.activity, adapter.getSelectedPushes());

        if (adapter.selector.getSelectedIds().size() == 0) {
            adapter.activity.host.finishActionMode();
        } else if (adapter.activity.host.getActionMode() != null) {
            adapter.activity.host.getActionMode().invalidate();
        } else {
            adapter.activity.host.startActionMode(new StreamAdapter$StreamActionModeCallback(adapter));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
