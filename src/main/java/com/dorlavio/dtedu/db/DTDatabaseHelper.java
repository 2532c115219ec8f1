package com.dorlavio.dtedu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlavio.dtedu.bean.DTEBookConfigBean;
import com.dorlavio.dtedu.bean.DTEbookDownLoadBean;
import com.dorlavio.dtedu.bean.DTEbookIdsUrlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-book database behind DTDbUtil: downloaded books with their state, each book's config files,
 * and the urls its JSON ids stand for.
 */
public class DTDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dt_ebook.db";
    private static final int DB_VERSION = 1;
    private static final String T_DOWNLOAD = "ebook_download";
    private static final String T_CONFIG = "ebook_config";
    private static final String T_IDS_URL = "ebook_ids_url";

    public DTDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_DOWNLOAD + " (ebook_id TEXT PRIMARY KEY, status INTEGER)");
        db.execSQL("CREATE TABLE " + T_CONFIG + " (ebook_id TEXT, url TEXT, PRIMARY KEY (ebook_id, url))");
        db.execSQL("CREATE TABLE " + T_IDS_URL + " (ebook_id TEXT, json_id TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertEbookDownload(DTEbookDownLoadBean bean) {
        getWritableDatabase().insertWithOnConflict(T_DOWNLOAD, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateEbookDownload(DTEbookDownLoadBean bean) {
        if (bean == null) return;
        getWritableDatabase().update(T_DOWNLOAD, values(bean), "ebook_id = ?", new String[]{bean.ebook_id});
    }

    public void deleteEbookDownload(String ebookId) {
        getWritableDatabase().delete(T_DOWNLOAD, "ebook_id = ?", new String[]{ebookId});
    }

    public DTEbookDownLoadBean getEbookDownloadById(String ebookId) {
        List<DTEbookDownLoadBean> list = queryDownloads("ebook_id = ?", new String[]{ebookId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DTEbookDownLoadBean> getEbookDownloadByStatus(int status) {
        return queryDownloads("status = ?", new String[]{String.valueOf(status)});
    }

    public List<DTEbookDownLoadBean> getAllEbookDownload() {
        return queryDownloads(null, null);
    }

    public void addEBookConfig(DTEBookConfigBean bean) {
        ContentValues values = new ContentValues();
        values.put("ebook_id", bean.ebook_id);
        values.put("url", bean.url);
        getWritableDatabase().insertWithOnConflict(T_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DTEBookConfigBean getEBookConfigByEbookIdAndUrl(String ebookId, String url) {
        try (Cursor c = getReadableDatabase().query(T_CONFIG, new String[]{"ebook_id", "url"},
                "ebook_id = ? AND url = ?", new String[]{ebookId, url}, null, null, null)) {
            return c.moveToFirst() ? new DTEBookConfigBean(c.getString(0), c.getString(1)) : null;
        }
    }

    public void deleteEBookConfigByEbookId(String ebookId) {
        getWritableDatabase().delete(T_CONFIG, "ebook_id = ?", new String[]{ebookId});
    }

    public void deleteEBookConfigByEbookIdAndUrl(String ebookId, String url) {
        getWritableDatabase().delete(T_CONFIG, "ebook_id = ? AND url = ?", new String[]{ebookId, url});
    }

    public void addEbookIdsUrl(List<DTEbookIdsUrlBean> list) {
        if (list == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DTEbookIdsUrlBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("ebook_id", bean.ebook_id);
                values.put("json_id", bean.json_id);
                values.put("url", bean.url);
                db.insert(T_IDS_URL, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<DTEbookIdsUrlBean> getEbookIdsUrlByJsonId(String jsonId) {
        return queryIdsUrls("json_id = ?", new String[]{jsonId});
    }

    public List<DTEbookIdsUrlBean> getEbookIdsUrlByEbookId(String ebookId) {
        return queryIdsUrls("ebook_id = ?", new String[]{ebookId});
    }

    public void deleteEbookIdsUrlByEbookId(String ebookId) {
        getWritableDatabase().delete(T_IDS_URL, "ebook_id = ?", new String[]{ebookId});
    }

    private static ContentValues values(DTEbookDownLoadBean bean) {
        ContentValues values = new ContentValues();
        values.put("ebook_id", bean.ebook_id);
        values.put("status", bean.status);
        return values;
    }

    private List<DTEbookDownLoadBean> queryDownloads(String where, String[] args) {
        List<DTEbookDownLoadBean> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_DOWNLOAD, new String[]{"ebook_id", "status"},
                where, args, null, null, null)) {
            while (c.moveToNext()) list.add(new DTEbookDownLoadBean(c.getString(0), c.getInt(1)));
        }
        return list;
    }

    private List<DTEbookIdsUrlBean> queryIdsUrls(String where, String[] args) {
        List<DTEbookIdsUrlBean> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_IDS_URL, new String[]{"ebook_id", "json_id", "url"},
                where, args, null, null, null)) {
            while (c.moveToNext()) list.add(new DTEbookIdsUrlBean(c.getString(0), c.getString(1), c.getString(2)));
        }
        return list;
    }
}
