/*
 * Stores each FM book's play list. saveAll replaces a book's whole list in one transaction, and
 * queryByBookId reads it back in track order. Rows are grouped only by book_id, and nothing in the
 * table keeps pos unique, so the list order is whatever pos values the caller supplies.
 */
package com.minobex.ns.ui.study.ui.fm.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;

import java.util.ArrayList;
import java.util.List;

/** The res_lrc_audio table: an FM book's play list, one row a track of its unpacked audio pack. */
public class ResLrcAudioDao {
    private static final String TABLE = "res_lrc_audio";
    private final SQLiteOpenHelper helper;

    ResLrcAudioDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, pos INTEGER,"
                + " title TEXT, artist TEXT, audio_path TEXT, lrc_path TEXT, duration INTEGER)");
    }

    /** The book's play list becomes this one. */
    public void saveAll(String bookId, List<ResLrcAudio> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts share one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back, so the old
        // list survives intact. An empty list simply clears the book's list.
        db.beginTransaction();
        try {
            db.delete(TABLE, "book_id = ?", new String[]{bookId});
            for (ResLrcAudio a : list) {
                ContentValues v = new ContentValues();
                // The bookId argument is stored rather than the track's own book id, so every row
                // lands under this book.
                v.put("book_id", bookId);
                v.put("pos", a.getPos());
                v.put("title", a.getTitle());
                v.put("artist", a.getArtist());
                v.put("audio_path", a.getAudioPath());
                v.put("lrc_path", a.getLrcPath());
                v.put("duration", a.getDuration());
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the tracks sorted by pos, or an empty list when the book has none. The row _id is
     * not read, so the returned objects carry no row id.
     */
    public List<ResLrcAudio> queryByBookId(String bookId) {
        List<ResLrcAudio> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT book_id, pos, title, artist, audio_path, lrc_path, duration FROM "
                + TABLE + " WHERE book_id = ? ORDER BY pos", new String[]{bookId})) {
            while (c.moveToNext()) {
                ResLrcAudio a = new ResLrcAudio();
                a.setBookId(c.getString(0));
                a.setPos(c.getInt(1));
                a.setTitle(c.getString(2));
                a.setArtist(c.getString(3));
                a.setAudioPath(c.getString(4));
                a.setLrcPath(c.getString(5));
                a.setDuration(c.getLong(6));
                list.add(a);
            }
        }
        return list;
    }
}
