package com.dorlavio.core.foxitpep.adapter;

import android.view.View;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.adapter.MyPeriodicalAdapter.BookViewHolder;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.libcommon.ThreadTool;

/**
 * The left option confirms deletion and the right option does nothing.
 */
public class DeleteConfirmListener implements CommonDialogFragment.OnSelectListener {
    public final DeleteClickListener deleteClickListener;

    public DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onLeftSelected() {
        PeriodicalDownLoadManager.PeriodicalProgress periodicalProgress = PeriodicalDownLoadManager.getInstance().getPeriodicalProgress(deleteClickListener.book.bookId);
        // Any active download for the book is removed before the row goes.
        if (periodicalProgress != null) {
            PeriodicalDownLoadManager.getInstance().removeBookDownload(deleteClickListener.book.bookId);
        }
        ((BookViewHolder) deleteClickListener.holder).progressBar.setVisibility(View.GONE);
        ((BookViewHolder) deleteClickListener.holder).progressText.setVisibility(View.GONE);
        ((BookViewHolder) deleteClickListener.holder).dismissButton.setVisibility(View.GONE);
        ((BookViewHolder) deleteClickListener.holder).startLayout.setVisibility(View.VISIBLE);
        // The row is removed at the bind-time position. The current user's book, mark and resource
        // records follow.
        deleteClickListener.adapter.books.remove(deleteClickListener.position);
        PepApp.getBookDataBase().getBookDao().deleteBook(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        deleteClickListener.adapter.notifyDataSetChanged();
        PepApp.getBookDataBase().getMarkDao().deleteMark(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        PepApp.getBookDataBase().getResourceDao().deleteMyBookResource(PepApp.getCurrentUserId(), deleteClickListener.book.bookId);
        // Files are deleted on a background thread only when getBook, queried by bookId without a
        // user id, finds no remaining record.
        final Book book1 = PepApp.getBookDataBase().getBookDao().getBook(deleteClickListener.book.bookId);
        if (book1 == null) {
            ThreadTool.executorServiceFixed.execute(new DeletePeriodicalTask(this));
        }
    }

    @Override
    public void onRightSelected() {

    }
}
