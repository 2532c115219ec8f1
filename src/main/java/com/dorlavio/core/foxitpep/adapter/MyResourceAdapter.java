/*
 * Shows the user's local resources as a flat list of rows, each with name, type label, size and
 * storage position. The editing flag decides whether a row shows its open button or its delete
 * button. Long presses, open taps and delete taps go to separate listener classes built from this
 * adapter and the row position, and the owner assigns the public listener field.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.ResourceDeleteClickListener;
import app.ui.listener.ResourceItemClickListener;
import app.ui.listener.ResourceLongClickListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.util.FileUtil;

import java.util.List;

public class MyResourceAdapter extends RecyclerView.Adapter{

    /**
     * May be null, in which case the list is empty.
     */
    public List<Resource> resources;

    public Context context;

    public boolean editing;

    public MyResourceAdapter(List<Resource> resources, Context context) {
        this.resources = resources;
        this.context = context;
    }

    /**
     * Inflates against the parent without attaching, so the parent's layout params apply and the
     * RecyclerView adds the view itself.
     */
    public ResourceViewHolder createHolder(ViewGroup parent){
        View view = LayoutInflater.from(context).inflate(R.layout.item_inner_res,parent,false);
        return new ResourceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if(resources == null){
            return 0;
        }
        return resources.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResourceViewHolder mHolder = (ResourceViewHolder)holder;
        mHolder.image.setImageResource(R.drawable.ic_res_formart_file);
        // Every row gets the same generic file icon, whatever the resource's type.
        mHolder.name.setText(resources.get(position).resourceName);
        mHolder.line.setVisibility(View.VISIBLE);
        String typeName = resources.get(position).exZynrlxName;
        // A null or empty exZynrlxName falls back to a fixed default label.
        mHolder.type.setText((typeName == null || typeName.isEmpty()) ? "教学素材" : typeName);
        mHolder.size.setText("大小:" + FileUtil.getFileSize(resources.get(position).fileSize));
        String type = resources.get(position).resourcePosition;
        // Only "3" gets its own position label; "1", every other value and null all get the same
        // second label.
        if("3".equals(type)){
            mHolder.position.setText("位置:两端");

        }else if ("1".equals(type)){
            mHolder.position.setText("位置:本地");
        }else {
            mHolder.position.setText("位置:本地");
        }

        // Exactly one of the two buttons is visible, chosen by the editing flag at bind time.
        if(editing){
            mHolder.openButton.setVisibility(View.GONE);
            mHolder.deleteButton.setVisibility(View.VISIBLE);
        }else {
            mHolder.openButton.setVisibility(View.VISIBLE);
            mHolder.deleteButton.setVisibility(View.GONE);
        }

        // All three listeners capture the bind-time position, so after items are inserted or
        // removed the rows need rebinding for these positions to match again.
        mHolder.container.setOnLongClickListener(new ResourceLongClickListener(this,position));

        mHolder.openButton.setOnClickListener(new ResourceItemClickListener(this,position));
        mHolder.deleteButton.setOnClickListener(new ResourceDeleteClickListener(this,position));


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    public OnResourceActionListener listener;

    /**
     * onClick takes a position while onDelete takes the Resource itself.
     */
    public interface OnResourceActionListener{
        void onClick(int position);
        void onDelete(Resource resource);
        void onDrag();
    }

    public static class ResourceViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout container;

        public ImageView image;
        public TextView name;
        public TextView size;
        public TextView position;
        public TextView type;
        public View line;
        public TextView openButton;
        public TextView deleteButton;


        public ResourceViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.item_center_resource_img);
            this.container = itemView.findViewById(R.id.rl_content);
            this.name = itemView.findViewById(R.id.item_center_resource_name);
            this.size = itemView.findViewById(R.id.item_center_resource_size);
            this.position = itemView.findViewById(R.id.item_position);
            this.type = itemView.findViewById(R.id.item_center_resource_type);
            this.line = itemView.findViewById(R.id.tv_line);
            this.openButton = itemView.findViewById(R.id.tv_open_res);
            this.deleteButton = itemView.findViewById(R.id.tv_delete_res);
        }
    }

}
