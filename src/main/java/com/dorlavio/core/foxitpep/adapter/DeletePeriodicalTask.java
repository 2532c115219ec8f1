package com.dorlavio.core.foxitpep.adapter;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.util.FileUtil;

/**
 * The background half of a confirmed periodical delete, run once no user holds the issue any
 * more: its chapter rows and its files on disk (PDF, resource zip, unpacked resources) go.
 */
public class DeletePeriodicalTask implements Runnable {
    public final DeleteConfirmListener confirmListener;

    public DeletePeriodicalTask(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        String bookId = confirmListener.deleteClickListener.book.bookId;
        try {
            PepApp.getBookDataBase().getSectionDao().deleteSection(bookId);
            FileUtil.deleteBook(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
