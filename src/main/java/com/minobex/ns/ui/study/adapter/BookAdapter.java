/*
 * Binds each RespBook into a grid cell. On every bind it asks BookFragment whether the user holds
 * the book and stores that answer on the item. It then draws the owned mark from the stored answer
 * and loads a rounded cover.
 */
package com.minobex.ns.ui.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.ui.study.BookFragment;
import com.minobex.sdkns.R;
import com.topstcn.core.widget.glide.GlideRoundTransform;

/**
 * The book grid's cells: cover, name and an "owned" mark; each book is marked paid as the
 * fragment's owned-books list says.
 */
public class BookAdapter extends BaseRecyclerAdapter<RespBook> {
    private final BookFragment fragment;

    public BookAdapter(Context context, BookFragment fragment, int mode) {
        super(context, mode);
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type) {
        return new BookHolder(mInflater.inflate(R.layout.list_cell_book, parent, false));
    }

    @Override
    protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, RespBook item, int position) {
        BookHolder h = (BookHolder) holder;
        // Recomputed on each bind, so after a rebind the mark follows the fragment's current list;
        // the item's paid flag is overwritten as a side effect.
        item.setPaid(fragment.hasRes(item.getBookId()));
        h.name.setText(item.getShowName());
        h.owned.setVisibility(item.getPaid() ? View.VISIBLE : View.GONE);
        // The placeholder shows until the cover loads; GlideRoundTransform is given the argument 4
        // for the corner rounding.
        Glide.with(mContext).load(item.getCover()).placeholder(R.drawable.fm_default_cover)
                .transform(new GlideRoundTransform(mContext, 4)).into(h.cover);
    }

    /**
     * Keeps the three child views so that a bind needs no findViewById lookups.
     */
    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView owned;

        BookHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_book_cover);
            name = view.findViewById(R.id.tv_book_name);
            owned = view.findViewById(R.id.tv_book_owned);
        }
    }
}
