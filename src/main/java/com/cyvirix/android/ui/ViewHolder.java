/*
 * RecyclerView holder that keeps its item view under its concrete type, so callers need no cast.
 */
package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder<T extends View> extends RecyclerView.ViewHolder {
	public final T view;

	public ViewHolder(T itemView) {
		super(itemView);
		view = itemView;
	}
}
