/*
 * Makes a filter list single-choice. The tapped item is selected and every other item in
 * adapter.contents is cleared. The list is then redrawn, and the adapter's listener gets the
 * filter type and the item id.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.adapter.BookFilterAdapter;
import com.dorlavio.core.foxitpep.model.ContentBean;

public class FilterItemClickListener implements View.OnClickListener {
    public final BookFilterAdapter adapter;
    public final ContentBean bean;

    public FilterItemClickListener(BookFilterAdapter adapter, ContentBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        bean.isSelect = true;
        for (ContentBean contentBean : adapter.contents) {
            // Items are compared by reference, so an equal but separate object in the list is
            // still cleared.
            if (contentBean != bean) {
                contentBean.isSelect = false;
            }
        }
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onItemClick(adapter.filterType, bean.id, true);
        }
    }
}
