/*
 * Generic adapter base in which mItems backs both getItemCount and binding. onCreateViewHolder
 * asks the subclass for a holder and attaches one click listener to it, which looks up the
 * holder's current position at tap time; onBindViewHolder hands the subclass the item at each
 * position. setItems, addAll and clear change mItems and then redraw the whole list with
 * notifyDataSetChanged.
 */
package com.minobex.ns.base.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's list adapters: holds the items, inflater and context; subclasses make and
 * bind the rows (onCreateDefaultViewHolder / onBindDefaultViewHolder). A tap on a row goes to the
 * OnItemClickListener with its position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final List<T> mItems = new ArrayList<>();
    /** The mode the owner passed in (0 for the plain list). */
    protected int mState;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int mode) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mState = mode;
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type);

    protected abstract void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateDefaultViewHolder(parent, viewType);
        // The listener is set once when the holder is made, not on each bind, so a recycled row
        // keeps a single listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the holder may have been rebound to
                // another row; NO_POSITION during a pending change drops the tap.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // getItemId returns RecyclerView.NO_ID unless a subclass overrides it.
                    onItemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so this get stays in range.
        onBindDefaultViewHolder(holder, mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /** Replaces the items. */
    public void setItems(List<T> items) {
        mItems.clear();
        // null just empties the list; the items are copied into mItems, so later changes to the
        // passed list do not show.
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items == null) return;
        mItems.addAll(items);
        // A full refresh rather than notifyItemRangeInserted, so appended rows are not animated
        // in.
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long itemId);
    }
}
