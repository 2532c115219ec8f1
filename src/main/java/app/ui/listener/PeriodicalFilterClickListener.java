/*
 * Makes the tapped periodical filter tag the one selected item, redraws the list and passes the
 * chosen item to the adapter's listener.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.adapter.PeriodicalFilterAdapter;

/**
 * 期刊筛选标签点击监听器。
 */
public class PeriodicalFilterClickListener implements View.OnClickListener {

    // 适配器实例
    public final PeriodicalFilterAdapter adapter;
    // 点击项对应的位置
    public final int position;

    /**
     * 构造方法，绑定 adapter 与 position。
     */
    public PeriodicalFilterClickListener(PeriodicalFilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * position is fixed when the listener is created, so it must still be a valid index into
     * adapter.items at click time. A tap replaces the previous selection and never toggles it off.
     */
    @Override
    public void onClick(View v) {
        // 1. 更新选中项
        adapter.selected = adapter.items.get(position);
        // 2. 刷新 UI
        adapter.notifyDataSetChanged();
        // 3. 通知外部监听器
        if (adapter.listener != null) {
            adapter.listener.onItemClick(adapter.selected);
        }
    }
}
