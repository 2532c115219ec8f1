/*
 * Makes one blocking request on the calling thread for bookId. A null body also gives null, while
 * a transport failure propagates as an exception from call().
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.model.BookDetailInfoModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.concurrent.Callable;

/**
 * Fetches what the detail screen shows of a book (textbook/detail.json). A reply that is not
 * 110 gives null.
 */
public class BookDetailInfoCallable implements Callable<BookDetailInfoModel> {
    public String bookId;

    public BookDetailInfoCallable(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public BookDetailInfoModel call() throws Exception {
        BookDetailInfoModel model = PEPHttpManager.getInstance().getService(PepApiService.class)
                .getBookInfo(bookId).execute().body();
        return model != null && model.get_APP_RESULT_OPT_CODE() == 110 ? model : null;
    }
}
