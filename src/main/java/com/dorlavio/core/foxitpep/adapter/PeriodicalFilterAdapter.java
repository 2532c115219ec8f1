/*
 * Shows a list of filter labels and draws the one equal to selected in its selected state. Each
 * label's tap goes to a PeriodicalFilterClickListener built from this adapter and the position.
 * OnItemClickListener is the callback type the owner can assign for receiving a chosen label.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.PeriodicalFilterClickListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.R;

import java.util.List;

public class PeriodicalFilterAdapter extends RecyclerView.Adapter{


    public List<String> items;
    public String selected;

    public Context context;

    public PeriodicalFilterAdapter(Context context, String selected, List<String> items) {
        this.context = context;
        this.selected = selected;
        this.items = items;
    }

    public Holder createHolder(){
        // Inflates with a null root, so the label's layout params from XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_filter_select,null);
        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder)holder;
        mHolder.label.setText(items.get(position).toString());
        // Matching uses equals, so every item equal to selected is highlighted and a null selected
        // highlights none; a null item throws here.
        if(items.get(position).equals(selected)){
            mHolder.label.setSelected(true);
        }else {
            mHolder.label.setSelected(false);
        }
        mHolder.label.setOnClickListener(new PeriodicalFilterClickListener(this,position));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder();
    }


    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    public class Holder extends RecyclerView.ViewHolder{
        public TextView label;
        public Holder(View itemView) {
            super(itemView);
            // The layout root itself is the label, and the cast throws if it is not a TextView.
            label = (TextView) itemView;
        }
    }

    public interface OnItemClickListener{
        void onItemClick(String label);
    }
    public OnItemClickListener listener;

}
