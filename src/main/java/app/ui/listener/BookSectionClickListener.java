/*
 * Opens the lesson list for one book as a SectionListDialogFragment, then records the tap with
 * Agent.
 */
package app.ui.listener;

import android.os.Bundle;
import android.view.View;

import app.device.Agent;

import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

public class BookSectionClickListener implements View.OnClickListener {
    public final BookCenterAdapter adapter;
    public final TextBookModel.DataBean.ListBean bean;

    public BookSectionClickListener(BookCenterAdapter adapter, TextBookModel.DataBean.ListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // 打开课次列表弹窗，并传入教材ID
        String bookId = bean.id;
        PEPBaseDialogFragment sectionListDialogFragment = new SectionListDialogFragment();
        // The arguments are attached before show() so that the fragment already holds its book id,
        // under the key "bookId", when it is created.
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        sectionListDialogFragment.setArguments(args);
        sectionListDialogFragment.show(adapter.activity.getSupportFragmentManager(), "SectionListDialogFragment");
        // The analytics call runs after show() and sends the same book id.
        Agent.postEvent("jx200180", bookId);
    }
}
