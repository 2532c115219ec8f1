/*
 * Shows filter options as selectable text rows, with a layout chosen by whether the user is a
 * primary student. Each row's selected state is taken from its ContentBean, and taps go to a
 * FilterItemClickListener built with this adapter and that bean. The adapter keeps filterType and
 * an OnItemClickListener whose onItemClick takes a filter type, a content string and a selected
 * flag.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.FilterItemClickListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.model.ContentBean;

import java.util.List;

public class BookFilterAdapter extends RecyclerView.Adapter {

    public int filterType;//筛选类型
    public List<ContentBean> contents;
    public Context context;
    public OnItemClickListener listener;

    public BookFilterAdapter(Context context, int filterType, List<ContentBean> contents) {
        this.context = context;
        this.filterType = filterType;
        this.contents = contents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder();
    }

    public Holder createViewHolder() {
        View layout;
        if (PepApp.isPrimaryStudent()) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_pupil_book_filter_select, null);
        } else {
            layout = LayoutInflater.from(context).inflate(R.layout.item_book_filter_select, null);
        }
        return new Holder(layout);
    }

    @Override
    public int getItemCount() {
        // A null contents list shows zero rows.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder filterHolder = (Holder) holder;
        ContentBean contentBean = contents.get(position);
        filterHolder.text.setText(contentBean.value);
        // The selected state is set again on every bind, so a recycled row always matches its
        // bean's isSelect rather than the item it showed before.
        filterHolder.text.setSelected(contentBean.isSelect);
        filterHolder.text.setOnClickListener(new FilterItemClickListener(this, contentBean));
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView text;

        public Holder(View view) {
            super(view);
            // The root of the inflated layout must itself be a TextView, or this cast throws
            // ClassCastException.
            this.text = (TextView) view;
        }
    }


    public interface OnItemClickListener {
        public void onItemClick(int filterType, String filterContent, boolean selected);
    }
}
