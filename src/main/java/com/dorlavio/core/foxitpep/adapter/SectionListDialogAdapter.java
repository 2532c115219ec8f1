package com.dorlavio.core.foxitpep.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.SectionSelectClickListener;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.util.FileUtil;

import java.util.List;

/** The chapters of the more-chapters dialog, each with its size and a check box. */
public class SectionListDialogAdapter extends RecyclerView.Adapter<SectionListDialogAdapter.SectionViewHolder> {

    /** Told after a tap changed which chapters are chosen. */
    public interface OnSelectChangeListener {
        void onClick();
    }

    public final Activity activity;
    public final List<Section> sections;
    public OnSelectChangeListener listener;

    public SectionListDialogAdapter(Activity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_section_list, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        Section section = sections.get(position);
        holder.name.setText(section.name);
        holder.size.setText(FileUtil.getFileSize(section.zipSize));
        holder.checkBox.setChecked(section.isSelect);
        SectionSelectClickListener click = new SectionSelectClickListener(this, section, holder);
        holder.itemView.setOnClickListener(click);
        holder.checkBox.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView name;
        public TextView size;

        public SectionViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_section);
            name = view.findViewById(R.id.tv_section_name);
            size = view.findViewById(R.id.tv_section_size);
        }
    }
}
