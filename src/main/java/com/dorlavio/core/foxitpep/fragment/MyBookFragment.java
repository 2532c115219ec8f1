/*
 * Shows the current user's textbooks (rows with isPeriodical false) from BookDataBase in a
 * three-column grid through MyBookAdapter. The books list is shared with the adapter, so loadBooks
 * refills it in place and notifies rather than replacing it. initData calls autoRefresh, which
 * loads at once. When signed in, it also asks BookDownLoadManager for an update check and reloads
 * on the main thread when that reports back. Item taps and the add tile are passed on to
 * hostListener; a finished update reloads the shelf here.
 */
package com.dorlavio.core.foxitpep.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.adapter.MyBookAdapter;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.libbase.PEPBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My textbooks: the user's downloaded and downloading textbooks from the database, shown through
 * MyBookAdapter (live progress, start / cancel, update of a renewed book, delete, covers). Each
 * refresh reloads the rows and asks the service which books have a newer version (renew). The
 * edit button switches the adapter into delete mode. Opening a book and the add tile are the
 * host's: they go to hostListener.
 */
public class MyBookFragment extends PEPBaseFragment implements MyBookAdapter.MyBookItemListener {

    public RecyclerView rvMyBook;
    public TextView tvEdit;
    public MyBookAdapter myBookAdapter;
    /**
     * The adapter holds this same list object. Assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    public List<Book> books = new ArrayList<>();
    public MyBookAdapter.MyBookItemListener hostListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_book;
    }

    @Override
    public void initView() {
        rvMyBook = findViewById(R.id.rv_mybook);
        tvEdit = findViewById(R.id.tv_edit);
        rvMyBook.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The fragment is passed to the constructor and also set as itemListener, so both lead
        // back to the methods below.
        myBookAdapter = new MyBookAdapter(books, getActivity(), this);
        myBookAdapter.itemListener = this;
        rvMyBook.setAdapter(myBookAdapter);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles delete mode. The full notify rebinds every cell in the new mode, and the
                // button text switches between done and edit.
                myBookAdapter.deleteMode = !myBookAdapter.deleteMode;
                tvEdit.setText(myBookAdapter.deleteMode ? R.string.pep_shelf_done : R.string.pep_shelf_edit);
                myBookAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        autoRefresh();
    }

    /** Reloads the shelf from the database, then again once the update check has marked renewed books. */
    public void autoRefresh() {
        loadBooks();
        // When signed out, only the local rows show and no update check is made.
        if (!PepApp.isLogin()) {
            return;
        }
        BookDownLoadManager.getInstance().bookUpdateCheck(new BookDownLoadManager.OnBookUpdateListener() {
            @Override
            public void onLoadDataSucess() {
                // The reload notifies the adapter, which must happen on the main thread, so it is
                // posted there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBooks();
                    }
                });
            }
        });
    }

    public void loadBooks() {
        // Before initView the adapter is null, and with no database there is nothing to read; both
        // cases return quietly.
        if (myBookAdapter == null || PepApp.getBookDataBase() == null) {
            return;
        }
        books.clear();
        // Only textbooks (isPeriodical false) of the current user, most recently read first.
        books.addAll(PepApp.getBookDataBase().getBookDao().getBooks(PepApp.getCurrentUserId(), false));
        myBookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int position) {
        // The position is passed on unchanged; with no hostListener the tap does nothing.
        if (hostListener != null) {
            hostListener.onClick(position);
        }
    }

    @Override
    public void onAddBookClick() {
        if (hostListener != null) {
            hostListener.onAddBookClick();
        }
    }

    @Override
    public void onUpdateFinish() {
        // A finished update changes the book's row, so the shelf is reloaded from the database.
        loadBooks();
    }
}
