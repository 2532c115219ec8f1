/*
 * Toggles one lesson's selection and copies the new state to every lesson that lists it in
 * cascadeIds. The checkbox is updated at once on the UI thread. The cascade pass runs on
 * ThreadTool.executorServiceFixed, then posts back to the activity's UI thread to notify the
 * adapter's listener and redraw the list.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.adapter.SectionListDialogAdapter;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.libcommon.ThreadTool;

/**
 * 点击课次时切换选中状态的监听器。
 */
public class SectionSelectClickListener implements View.OnClickListener {

    // 适配器实例
    public final SectionListDialogAdapter adapter;
    // 当前点击的课次
    public final Section section;
    // 当前点击项的 ViewHolder
    public final SectionListDialogAdapter.SectionViewHolder holder;

    /**
     * 构造方法中注入所需依赖。
     */
    public SectionSelectClickListener(SectionListDialogAdapter adapter,
                                      Section section,
                                      SectionListDialogAdapter.SectionViewHolder holder) {
        this.adapter = adapter;
        this.section = section;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 1. 切换当前课次的选中状态
        if (section.isSelect) {
            section.isSelect = false;
        } else {
            section.isSelect = true;
        }
        // The tapped row's checkbox is set directly, so it shows the change before the background
        // pass and the full refresh.
        holder.checkBox.setChecked(section.isSelect);

        // 2. 在子线程中处理级联课次的选中状态
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                // Example: turning section 5 on also turns on every section whose cascadeIds
                // contains 5. Only one level is followed, because each row is tested against the
                // tapped section's id alone.
                for (int i = 0; i < adapter.sections.size(); i++) {
                    if (adapter.sections.get(i).cascadeIds != null
                            && adapter.sections.get(i).cascadeIds.contains(section.id)) {
                        adapter.sections.get(i).isSelect = section.isSelect;
                    }
                }

                // 3. 回到主线程刷新列表并通知监听器
                adapter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener runs before notifyDataSetChanged. It therefore sees the
                        // cascaded values already set, but the list has not yet been redrawn.
                        if (adapter.listener != null) {
                            adapter.listener.onClick();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
