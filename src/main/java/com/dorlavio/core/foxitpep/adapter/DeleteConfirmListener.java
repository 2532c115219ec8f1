/*
 * On confirmation, a row is taken down in a fixed order: stop any tracked download, reset the
 * row's views, drop the entry from the adapter's list at the captured position, delete the stored
 * data, then rebind. Each constructor leaves the other listener field null, and onLeftSelected
 * uses that null to pick the variant. The periodical variant deletes the current user's book, mark
 * and resource rows itself. It hands the remaining cleanup to DeletePeriodicalTask on a background
 * executor only when no book row is left for that id.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.device.Agent;

import android.view.View;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.libcommon.ThreadTool;

/**
 * Confirms a delete: the book variant works through BookClickListener and BookDownLoadManager,
 * the periodical variant through DeleteClickListener and PeriodicalDownLoadManager. The left option
 * confirms deletion and the right option does nothing.
 */
public class DeleteConfirmListener implements CommonDialogFragment.OnSelectListener {

    /**
     * Each constructor sets one of these two fields and leaves the other null.
     */
    public final BookClickListener clickListener;
    public final DeleteClickListener deleteClickListener;

    public DeleteConfirmListener(BookClickListener clickListener) {
        this.clickListener = clickListener;
        this.deleteClickListener = null;
    }

    public DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = null;
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onLeftSelected() {
        // A non-null periodical listener marks the periodical variant; otherwise clickListener is
        // expected to be set.
        if (deleteClickListener != null) {
            onPeriodicalDeleteConfirmed();
            return;
        }
        // A book still in the download list is taken out of it before its data is deleted.
        if (BookDownLoadManager.getInstance().getBookProgress(clickListener.book.bookId) != null) {
            BookDownLoadManager.getInstance().removeBookDownload(clickListener.book.bookId);
        }
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).progressBar.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).progressText.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).dismissButton.setVisibility(View.GONE);
        ((MyBookAdapter.BookViewHolder) clickListener.viewHolder).startLayout.setVisibility(View.VISIBLE);
        // Removal is by the index captured at bind time, and it comes before notifyDataSetChanged
        // so the rebind sees the shorter list; getItemCount drops by one, e.g. 3 books and the add
        // tile go from 4 items to 3.
        clickListener.adapter.books.remove(clickListener.position);
        BookDownLoadManager.getInstance().deleteBooks(clickListener.book.bookId);
        clickListener.adapter.notifyDataSetChanged();
        Agent.postEvent("jx200176", clickListener.book.bookId);
    }

    private void onPeriodicalDeleteConfirmed() {
        PeriodicalDownLoadManager.PeriodicalProgress periodicalProgress = PeriodicalDownLoadManager.getInstance().getPeriodicalProgress(deleteClickListener.book.bookId);
        if (periodicalProgress != null) {
            PeriodicalDownLoadManager.getInstance().removeBookDownload(deleteClickListener.book.bookId);
        }
        ((MyPeriodicalAdapter.BookViewHolder) deleteClickListener.holder).progressBar.setVisibility(View.GONE);
        ((MyPeriodicalAdapter.BookViewHolder) deleteClickListener.holder).progressText.setVisibility(View.GONE);
        ((MyPeriodicalAdapter.BookViewHolder) deleteClickListener.holder).dismissButton.setVisibility(View.GONE);
        ((MyPeriodicalAdapter.BookViewHolder) deleteClickListener.holder).startLayout.setVisibility(View.VISIBLE);
        deleteClickListener.adapter.books.remove(deleteClickListener.position);
        // Rows are deleted only for the current user id, and the list rebind happens between the
        // book delete and the mark and resource deletes.
        PepApp.getBookDataBase().getBookDao().deleteBook(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        deleteClickListener.adapter.notifyDataSetChanged();
        PepApp.getBookDataBase().getMarkDao().deleteMark(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        PepApp.getBookDataBase().getResourceDao().deleteMyBookResource(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        // The lookup takes the book id alone, so the background task runs only when it returns
        // null; the task receives this listener and reads the periodical through it.
        if (PepApp.getBookDataBase().getBookDao().getBook(deleteClickListener.book.bookId) == null) {
            ThreadTool.executorServiceFixed.execute(new DeletePeriodicalTask(this));
        }
    }

    @Override
    public void onRightSelected() {

    }
}
