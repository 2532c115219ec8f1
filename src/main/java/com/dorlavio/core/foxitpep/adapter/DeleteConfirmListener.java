package com.dorlavio.core.foxitpep.adapter;

import app.device.Agent;

import android.view.View;

import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;

public class DeleteConfirmListener implements CommonDialogFragment.OnSelectListener {

    public final BookClickListener clickListener;

    public DeleteConfirmListener(BookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The left choice confirms. Any running download is removed before the book is deleted.
     */
    @Override
    public void onLeftSelected() {
        if (BookDownLoadManager.getInstance().getBookProgress(clickListener.book.bookId) != null) {
            BookDownLoadManager.getInstance().removeBookDownload(clickListener.book.bookId);
        }
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).progressBar.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).progressText.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).dismissButton.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).startLayout.setVisibility(View.VISIBLE);
        // Removes by the position captured at bind time. notifyDataSetChanged then rebinds every
        // row, including the add cell.
        clickListener.adapter.books.remove(clickListener.position);
        BookDownLoadManager.getInstance().deleteBooks(clickListener.book.bookId);
        clickListener.adapter.notifyDataSetChanged();
        Agent.postEvent("jx200176", clickListener.book.bookId);
    }

    /**
     * The right choice leaves the book untouched.
     */
    @Override
    public void onRightSelected() {

    }
}
