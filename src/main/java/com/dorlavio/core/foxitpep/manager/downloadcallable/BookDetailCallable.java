/*
 * Runs two blocking HTTP calls on the calling thread, then writes the book row and its section
 * rows for the current user. Nothing is written unless both replies succeed, so a failed section
 * list leaves the database as it was. The constructor arguments only decide which sections are
 * marked for fetching.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.model.BookDetailModel;
import com.dorlavio.core.foxitpep.model.SectionModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The detail step of a download: fetches the book (textbook/tById.json) and its chapters
 * (textbook/clist.json) and writes what BookDownloadCallable then fetches into the database.
 * The book row is kept at status 1 (to download) until its PDF is on disk (2). Sections get status
 * 1 and statusDownload when this run fetches them: every one for the whole book (no list, not
 * getFullBook), only the listed ones for a section list, none for getFullBook (the PDF alone; the
 * chapters are stored at status 0 to be picked later). Sections already downloaded stay at 2.
 * Returns DETAIL_SUCESS (200), or DETAIL_ERROR when either reply fails.
 */
public class BookDetailCallable implements Callable<Integer> {
    public static final int DETAIL_SUCESS = 200;
    public static final int DETAIL_ERROR = 201;

    public String bookId;
    public List<Section> needSectionList;
    public boolean getFullBook;

    public BookDetailCallable(String bookId, List<Section> needSectionList, boolean getFullBook) {
        this.bookId = bookId;
        this.needSectionList = needSectionList;
        this.getFullBook = getFullBook;
    }

    @Override
    public Integer call() throws Exception {
        PepApiService service = PEPHttpManager.getInstance().getService(PepApiService.class);
        BookDetailModel detail = service.getBookDetail(bookId).execute().body();
        // A reply counts only with code 110 and a textbook body. Transport failures from execute()
        // are not caught and leave call() as exceptions.
        if (detail == null || detail._APP_RESULT_OPT_CODE != 110 || detail.textbook == null) {
            PEPLog.e(BookDetailCallable.class, "BookDetailCallable --->>> book detail failed");
            return DETAIL_ERROR;
        }
        // The section list is requested with an array holding only this book's id.
        SectionModel sectionModel = service.getSectionsByIds(new String[]{bookId}).execute().body();
        if (sectionModel == null || sectionModel._APP_RESULT_OPT_CODE != 110) {
            PEPLog.e(BookDetailCallable.class, "BookDetailCallable --->>> section list failed");
            return DETAIL_ERROR;
        }
        saveBook(detail.textbook);
        // A missing chapterlist is taken as empty, so no section rows are written and the call
        // still returns success.
        saveSections(sectionModel.chapterlist == null ? new ArrayList<Section>() : sectionModel.chapterlist);
        return DETAIL_SUCESS;
    }

    private void saveBook(BookDetailModel.TextbookBean tb) {
        String userId = PepApp.getCurrentUserId();
        // An existing row is updated in place, so its status and any field not set below survive a
        // re-fetch.
        Book book = getBookDataBase().getBookDao().getBook(userId, bookId);
        if (book == null) {
            book = new Book();
            book.userId = userId;
            book.bookId = bookId;
            // Only a new row gets status 1; an existing row keeps its own.
            book.status = 1;
        }
        book.name = tb.name;
        book.subHeading = tb.subHeading;
        book.zxxkcName = tb.zxxkcName;
        book.fasciculeName = tb.fasciculeName;
        book.njName = tb.njName;
        book.nj = tb.nj;
        book.rkxd = tb.rkxd;
        book.ed = tb.ed;
        book.coverImage = tb.coverImage;
        book.bookSize = tb.bookSize;
        book.resSize = tb.resSize;
        book.tbVersion = tb.tbVersion;
        book.resVersion = tb.resVersion;
        book.exRely = tb.exRely;
        book.publicationTime = tb.publicationTime;
        book.sModifyTime = tb.sModifyTime;
        // Rebuilt on every fetch from the root path and the id: book 123 gives
        // <root>/resource/pub_cloud/51/123.pdf.
        book.localPath = PepApp.getRootPath() + "/resource/pub_cloud/51/" + bookId + ".pdf";
        // True unless the PDF is already done (status 2).
        book.statusDownload = book.status != 2;
        // Every detail fetch stamps lastReadTime with the current time.
        book.lastReadTime = System.currentTimeMillis();
        getBookDataBase().getBookDao().insertBook(book);
    }

    private void saveSections(List<Section> chapters) {
        // Stored sections by id, so each incoming chapter can inherit its old state.
        HashMap<String, Section> stored = new HashMap<>();
        for (Section section : getBookDataBase().getSectionDao().getSections(bookId)) {
            stored.put(section.id, section);
        }
        // Ids from needSectionList; only membership is used.
        HashMap<String, Boolean> wanted = new HashMap<>();
        if (needSectionList != null) {
            for (Section section : needSectionList) {
                wanted.put(section.id, true);
            }
        }
        List<Section> rows = new ArrayList<>();
        for (Section chapter : chapters) {
            Section old = stored.get(chapter.id);
            chapter.tbId = bookId;
            // A list, when given, decides by membership even if getFullBook is true. Without a
            // list, every chapter is fetched unless getFullBook is set: a null list with false
            // fetches all, a null list with true fetches none.
            boolean fetch = needSectionList != null ? wanted.containsKey(chapter.id) : !getFullBook;
            // A downloaded section outranks fetch: it stays at 2 with its old statusDownload.
            if (old != null && old.status == 2) {
                chapter.status = 2;
                chapter.statusDownload = old.statusDownload;
            } else if (fetch) {
                chapter.status = 1;
                chapter.statusDownload = true;
            } else {
                // Not fetched: a stored status other than 2 is kept, and a new chapter gets 0.
                chapter.status = old != null ? old.status : 0;
                chapter.statusDownload = false;
            }
            rows.add(chapter);
        }
        // Only the returned chapters are written; stored sections absent from the reply are left
        // as they are.
        getBookDataBase().getSectionDao().insertSections(rows.toArray(new Section[0]));
    }

    public BookDataBase getBookDataBase() {
        return PepApp.getBookDataBase();
    }
}
