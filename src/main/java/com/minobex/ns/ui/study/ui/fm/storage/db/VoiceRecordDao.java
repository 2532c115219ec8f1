/*
 * Keeps score records for lesson sentences. insertInTx writes a batch of VoiceRecord rows in one
 * transaction, and queryScore reads back the rows of one book, unit and study type. Rows are never
 * updated or deleted here, and no column is unique. Inserting a record with the same uuid again
 * therefore adds a second row instead of replacing the first.
 */
package com.minobex.ns.ui.study.ui.fm.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minobex.ns.ui.study.ui.fm.model.VoiceRecord;

import java.util.ArrayList;
import java.util.List;

/** The voice_record table: one row per lesson sentence with its score. */
public class VoiceRecordDao {
    private static final String TABLE = "voice_record";
    private final SQLiteOpenHelper helper;

    VoiceRecordDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, unit_name TEXT,"
                + " type TEXT, title TEXT, uuid TEXT, score INTEGER)");
    }

    /** The records of the book's unit for that study type. */
    public List<VoiceRecord> queryScore(String bookId, String unitName, String type) {
        List<VoiceRecord> list = new ArrayList<>();
        // All three filters must match exactly. Ordering by _id returns the records in the order
        // they were inserted.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, book_id, unit_name, type, title, uuid, score FROM "
                + TABLE + " WHERE book_id = ? AND unit_name = ? AND type = ? ORDER BY _id", new String[]{bookId, unitName, type})) {
            while (c.moveToNext()) {
                VoiceRecord r = new VoiceRecord();
                r.setId(c.getLong(0));
                r.setBookId(c.getString(1));
                r.setUnitName(c.getString(2));
                r.setType(c.getString(3));
                r.setTitle(c.getString(4));
                r.setUuid(c.getString(5));
                r.setScore(c.getInt(6));
                list.add(r);
            }
        }
        return list;
    }

    /** Inserts the records in one transaction. */
    public void insertInTx(List<VoiceRecord> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the batch all-or-nothing: an exception skips
        // setTransactionSuccessful, and endTransaction rolls every insert back. It also avoids a
        // separate commit for each row. An empty list commits an empty transaction.
        db.beginTransaction();
        try {
            for (VoiceRecord r : records) {
                ContentValues values = new ContentValues();
                values.put("book_id", r.getBookId());
                values.put("unit_name", r.getUnitName());
                values.put("type", r.getType());
                values.put("title", r.getTitle());
                values.put("uuid", r.getUuid());
                values.put("score", r.getScore());
                // The record's own id is not written; SQLite assigns a fresh _id.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
