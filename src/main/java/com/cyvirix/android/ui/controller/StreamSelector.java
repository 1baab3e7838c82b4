/*
 * Tracks which stream ids are selected, plus a separate selection-mode flag, and asks the adapter
 * to redraw whenever the selection changes.
 */
package com.cyvirix.android.ui.controller;

import com.cyvirix.android.ui.StreamAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StreamSelector
{
    private StreamAdapter adapter;
    private boolean selectionMode;
    private Set<Integer> selectedIds = new HashSet<>();

    public StreamSelector(StreamAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final List<Integer> getSelectedIds()
    {
        // Returns a copy, so callers cannot change the selection through it; the order follows the
        // HashSet and is not fixed.
        List<Integer> ids = new ArrayList<>(selectedIds.size());
        ids.addAll(selectedIds);
        return ids;
    }

    public final boolean isSelected(int id)
    {
        return selectedIds.contains(id);
    }

    public final void selectStream(int id)
    {
        // Selecting an id that is already present leaves the set unchanged but still triggers a
        // redraw.
        selectedIds.add(id);
        adapter.notifyItemChanged(id);
    }

    public final void deselectStream(int id)
    {
        selectedIds.remove(id);
        adapter.notifyItemChanged(id);
    }

    public final void clearSelection()
    {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
    }

    public final void setSelectionMode(boolean flag)
    {
        // Only records the flag; turning it off leaves selectedIds as they are, and clearSelection
        // has to be called separately to empty them.
        selectionMode = flag;
    }

    public final boolean isSelectionMode()
    {
        return selectionMode;
    }
}
