/*
 * SQLite store for e-book downloads, opened lazily: the first writableDatabase or readableDatabase
 * call creates the file and runs onCreate. Download state is keyed by book id, config files by
 * book id and url, and json-id rows have no key. The query helpers read every cursor row into
 * beans and close the cursor. Each write is one statement, except addEbookIdsUrl, which batches
 * its rows.
 */
package com.dorlavio.dtedu.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dorlavio.dtedu.bean.DTEBookConfigBean
import com.dorlavio.dtedu.bean.DTEbookDownLoadBean
import com.dorlavio.dtedu.bean.DTEbookIdsUrlBean

/**
 * The e-book database behind DTDbUtil: downloaded books with their state, each book's config files,
 * and the urls its JSON ids stand for.
 */
class DTDatabaseHelper(context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // ebook_id is the primary key, so a book has at most one state row, and
        // insertEbookDownload with CONFLICT_REPLACE overwrites it.
        db.execSQL("CREATE TABLE $T_DOWNLOAD (ebook_id TEXT PRIMARY KEY, status INTEGER)")
        // The pair is the key, so adding the same book and url again replaces the row instead of
        // duplicating it.
        db.execSQL("CREATE TABLE $T_CONFIG (ebook_id TEXT, url TEXT, PRIMARY KEY (ebook_id, url))")
        // This table has no key: inserting the same row twice keeps both, and queries return both.
        db.execSQL("CREATE TABLE $T_IDS_URL (ebook_id TEXT, json_id TEXT, url TEXT)")
    }

    /**
     * Runs only when DB_VERSION is raised above the version of an existing file; the body migrates
     * nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun insertEbookDownload(bean: DTEbookDownLoadBean) {
        writableDatabase.insertWithOnConflict(T_DOWNLOAD, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateEbookDownload(bean: DTEbookDownLoadBean?) {
        if (bean == null) return
        // Changes only an existing row; for an unknown id no row changes and nothing is inserted.
        writableDatabase.update(T_DOWNLOAD, values(bean), "ebook_id = ?", arrayOf(bean.ebook_id))
    }

    fun deleteEbookDownload(ebookId: String?) {
        writableDatabase.delete(T_DOWNLOAD, "ebook_id = ?", arrayOf(ebookId))
    }

    /**
     * At most one row matches, since ebook_id is the key; no match gives null.
     */
    fun getEbookDownloadById(ebookId: String?): DTEbookDownLoadBean? =
        queryDownloads("ebook_id = ?", arrayOf(ebookId)).firstOrNull()

    /**
     * The status is bound as text, and the column's INTEGER affinity makes SQLite compare it as a
     * number, so 2 matches rows holding 2.
     */
    fun getEbookDownloadByStatus(status: Int): List<DTEbookDownLoadBean> =
        queryDownloads("status = ?", arrayOf(status.toString()))

    /**
     * A null selection returns every row.
     */
    fun getAllEbookDownload(): List<DTEbookDownLoadBean> = queryDownloads(null, null)

    fun addEBookConfig(bean: DTEBookConfigBean) {
        val values = ContentValues()
        values.put("ebook_id", bean.ebook_id)
        values.put("url", bean.url)
        writableDatabase.insertWithOnConflict(T_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getEBookConfigByEbookIdAndUrl(ebookId: String?, url: String?): DTEBookConfigBean? =
        readableDatabase.query(T_CONFIG, arrayOf("ebook_id", "url"),
            "ebook_id = ? AND url = ?", arrayOf(ebookId, url), null, null, null).use { c ->
            if (c.moveToFirst()) DTEBookConfigBean(c.getString(0), c.getString(1)) else null
        }

    fun deleteEBookConfigByEbookId(ebookId: String?) {
        writableDatabase.delete(T_CONFIG, "ebook_id = ?", arrayOf(ebookId))
    }

    fun deleteEBookConfigByEbookIdAndUrl(ebookId: String?, url: String?) {
        writableDatabase.delete(T_CONFIG, "ebook_id = ? AND url = ?", arrayOf(ebookId, url))
    }

    fun addEbookIdsUrl(list: List<DTEbookIdsUrlBean>?) {
        if (list == null) return
        val db = writableDatabase
        // All rows are written in one transaction. If an insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls back every row. insert reports a failed row
        // by returning -1 instead, so that row is skipped and the rest are kept.
        db.beginTransaction()
        try {
            for (bean in list) {
                val values = ContentValues()
                values.put("ebook_id", bean.ebook_id)
                values.put("json_id", bean.json_id)
                values.put("url", bean.url)
                db.insert(T_IDS_URL, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getEbookIdsUrlByJsonId(jsonId: String?): List<DTEbookIdsUrlBean> = queryIdsUrls("json_id = ?", arrayOf(jsonId))

    fun getEbookIdsUrlByEbookId(ebookId: String?): List<DTEbookIdsUrlBean> = queryIdsUrls("ebook_id = ?", arrayOf(ebookId))

    fun deleteEbookIdsUrlByEbookId(ebookId: String?) {
        writableDatabase.delete(T_IDS_URL, "ebook_id = ?", arrayOf(ebookId))
    }

    private fun queryDownloads(where: String?, args: Array<String?>?): List<DTEbookDownLoadBean> {
        val list = ArrayList<DTEbookDownLoadBean>()
        // use closes the cursor even if reading a row throws.
        readableDatabase.query(T_DOWNLOAD, arrayOf("ebook_id", "status"), where, args, null, null, null).use { c ->
            while (c.moveToNext()) list.add(DTEbookDownLoadBean(c.getString(0), c.getInt(1)))
        }
        return list
    }

    private fun queryIdsUrls(where: String, args: Array<String?>): List<DTEbookIdsUrlBean> {
        val list = ArrayList<DTEbookIdsUrlBean>()
        readableDatabase.query(T_IDS_URL, arrayOf("ebook_id", "json_id", "url"), where, args, null, null, null).use { c ->
            while (c.moveToNext()) list.add(DTEbookIdsUrlBean(c.getString(0), c.getString(1), c.getString(2)))
        }
        return list
    }

    companion object {
        private const val DB_NAME = "dt_ebook.db"
        private const val DB_VERSION = 1
        private const val T_DOWNLOAD = "ebook_download"
        private const val T_CONFIG = "ebook_config"
        private const val T_IDS_URL = "ebook_ids_url"

        /**
         * Shared by insert and update, so both write the same two columns.
         */
        private fun values(bean: DTEbookDownLoadBean): ContentValues {
            val values = ContentValues()
            values.put("ebook_id", bean.ebook_id)
            values.put("status", bean.status)
            return values
        }
    }
}
