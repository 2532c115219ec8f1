/*
 * Refreshes the My Books list when a download is started from the lesson list dialog.
 */
package app.ui.listener;

import androidx.fragment.app.Fragment;

import com.dorlavio.core.foxitpep.adapter.MyBookAdapter;
import com.dorlavio.core.foxitpep.fragment.MyBookFragment;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;

/**
 * 课次列表下载点击监听器
 * 点击后刷新我的教材列表
 */
public class MyBookSectionDownListener implements SectionListDialogFragment.OnSectionListDownClick {
    public final MyBookAdapter adapter;

    public MyBookSectionDownListener(MyBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick() {
        Fragment fragment = adapter.fragment;
        // Only a MyBookFragment host is refreshed. With any other fragment, or with null, the
        // click does nothing, because instanceof is false for null.
        if (fragment instanceof MyBookFragment) {
            ((MyBookFragment) fragment).autoRefresh();
        }
    }
}
