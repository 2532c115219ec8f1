/*
 * Owns the one SQLite database of the SDK and hands out its three DAOs, which share a single open
 * helper. get() lazily makes the process-wide instance. init(context) must run before the getters,
 * which return null until then.
 */
package com.minobex.ns.ui.study.ui.fm.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database (minobex_nse.db) and its DAOs.
 */
public class DBManager {
    private static final String DB_NAME = "minobex_nse.db";
    private static final int DB_VERSION = 1;
    /**
     * Created on the first get(). The method is synchronized so that two threads cannot make two
     * instances.
     */
    private static DBManager instance;

    private BookInfoDao bookInfoDao;
    private ResLrcAudioDao resLrcAudioDao;
    private VoiceRecordDao voiceRecordDao;

    public static synchronized DBManager get() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Using the application context keeps the helper from holding on to an activity. onCreate
        // runs only when the file does not exist yet, at the first database open, not here.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                BookInfoDao.createTable(db);
                ResLrcAudioDao.createTable(db);
                VoiceRecordDao.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // All three DAOs get the same helper and so share one connection. Calling init a second
        // time replaces them with DAOs on a new helper.
        bookInfoDao = new BookInfoDao(helper);
        resLrcAudioDao = new ResLrcAudioDao(helper);
        voiceRecordDao = new VoiceRecordDao(helper);
    }

    public BookInfoDao getBookInfoDao() {
        return bookInfoDao;
    }

    public ResLrcAudioDao getResLrcAudioDao() {
        return resLrcAudioDao;
    }

    public VoiceRecordDao getVoiceRecordDao() {
        return voiceRecordDao;
    }
}
