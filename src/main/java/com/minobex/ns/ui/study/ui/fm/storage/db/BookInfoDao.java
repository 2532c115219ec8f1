/*
 * Keeps the list of book modules and their download progress in SQLite. saveModule adds a module
 * or refreshes its catalog fields, the download side moves its state and size through
 * updateDownloadTaskState, and the query methods read rows back as BookInfo objects through one
 * shared cursor mapper. A module is identified by the pair book_id and zip_tag, which the table
 * keeps unique. Updates from the download side match on the row's _id instead, so the BookInfo
 * passed there has to be one that these queries returned.
 */
package com.minobex.ns.ui.study.ui.fm.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The book_info table: one row per book module (bookId + zipTag), with its download state.
 */
public class BookInfoDao {
    private static final String TABLE = "book_info";
    /**
     * The column order here is the cursor index order that query reads, so adding or moving a
     * column means changing both together.
     */
    private static final String COLUMNS = "_id, book_id, book_name, module_name, url, fm_url, zip_tag, pos, page_start_no, download_type, state, file_size";
    private final SQLiteOpenHelper helper;

    /**
     * Package-private: DBManager builds it with the shared helper.
     */
    BookInfoDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Called from the helper's onCreate, so it runs once when the database file is first made.
     * Because of the UNIQUE pair, a second insert of the same book id and zip tag fails instead of
     * duplicating the module.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, book_name TEXT,"
                + " module_name TEXT, url TEXT, fm_url TEXT, zip_tag TEXT, pos INTEGER, page_start_no INTEGER,"
                + " download_type INTEGER, state INTEGER, file_size INTEGER, UNIQUE(book_id, zip_tag))");
    }

    /** Adds the module, or updates its names, URLs and pages and keeps its download state. */
    public void saveModule(BookInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("book_name", info.getBookName());
        values.put("module_name", info.getModuleName());
        values.put("url", info.getUrl());
        values.put("fm_url", info.getFmUrl());
        values.put("pos", info.getPos());
        values.put("page_start_no", info.getPageStartNo());
        // Trying the update first keeps the state, download_type and file_size of an existing
        // module, so saving a catalog again never resets a finished or running download.
        int updated = db.update(TABLE, values, "book_id = ? AND zip_tag = ?", new String[]{info.getBookId(), info.getZipTag()});
        // No row matched, so this is a new module: it gets its key columns and starts in state
        // NONE with a file size of 0.
        if (updated == 0) {
            values.put("book_id", info.getBookId());
            values.put("zip_tag", info.getZipTag());
            values.put("download_type", info.getDownLoadType());
            values.put("state", BookModuleStateEnum.NONE.getCode());
            values.put("file_size", 0L);
            db.insert(TABLE, null, values);
        }
    }

    /** The book's modules by position. */
    public List<BookInfo> queryBookInfoByBookId(String bookId) {
        return query("book_id = ?", new String[]{bookId}, "pos, page_start_no");
    }

    /** The module the page belongs to: the last one starting at or before it. */
    public BookInfo queryBookInfoByPageNo(String bookId, Integer pageNo) {
        // Example: for modules starting at pages 1, 15 and 40 and page 20, the rows for 1 and 15
        // qualify, the descending order puts 15 first, and LIMIT 1 keeps it. Page 0 matches no row
        // and returns null.
        List<BookInfo> list = query("book_id = ? AND page_start_no <= ?", new String[]{bookId, String.valueOf(pageNo)},
                "page_start_no DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every unpacked module. */
    public List<BookInfo> queryCacheList() {
        return query("state = ?", new String[]{String.valueOf(BookModuleStateEnum.UNZIPPED.getCode())}, "book_id, pos");
    }

    /** The book's unpacked modules. */
    public List<BookInfo> queryCacheList(String bookId) {
        return query("book_id = ? AND state = ?", new String[]{bookId, String.valueOf(BookModuleStateEnum.UNZIPPED.getCode())}, "pos");
    }

    /** The book's modules that are not unpacked yet (new, downloading, paused or downloaded). */
    public List<BookInfo> queryBookDownloadCacheList(String bookId) {
        return query("book_id = ? AND state != ?", new String[]{bookId, String.valueOf(BookModuleStateEnum.UNZIPPED.getCode())}, "pos");
    }

    /**
     * Writes the new state together with the size and download type held in info, matching on _id.
     * Nothing changes if no row has that id.
     */
    public void updateDownloadTaskState(BookInfo info, BookModuleStateEnum state) {
        ContentValues values = new ContentValues();
        values.put("state", state.getCode());
        values.put("download_type", info.getDownLoadType());
        values.put("file_size", info.getFileSize());
        helper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(info.getId())});
    }

    /**
     * Every query above goes through here. The where and orderBy texts are pasted into the SQL,
     * while the values go through args as bound parameters. The try-with-resources closes the
     * cursor even if a setter throws. No match gives an empty list, never null.
     */
    private List<BookInfo> query(String where, String[] args, String orderBy) {
        List<BookInfo> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE " + where + " ORDER BY " + orderBy, args)) {
            while (c.moveToNext()) {
                BookInfo info = new BookInfo();
                info.setId(c.getLong(0));
                info.setBookId(c.getString(1));
                info.setBookName(c.getString(2));
                info.setModuleName(c.getString(3));
                info.setUrl(c.getString(4));
                info.setFmUrl(c.getString(5));
                info.setZipTag(c.getString(6));
                info.setPos(c.getInt(7));
                info.setPageStartNo(c.getInt(8));
                info.setDownLoadType(c.getInt(9));
                info.setState(c.getInt(10));
                info.setFileSize(c.getLong(11));
                list.add(info);
            }
        }
        return list;
    }
}
