package com.minobex.ns.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.ui.study.core.base.CommonCallback;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's book data: the book list (groups with their books, as list2.json gives it with
 * "items" renamed "item"), the module rows saved from a book's config, and the download
 * bookkeeping around them.
 */
public class NsData {
    /** The book list in use; empty until init fetched it or took the saved copy. */
    public static String bookJson = "";
    /** The list used when neither the service nor a saved copy has one: no groups. */
    public static String bookDefaultJson = "[]";
    /** bookId_zipTag → the config's update flag of that package. */
    private static final Map<String, Integer> resVerFlags = new ConcurrentHashMap<>();

    /** The book with that id from the book list, or null. */
    public static RespBook getBook(String bookId) {
        if (StringUtils.isBlank(bookJson) || bookId == null) return null;
        JSONArray groups = JSON.parseArray(bookJson);
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray items = group.getJSONArray("item");
            if (items == null) continue;
            for (int j = 0; j < items.size(); j++) {
                RespBook book = items.getJSONObject(j).toJavaObject(RespBook.class);
                if (bookId.equals(book.getBookId())) {
                    if (book.getGroupName() == null) book.setGroupName(group.getString("groupName"));
                    return book;
                }
            }
        }
        return null;
    }

    /** Fetches the book's config, saves its modules as book_info rows, then calls back. */
    public static void saveBookConfig(final Context context, final RespBook book, final CommonCallback callback) {
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        NsApi.getBookConfig(context, book.getBookId(), new TextHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (!isQuit()) {
                    try {
                        initBookInfoTable(book.getBookId(), book, responseString);
                    } catch (Exception e) {
                        TLog.e("NsData", "book config: " + e.getMessage());
                    }
                }
                callback.callbback();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // rows saved before still serve; without any the download reports the book missing
                callback.callbback();
            }
        });
    }

    /**
     * One row per module package of the config; an audio-only book gets one row for its pack.
     * The audio pack's URL goes on every row as fmUrl.
     */
    public static void initBookInfoTable(String bookId, RespBook book, String configJson) {
        RespBookConfig config = JSON.parseObject(configJson, RespBookConfig.class);
        String fmUrl = config.getAudioresobj() == null || config.getAudioresobj().isEmpty()
                ? null : config.getAudioresobj().get(0).getPath();
        List<RespBookConfig.ResObj> modules = config.getMresobjs();
        if ((modules == null || modules.isEmpty()) && config.getAudioresobj() != null) {
            modules = config.getAudioresobj();
        }
        if (modules == null) return;
        for (RespBookConfig.ResObj obj : modules) {
            BookInfo info = new BookInfo();
            info.setBookId(bookId);
            info.setBookName(book != null ? book.getShowName() : config.getBookname());
            info.setModuleName(obj.getName());
            info.setUrl(obj.getPath());
            info.setFmUrl(fmUrl);
            String zipTag = StringUtils.substringAfterLast(obj.getPath(), "/").replace(".zip", "");
            info.setZipTag(zipTag);
            info.setPos(obj.getPos());
            info.setPageStartNo(obj.getPageStartNo());
            DBManager.get().getBookInfoDao().saveModule(info);
            resVerFlags.put(bookId + "_" + zipTag, obj.getUpdate());
        }
    }

    /** The config's update flag for the package, or null when no config named it. */
    public static Integer getBookResVerFlag(String bookId, String fileName) {
        return resVerFlags.get(bookId + "_" + fileName);
    }

    /**
     * After the audio pack of an FM book is unpacked: the FM screen's play list is built from the
     * unpacked pack when the FM screen opens (the FM issue adds its play list store here).
     */
    public static void saveFmData(Context context, String bookId) {
        TLog.i("NsData", "FM pack of " + bookId + " unpacked");
    }

    /** Removes the book's downloaded files and marks all its modules as not downloaded. */
    public static void deleteBookCache(Context context, BookInfo book) {
        DlManager.delFolder(DlManager.getInstance(context).getDownLoadLocPathByBookId(book.getBookId()));
        for (BookInfo info : DBManager.get().getBookInfoDao().queryBookInfoByBookId(book.getBookId())) {
            info.setState(BookModuleStateEnum.NONE.getCode());
            info.setFileSize(0);
            DBManager.get().getBookInfoDao().updateDownloadTaskState(info, BookModuleStateEnum.NONE);
        }
    }

    /** Whether the user has paid for the book. */
    public static boolean hasBookRes(String bookId, RespMyBookList myBooks) {
        return myBooks != null && myBooks.getBooks() != null && myBooks.getBooks().contains(bookId);
    }

    /** "45%" for 45 of 100. */
    public static String percentRate(int soFar, int total) {
        if (total <= 0) return "0%";
        return (int) (soFar * 100L / total) + "%";
    }
}
