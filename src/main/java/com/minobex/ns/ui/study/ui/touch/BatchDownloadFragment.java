/*
 * Lists a book's modules for download in a three-column grid. initBundle reads the book id,
 * initData loads the book's modules from BookInfoDao and puts a heading row before them, and the
 * adapter draws each row. The fragment hands itself to the adapter, which is how the rows see the
 * download-all flag. Tapping download all sets that flag and rebinds every row. The flag is only
 * ever set to true here, so the mode lasts for the fragment's life.
 */
package com.minobex.ns.ui.study.ui.touch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.ui.study.adapter.touch.BatchDownloadAdapter;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.sdkns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch download (SimpleBackPage.BATCH_DOWNLOAD): the book's modules, a row each under the book's
 * name. Tapping a row starts or pauses its download (BatchDownloadAdapter); "download all" turns
 * on download-all mode, in which every row starts as it is bound.
 */
public class BatchDownloadFragment extends BaseFragment {
    private String bookId;
    private StudyTypeEnum studyTypeEnum;
    private RecyclerView recyclerView;
    private BatchDownloadAdapter adapter;
    private boolean allDownload;

    @Override
    protected int getLayoutId() {
        return R.layout.us_fragment_batch_download;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            // The book id read here is the key of the module query in initData, so initBundle has
            // to run before initData.
            bookId = bundle.getString("bookid");
            studyTypeEnum = (StudyTypeEnum) bundle.getSerializable("studyTypeEnum");
        }
    }

    /** True once "download all" was tapped: each bound row starts its download. */
    public boolean getAllDownload() {
        return allDownload;
    }

    @Override
    public void initWidget(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Passing the fragment lets each row ask getAllDownload while it is bound.
        adapter = new BatchDownloadAdapter(mContext, this, 0);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_download_all).setOnClickListener(this);
        if (titBack != null) {
            titBack.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        List<BookInfo> modules = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId);
        List<BookInfo> rows = new ArrayList<>();
        // The heading takes its text from the first module's book name, so a book with no modules
        // gets no heading and an empty grid.
        if (!modules.isEmpty()) {
            BookInfo heading = new BookInfo();
            heading.setBookId(bookId);
            heading.setModuleName(modules.get(0).getBookName());
            // View mode 1 marks the heading row and 4 marks a module row; these two values are how
            // the two kinds of rows are told apart.
            heading.setViewMode(1);
            rows.add(heading);
        }
        for (BookInfo module : modules) {
            // The objects read from the DAO are reused as rows, so each row carries its module's
            // stored state and row id.
            module.setViewMode(4);
            rows.add(module);
        }
        if (titTitle != null) {
            titTitle.setText(R.string.batch_download_title);
        }
        adapter.setItemsx(rows);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_download_all) {
            // The flag is set before notifyDataSetChanged, so every row rebound by that call
            // already sees it and starts its download.
            allDownload = true;
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tit_back) {
            ((Activity) mContext).finish();
        }
    }
}
