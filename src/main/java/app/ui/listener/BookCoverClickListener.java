/*
 * Opens the book detail when a book-center cover is tapped, after logging the tap.
 */
package app.ui.listener;

import android.view.View;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.libcommon.PEPLog;

public class BookCoverClickListener implements View.OnClickListener {
    public final BookCenterAdapter adapter;
    public final TextBookModel.DataBean.ListBean.DetailBean detail;
    public final TextBookModel.DataBean.ListBean bean;

    public BookCoverClickListener(BookCenterAdapter adapter, TextBookModel.DataBean.ListBean.DetailBean detail, TextBookModel.DataBean.ListBean bean) {
        this.adapter = adapter;
        this.detail = detail;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        PEPLog.d(BookCenterAdapter.TAG, "holder.ivBook.onClick() ---->");
        // Every branch calls openBookDetail(bean, true), so neither isGuangDong nor
        // detail.download changes the outcome. The cover always passes true, while a row tap in
        // BookItemClickListener passes false for show 0.
        if (PepApp.isGuangDong) {
            if (detail.download) {
                adapter.openBookDetail(bean, true);
            } else {
                adapter.openBookDetail(bean, true);
            }
        } else {
            adapter.openBookDetail(bean, true);
        }
    }
}
