/*
 * Room row for one book on one user's shelf. The pair userId and bookId is the key, so the same
 * book held by two users is two rows.
 */
package com.dorlavio.core.foxitpep.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A textbook or periodical on a user's shelf. status: 0 not downloaded, 1 downloading, 2 done,
 * 3 paused with parts missing.
 */
@Entity(tableName = "book", primaryKeys = {"userId", "bookId"})
public class Book {
    // Part of the composite key. Room needs key columns to be non-null, hence the empty default.
    @NonNull
    public String userId = "";
    @NonNull
    public String bookId = "";
    public String name;
    public String subHeading;
    public String zxxkcName;
    public String fasciculeName;
    public String njName;
    public int nj;
    public int rkxd;
    public String ed;
    public String coverImage;
    public String downloadPath;
    public String localPath;
    public String zipUrl;
    public long bookSize;
    public long resSize;
    public int tbVersion;
    public int resVersion;
    // Read on its own by BookDao.getBooksReplyJs.
    public String exRely;
    public String publicationTime;
    public String sModifierName;
    public String sModifyTime;
    public String perAmount;
    public String perMonth;
    public int exBooks;
    public int exBooke;
    public int exPages;
    // One of the four codes listed above; the downloader moves it as a download runs.
    public int status;
    public boolean statusDownload;
    public boolean renew;
    // Splits the shelf: MyBookFragment loads only the rows where this is false.
    public boolean isPeriodical;
    // BookDao.getBooks orders the shelf by this, highest first.
    public long lastReadTime;
}
