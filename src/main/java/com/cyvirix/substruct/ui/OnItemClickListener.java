package com.cyvirix.substruct.ui;

/**
 * Told which item of a list was tapped.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
