package com.dorlavio.core.foxitpep.db.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A bookmark on a page of a book; the same fields travel as JSON in the cloud mark file. */
@Entity(tableName = "mark")
public class Mark {
    /**
     * Left at 0 on a new mark, so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long localId;
    public String userId;
    public String bookId;
    public int pageIndex;
    public String title;
    public String sModifyTime;
}
