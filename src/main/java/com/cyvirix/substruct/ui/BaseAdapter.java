package com.cyvirix.substruct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: each row is the layout's view, a ModelView bound to
 * its item; a tap on a row tells the listener its item.
 */
public class BaseAdapter<T, V extends View> extends RecyclerView.Adapter<ItemViewHolder<V>> {
    protected final Context context;
    private final int layoutRes;
    private final OnItemClickListener<T> listener;
    private final List<T> items = new ArrayList<>();

    public BaseAdapter(Context context, int layoutRes, OnItemClickListener<T> listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder<V> holder = new ItemViewHolder<>(
                (V) LayoutInflater.from(context).inflate(layoutRes, parent, false));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getItem(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<V> holder, int position) {
        if (holder.view instanceof RecyclableView) {
            ((RecyclableView) holder.view).recycle();
        }
        ((ModelView) holder.view).bind(getItem(position));
    }
}
