/*
 * Handles the two choices in SelectDownloadDialogFragment for one book. The left choice queues the
 * whole book with BookDownLoadManager, and the right choice queues it by section.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.model.TextBookModel;

/**
 * 书籍下载选择监听器
 * 处理用户在下载对话框中的选择操作，支持整本下载和按课次下载两种模式
 */
public class DownloadSelectListener implements SelectDownloadDialogFragment.OnSelectListener {
    // 持有的适配器与教材数据
    public final BookCenterAdapter adapter;       // 书籍适配器，用于刷新UI
    public final TextBookModel.DataBean.ListBean bean;  // 书籍数据对象

    /**
     * 构造方法，注入adapter及对应bean
     */
    public DownloadSelectListener(BookCenterAdapter adapter, TextBookModel.DataBean.ListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    /**
     * 点击“下载整本”时执行整本资源下载
     */
    @Override
    public void onLeftSelected() {
        // The download call comes first inside the try, so if it throws, the catch skips both the
        // flag and the refresh below.
        try {
            // 以教材id下载整本
            BookDownLoadManager.getInstance().downLoadBook(bean.id);
            // 标记整本已下载，并刷新界面
            bean.detail.download = true;
            // Marking detail.download lets later row bindings and BookCoverClickListener see that
            // a whole-book download was queued.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击“按课次下载”时按课次下载
     */
    @Override
    public void onRightSelected() {
        try {
            // The per-section path sets no flag and does not refresh the list, so the row keeps
            // its current look.
            BookDownLoadManager.getInstance().downLoadBookSection(bean.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
