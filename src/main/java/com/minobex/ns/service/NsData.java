/*
 * Holds the SDK's shared book state in statics and the logic between the service's JSON and the
 * screens. getBook and buildBookData2 read the book list, saveBookConfig and initBookInfoTable
 * turn a config into book_info rows through DBManager, and dealPageParams, buildPageConfig and the
 * catalog builders shape data for the pager and the catalog pages. Downloads go through DlManager,
 * and the running package download is kept in one static field so it can be paused. DBManager is
 * initialised lazily wherever a needed DAO is found null.
 */
package com.minobex.ns.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.RespBookGroup;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.ui.study.core.base.CommonCallback;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.minobex.ns.AppContext;
import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.model.study.touch.KeyWordsParams;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.model.study.touch.TouchTypeEnum;
import com.minobex.ns.ui.study.core.utils.download.DlSimpleCallback;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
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
        // Re-parses bookJson on every call, so a changed list is seen at once but each lookup
        // costs a full parse; a blank list or a null id gives null.
        if (StringUtils.isBlank(bookJson) || bookId == null) return null;
        JSONArray groups = JSON.parseArray(bookJson);
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray items = group.getJSONArray("item");
            if (items == null) continue;
            for (int j = 0; j < items.size(); j++) {
                // Each entry becomes a new RespBook, so the group name set below is on this copy
                // only, not in bookJson.
                RespBook book = items.getJSONObject(j).toJavaObject(RespBook.class);
                // The first match wins; a duplicate id in a later group is never reached.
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
        // Opens the database lazily when no DAO exists yet, since initBookInfoTable writes through
        // it.
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        NsApi.getBookConfig(context, book.getBookId(), new TextHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // When isQuit reports true the rows are not written, but the callback still runs.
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
        // An unparseable config throws from here to the caller; saveBookConfig catches it.
        RespBookConfig config = JSON.parseObject(configJson, RespBookConfig.class);
        String fmUrl = config.getAudioresobj() == null || config.getAudioresobj().isEmpty()
                ? null : config.getAudioresobj().get(0).getPath();
        List<RespBookConfig.ResObj> modules = config.getMresobjs();
        // Falls back only when there are no module packages; a book with both keeps its modules
        // and gets fmUrl on each row.
        if ((modules == null || modules.isEmpty()) && config.getAudioresobj() != null) {
            modules = config.getAudioresobj();
        }
        // A config with neither list saves no rows and records no flags.
        if (modules == null) return;
        for (RespBookConfig.ResObj obj : modules) {
            BookInfo info = new BookInfo();
            info.setBookId(bookId);
            info.setBookName(book != null ? book.getShowName() : config.getBookname());
            info.setModuleName(obj.getName());
            info.setUrl(obj.getPath());
            info.setFmUrl(fmUrl);
            // ".../b1/u3.zip" gives zipTag "u3"; replace drops every ".zip" in the segment, not
            // only the ending.
            String zipTag = StringUtils.substringAfterLast(obj.getPath(), "/").replace(".zip", "");
            info.setZipTag(zipTag);
            info.setPos(obj.getPos());
            info.setPageStartNo(obj.getPageStartNo());
            DBManager.get().getBookInfoDao().saveModule(info);
            // The flag is kept only in memory, so getBookResVerFlag returns null after a restart
            // until the config is saved again.
            resVerFlags.put(bookId + "_" + zipTag, obj.getUpdate());
        }
    }

    /** The config's update flag for the package, or null when no config named it. */
    public static Integer getBookResVerFlag(String bookId, String fileName) {
        // fileName must be the zipTag without ".zip" to hit the key built in initBookInfoTable:
        // book "b1" and "u3" look up "b1_u3".
        return resVerFlags.get(bookId + "_" + fileName);
    }

    /**
     * After the audio pack of an FM book is unpacked: its play list, one track per audio file of
     * the pack (in file name order) with the .lrc of the same name beside it; title and artist
     * come from the lyrics' [ti:] and [ar:] tags (else the file name and the book), the length from
     * the audio file.
     */
    public static void saveFmData(Context context, String bookId) {
        // Opens the database on first use, as saveBookConfig does.
        if (DBManager.get().getResLrcAudioDao() == null) {
            DBManager.get().init(context);
        }
        List<File> audios = new ArrayList<>();
        findAudio(new File(DlManager.getInstance(context).getDownLoadLocPathByBookId(bookId)), audios);
        // File's natural order compares full paths, so tracks follow folder and then file name:
        // "a/02.mp3" comes before "b/01.mp3".
        Collections.sort(audios);
        RespBook book = getBook(bookId);
        List<ResLrcAudio> list = new ArrayList<>();
        for (File audio : audios) {
            // findAudio only collects names that end in an audio extension, so lastIndexOf('.') is
            // never -1 here.
            String base = audio.getName().substring(0, audio.getName().lastIndexOf('.'));
            File lrc = new File(audio.getParentFile(), base + ".lrc");
            ResLrcAudio item = new ResLrcAudio();
            item.setBookId(bookId);
            // Positions start at 1 and follow the sorted order.
            item.setPos(list.size() + 1);
            item.setAudioPath(audio.getPath());
            item.setTitle(base);
            item.setArtist(book != null ? book.getShowName() : bookId);
            // Without a lyrics file, lrcPath stays unset.
            if (lrc.isFile()) {
                item.setLrcPath(lrc.getPath());
                try {
                    for (String line : new String(java.nio.file.Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).split("\\r?\\n")) {
                        // Takes the text between the 4-character tag and the first ']': "[ti:Unit
                        // 1 ]" gives "Unit 1". A later tag line overrides an earlier one, and a
                        // line with no ']' throws, which ends the lyrics reading for this track.
                        if (line.startsWith("[ti:")) item.setTitle(line.substring(4, line.indexOf(']')).trim());
                        if (line.startsWith("[ar:")) item.setArtist(line.substring(4, line.indexOf(']')).trim());
                    }
                } catch (Exception e) {
                    TLog.e("NsData", "lyrics of " + audio + ": " + e.getMessage());
                }
            }
            // Measured for every track, which prepares one MediaPlayer per file on the calling
            // thread.
            item.setDuration(audioDuration(audio));
            list.add(item);
        }
        // Saves the list in one call, even when it is empty.
        DBManager.get().getResLrcAudioDao().saveAll(bookId, list);
        TLog.i("NsData", "FM pack of " + bookId + ": " + list.size() + " tracks");
    }

    /**
     * Walks the folder tree depth first and matches extensions in lower case, so "A.MP3" counts.
     */
    private static void findAudio(File dir, List<File> out) {
        File[] files = dir.listFiles();
        // A missing or unreadable folder lists as null and adds nothing.
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                findAudio(f, out);
            } else if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".m4a") || name.endsWith(".aac")) {
                out.add(f);
            }
        }
    }

    /**
     * Returns the length in milliseconds that MediaPlayer reports, or 0 when the file cannot be
     * opened or prepared; the player is released in every case.
     */
    private static long audioDuration(File audio) {
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        try {
            player.setDataSource(audio.getPath());
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /** The FM book's play list saved by saveFmData (empty before its pack is unpacked). */
    public static List<ResLrcAudio> getPlaySourceList(Context context, String bookId) {
        // Opens the database on first use, so this can run before any save.
        if (DBManager.get().getResLrcAudioDao() == null) {
            DBManager.get().init(context);
        }
        return DBManager.get().getResLrcAudioDao().queryByBookId(bookId);
    }

    /** Removes the book's downloaded files and marks all its modules as not downloaded. */
    public static void deleteBookCache(Context context, BookInfo book) {
        // The files go first; then every row of the book is reset to NONE with size 0, whichever
        // module it belongs to.
        DlManager.delFolder(DlManager.getInstance(context).getDownLoadLocPathByBookId(book.getBookId()));
        for (BookInfo info : DBManager.get().getBookInfoDao().queryBookInfoByBookId(book.getBookId())) {
            info.setState(BookModuleStateEnum.NONE.getCode());
            info.setFileSize(0);
            DBManager.get().getBookInfoDao().updateDownloadTaskState(info, BookModuleStateEnum.NONE);
        }
    }

    /**
     * The books of the group with that name (every group's when the name is empty), each knowing
     * its group.
     */
    public static List<RespBook> buildBookData2(String groupName, List<RespBookGroup> groups) {
        // Never null: no groups gives an empty list.
        List<RespBook> list = new ArrayList<>();
        if (groups == null) return list;
        for (RespBookGroup group : groups) {
            // A blank groupName selects every group; otherwise the match is exact and
            // case-sensitive.
            if (group.getItem() == null || (StringUtils.isNotBlank(groupName) && !groupName.equals(group.getGroupName()))) continue;
            for (RespBook book : group.getItem()) {
                // Sets the group on the book objects of the passed list itself, so the caller's
                // groups see the change.
                if (book.getGroupName() == null) book.setGroupName(group.getGroupName());
                list.add(book);
            }
        }
        return list;
    }

    /** Whether the user has paid for the book. */
    public static boolean hasBookRes(String bookId, RespMyBookList myBooks) {
        // A null answer or a null list counts as not paid.
        return myBooks != null && myBooks.getBooks() != null && myBooks.getBooks().contains(bookId);
    }

    /** "45%" for 45 of 100. */
    public static String percentRate(int soFar, int total) {
        // A zero or negative total gives "0%" instead of dividing by zero.
        if (total <= 0) return "0%";
        // Multiplies as a long before dividing, so large counts do not overflow; the result is
        // truncated, so 2 of 3 gives "66%".
        return (int) (soFar * 100L / total) + "%";
    }

    // ---- the point-reading book ----

    /** The running download of a point-reading module package. */
    private static BaseDownloadTask touchResTask;

    /** The session has ended: the sign-in is forgotten until the SDK signs in again. */
    public static void clearToken() {
        // Without an app instance there is nothing to clear.
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().cleanInitInfo();
        }
    }

    /** The config's module packages (an empty list when it has none). */
    public static List<RespBookConfig.ResObj> getMresobjs(RespBookConfig config) {
        // Returns the config's own list when it has one, not a copy.
        return config == null || config.getMresobjs() == null ? new ArrayList<>() : config.getMresobjs();
    }

    /** The package's URL. */
    public static String getPageDownLoadUrl(RespBookConfig config, RespBookConfig.ResObj resObj) {
        return resObj.getPath();
    }

    /** The book id a package URL names (.../<bookId>/<zipTag>.zip), as DlManager reads it. */
    private static String bookIdOf(String url) {
        // Takes the second-to-last segment, so ".../books/b1/u3.zip" gives "b1"; a URL with fewer
        // than two segments throws.
        String[] parts = StringUtils.split(url, "/");
        return parts[parts.length - 2];
    }

    /**
     * The pager's pages: one PageParams per page of the config, each with the module package that
     * holds it (the last one starting at or before it) and its image on the CDN. A page number that
     * is not a number (a cover) belongs to the first package.
     */
    public static List<PageParams> dealPageParams(RespBookConfig config, TouchTypeEnum touchType) {
        List<PageParams> list = new ArrayList<>();
        List<RespBookConfig.ResObj> modules = getMresobjs(config);
        // No pages or no packages gives an empty pager.
        if (config == null || config.getPages() == null || modules.isEmpty()) return list;
        // Every page takes the book id from the first package's URL.
        String bookId = bookIdOf(modules.get(0).getPath());
        for (String pageNo : config.getPages()) {
            int number;
            try {
                number = Integer.parseInt(pageNo);
            } catch (NumberFormatException e) {
                // A cover gets the first package's start as its number, which keeps it in the
                // first package or in a later one with the same start.
                number = modules.get(0).getPageStartNo();
            }
            // Starting from the first package also keeps a page below every start in that package.
            RespBookConfig.ResObj module = modules.get(0);
            for (RespBookConfig.ResObj m : modules) {
                // With packages listed in rising start order, this keeps the largest start not
                // above the page, and the later package on a tie: starts 1, 20 and 40 with page 25
                // give the second package.
                if (m.getPageStartNo() <= number && m.getPageStartNo() >= module.getPageStartNo()) module = m;
            }
            PageParams params = new PageParams();
            params.setBookId(bookId);
            params.setPageNo(pageNo);
            params.setPageStartNo(number);
            params.setZipTag(StringUtils.substringAfterLast(module.getPath(), "/").replace(".zip", ""));
            params.setModuleName(module.getName());
            // The image URL uses the page string, so a cover's name appears in it as is.
            params.setBgUrl(NsApi.getPageImage(bookId, pageNo));
            list.add(params);
        }
        return list;
    }

    /**
     * The page with the anchors of the tab: point reading takes clickRead (pointAll for the "jh"
     * books), translate takes translate, keywords words, grammar grammar. Without a config the page
     * keeps what it had.
     */
    public static PageParams buildPageConfig(PageParams pageParams, RespBookPageConfig pageConfig, TouchTypeEnum touchType, boolean isJuniorHigh) {
        // Returns the same object, changed in place; a null page or a null config returns it
        // untouched.
        if (pageParams == null || pageConfig == null) return pageParams;
        switch (touchType) {
            case TRANSLATE:
                pageParams.setTextBean(pageConfig.getTranslate());
                break;
            case KEYWORDS:
                pageParams.setTextBean(pageConfig.getWords());
                break;
            case LANGUAGE:
                pageParams.setTextBean(pageConfig.getGrammar());
                break;
            default:
                // Any id that contains "jh" anywhere takes pointAll; with no book id, the point
                // tab uses clickRead.
                pageParams.setTextBean(pageParams.getBookId() != null && pageParams.getBookId().contains("jh")
                        ? pageConfig.getPointAll() : pageConfig.getClickRead());
                break;
        }
        return pageParams;
    }

    /** The catalog's units in page order, the ones without a title left out. */
    public static List<RespBookCatalog> buildBookCatalog(List<RespBookCatalog> catalog, String groupName) {
        List<RespBookCatalog> list = new ArrayList<>();
        if (catalog == null) return list;
        for (RespBookCatalog c : catalog) {
            // A null or blank title drops the entry.
            if (StringUtils.isNotBlank(c.getTitle())) list.add(c);
        }
        // Sorts the new list ascending by pNumber; Collections.sort is stable, so entries on the
        // same page keep their catalog order.
        Collections.sort(list, (a, b) -> Integer.compare(a.getPNumber(), b.getPNumber()));
        return list;
    }

    /** An animation book's catalog: the unit headings and the lessons that have a video. */
    public static List<RespBookCatalog> buildBookCatalogForAni(String bookId, List<RespBookCatalog> catalog) {
        List<RespBookCatalog> list = new ArrayList<>();
        if (catalog == null) return list;
        for (RespBookCatalog c : catalog) {
            // Keeps every non-lesson entry plus the lessons with a non-blank video; this can leave
            // headings with no lesson after them, which removeEmptyData drops.
            if (c.getViewMode() != 6 || StringUtils.isNotBlank(c.getVideo())) list.add(c);
        }
        return list;
    }

    /** A scene (dialogue) catalog: the unit headings and the lessons with subtitles (ct2 or srt). */
    public static List<RespBookCatalog> buildBookCatalogForScene(String bookId, List<RespBookCatalog> catalog) {
        // Uses the same rule as the test and oral catalogs.
        return buildBookCatalogForTestAndOral(bookId, catalog);
    }

    /** A test or oral catalog: the unit headings and the lessons with sentences (ct2 or srt). */
    public static List<RespBookCatalog> buildBookCatalogForTestAndOral(String bookId, List<RespBookCatalog> catalog) {
        List<RespBookCatalog> list = new ArrayList<>();
        if (catalog == null) return list;
        for (RespBookCatalog c : catalog) {
            // A lesson needs either subtitle field to be non-blank, and headings always pass.
            if (c.getViewMode() != 6 || StringUtils.isNotBlank(c.getCt2()) || StringUtils.isNotBlank(c.getSrt())) list.add(c);
        }
        return list;
    }

    /** Drops the unit headings that no lesson follows. */
    public static void removeEmptyData(List<RespBookCatalog> catalog) {
        // Walks backwards so a removal leaves the entries still to visit in place, and each
        // heading is judged against what follows it after later removals: [H1, H2, L] keeps H2 and
        // drops H1, and [H1, L, H2] drops H2.
        for (int i = catalog.size() - 1; i >= 0; i--) {
            boolean heading = catalog.get(i).getViewMode() != 6;
            boolean lessonNext = i + 1 < catalog.size() && catalog.get(i + 1).getViewMode() == 6;
            if (heading && !lessonNext) catalog.remove(i);
        }
    }

    /** The catalog's units in order (a heading starts each), each the list of its lessons. */
    public static List<List<RespBookCatalog>> buildCatalogByUnit(List<RespBookCatalog> catalog) {
        List<List<RespBookCatalog>> units = new ArrayList<>();
        for (RespBookCatalog c : catalog) {
            // Each heading opens a new, empty unit; the heading itself is not put in it.
            if (c.getViewMode() != 6) {
                units.add(new ArrayList<>());
            } else if (!units.isEmpty()) {
                units.get(units.size() - 1).add(c);
            }
        }
        return units;
    }

    /**
     * A book x coordinate in the base coordinates of a page shown imageViewHeight high (the book
     * page is pageHeight high; pageWidth is one page's width).
     */
    public static float convertWidth(int imageViewHeight, int pageWidth, int pageHeight, float x) {
        // Uses the shown height over the page height for x as well, so both axes share one factor:
        // a page 1200 high shown 600 high maps x 300 to 150. A non-positive pageHeight returns x
        // unchanged.
        return pageHeight <= 0 ? x : x * imageViewHeight / pageHeight;
    }

    /** A book y coordinate in the same base coordinates. */
    public static float convertHeight(int imageViewHeight, int pageWidth, int pageHeight, float y) {
        return pageHeight <= 0 ? y : y * imageViewHeight / pageHeight;
    }

    /** A title or description as one line: line breaks and tabs removed, trimmed. */
    public static String cleanKeywordTitleText(String text) {
        if (text == null) return null;
        // Removes breaks outright rather than turning them into spaces, so a title split across
        // the lines "red" and "apple" becomes "redapple".
        return text.replaceAll("[\\r\\n\\t]+", "").trim();
    }

    /** A keyword field for Html.fromHtml: trimmed, its line breaks as <br>. */
    public static String cleanKeywordText(String text) {
        if (text == null) return null;
        // Trims before converting, so leading and trailing breaks give no <br>; both \n and \r\n
        // become one <br>.
        return text.trim().replaceAll("\\r?\\n", "<br>");
    }

    /** A keyword (<word><title/><entry/><definition/><imagePath/><exampleList/></word>) as a map. */
    public static Map<String, String> parseToMapFormXml(String xml) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Later fields overwrite earlier ones of the same name, and the HashMap keeps no order.
        for (KeyWordsParams p : parseToMapFormOldXml(xml)) {
            map.put(p.getKey(), p.getValue());
        }
        return map;
    }

    /** The fields of a keyword document in their order: element name and text. */
    public static List<KeyWordsParams> parseToMapFormOldXml(String xml) throws Exception {
        List<KeyWordsParams> list = new ArrayList<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parses the string's UTF-8 bytes; malformed XML throws to the caller, and a null string
        // throws before parsing starts.
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Only the root's direct children are read; getTextContent flattens nested elements, so an
        // exampleList's items come out as one run of text.
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Text and whitespace nodes between the elements are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add(new KeyWordsParams(n.getNodeName(), n.getTextContent()));
            }
        }
        return list;
    }

    /**
     * Downloads and unpacks the module package of the row (the first module the book opens on);
     * an unpacked package that needs no update calls success at once.
     */
    public static void downLoadTouchResObjZip(Context context, BookInfo bookInfo, DlSimpleCallback callback) {
        // When DlManager returns no task, checkFileDownLoad decides between reporting success with
        // 0 and an error that names the URL.
        BaseDownloadTask task = DlManager.getInstance(context).download(context, bookInfo, callback);
        if (task == null) {
            if (DlManager.getInstance(context).checkFileDownLoad(bookInfo.getUrl())) {
                callback.success(0);
            } else {
                callback.error(new Exception("download not started: " + bookInfo.getUrl()));
            }
            return;
        }
        // Only the latest task is kept, so starting a second download leaves the first one running
        // but out of reach of stopDownLoadTouchResObjZip.
        touchResTask = task;
        task.start();
    }

    /**
     * Pauses the tracked task and forgets it; calling again, or with no task running, does
     * nothing.
     */
    public static void stopDownLoadTouchResObjZip() {
        if (touchResTask != null) {
            touchResTask.pause();
            touchResTask = null;
        }
    }

    /**
     * Downloads the book's sort data (click_read_res/<bookId>ClickReadSort.zip) and unpacks it
     * into the book's click_read_res folder.
     */
    public static void downLoadTouchSortResObjZip(Context context, String bookId, DlSimpleCallback callback) {
        // Passes the literal through NsApi.url so that a redirect of its host applies: book "b1"
        // fetches "b1ClickReadSort.zip" under SORT_RES_URL, a compile-time constant, so it is
        // already set here even though it is declared below.
        String url = NsApi.url(SORT_RES_URL + bookId + "ClickReadSort.zip");
        BaseDownloadTask task = DlManager.getInstance(context).downloadforSort(url, bookId, callback);
        // When no task comes back, nothing is started and the callback is not called from here.
        if (task != null) {
            task.start();
        }
    }

    /** Where the sort data packages lie. */
    public static final String SORT_RES_URL = "https://cdn.books.example/nse/sdk/books/click_read_res/";
}
