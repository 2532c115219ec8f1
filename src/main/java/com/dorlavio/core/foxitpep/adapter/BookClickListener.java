/*
 * Handles taps on a book row's dismiss button, whose meaning depends on the adapter state at tap
 * time. In delete mode it asks for confirmation and leaves the deletion to DeleteConfirmListener.
 * Otherwise it either cancels a download the manager is tracking or starts an update, then sets
 * the row's views to match. The adapter, book, holder and position are captured when the row is
 * bound, and DeleteConfirmListener reads them back through this object.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.device.Agent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;

public class BookClickListener implements View.OnClickListener {

    public final MyBookAdapter adapter;
    public final Book book;
    public final RecyclerView.ViewHolder viewHolder;
    /**
     * Adapter position captured at bind time; DeleteConfirmListener removes this index from
     * adapter.books, so it has to still point at this book when the dialog is confirmed.
     */
    public final int position;

    public BookClickListener(MyBookAdapter adapter, Book book, RecyclerView.ViewHolder viewHolder,
                               int position) {
        this.adapter = adapter;
        this.book = book;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // deleteMode is read at tap time, not bind time, so a row bound before the mode changed
        // still acts on the current mode.
        if (adapter.deleteMode) {
            CommonDialogFragment commonDialog = new CommonDialogFragment("确定删除书本吗?");
            commonDialog.show(adapter.activity.getSupportFragmentManager(), "CommonDialogFragmentBook");
            // The book constructor of DeleteConfirmListener keeps this listener, which gives the
            // confirm step access to the book, holder and position.
            commonDialog.setOnSelectListener(new DeleteConfirmListener(this));
        } else {
            // A non-null progress means the manager still tracks a download for this book, so this
            // tap cancels it.
            if (BookDownLoadManager.getInstance().getBookProgress(book.bookId) != null) {
                BookDownLoadManager.getInstance().removeBookDownload(book.bookId);
                // After a cancel, a renewable book falls back to the update button; any other book
                // falls back to the start area.
                if (book.renew) {
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).dismissButton.setVisibility(View.VISIBLE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).startLayout.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).dismissButton.setText("更新");
                } else {
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                }
                Agent.postEvent("jx200220", book.bookId);
            } else {
                // With nothing downloading, only a book flagged renew starts work here: the update
                // begins, the bar resets to 0 and the button becomes cancel. Other books just show
                // the start area and nothing is downloaded.
                if (book.renew) {
                    BookDownLoadManager.getInstance().updateBook(book.bookId);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressBar.setProgress(0);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressText.setVisibility(View.VISIBLE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).dismissButton.setText("取消");
                } else {
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).progressText.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).dismissButton.setVisibility(View.GONE);
                    ((MyBookAdapter.BookViewHolder) viewHolder).startLayout.setVisibility(View.VISIBLE);
                }

                Agent.postEvent("jx200181", book.bookId);
            }
        }
    }
}
