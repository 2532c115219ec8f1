/*
 * Shows the book's catalog units in a dialog and moves the point-reading pager to the chosen unit.
 * The marked row is found by comparing titles with mtitle, not by index. The owner keeps the mark
 * in step as pages turn by calling setMtitle and then notifyAdapter. A tap records the unit's
 * title, asks the fragment to go to the unit's page number, and closes.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.ui.study.ui.touch.TouchLearnViewPageFragment;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

import java.util.List;

/**
 * The point-reading book's catalog: its units, the one being read marked; a tap on a unit turns
 * the pager to the unit's first page.
 */
public class ModuleDialog extends BaseDialog<ModuleDialog> {
    /**
     * The title of the unit being read. Every row whose title equals it is drawn selected, so two
     * units with the same title would both be marked.
     */
    private String mtitle;
    private final int pos;
    private final List<RespBookCatalog> catalog;
    private final TouchLearnViewPageFragment fragment;
    private ListView listView;
    private final ModuleAdapter adapter = new ModuleAdapter();

    public ModuleDialog(Context context, String title, int pos, List<RespBookCatalog> catalog, TouchLearnViewPageFragment fragment) {
        super(context);
        this.mtitle = title;
        this.pos = pos;
        this.catalog = catalog;
        this.fragment = fragment;
    }

    public void setMtitle(String mtitle) {
        this.mtitle = mtitle;
    }

    /**
     * Redraws the rows, for example after setMtitle, so the selection follows the new title.
     */
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        heightScale(0.6f);
        View inflate = View.inflate(mContext, R.layout.dialog_module, null);
        listView = inflate.findViewById(R.id.lv_module);
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RespBookCatalog item = catalog.get(position);
                // Stored before closing, so the next time this dialog is shown the chosen unit is
                // already marked.
                mtitle = item.getTitle();
                fragment.toPos(item.getPNumber());
                dismiss();
            }
        });
    }

    private class ModuleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null catalog gives an empty list.
            return catalog == null ? 0 : catalog.size();
        }

        @Override
        public RespBookCatalog getItem(int position) {
            return catalog.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old text and selected state until both are set below.
            TextView tv = (TextView) (convertView != null ? convertView
                    : View.inflate(mContext, R.layout.item_module, null));
            tv.setText(getItem(position).getTitle());
            tv.setSelected(StringUtils.equals(mtitle, getItem(position).getTitle()));
            return tv;
        }
    }
}
