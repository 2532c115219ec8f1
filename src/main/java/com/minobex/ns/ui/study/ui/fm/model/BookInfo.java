/*
 * Holds one downloadable module's row and derives its download details from it. getDownloadUrl
 * picks the URL by downLoadType, and the local zip path, unpack folder and task id all come from
 * that one URL. Changing url, fmUrl or downLoadType therefore changes all of them. A row with no
 * URL gives null paths and task id 0.
 */
package com.minobex.ns.ui.study.ui.fm.model;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.minobex.ns.ui.study.core.utils.download.DlManager;

import java.io.Serializable;

/**
 * One downloadable module of a book (a row of the book_info table): its package URL (url, or
 * fmUrl for the audio pack, downLoadType 1), zip tag, position, first page and download state.
 * Where it lands and its FileDownloader task id follow from the URL, as DlManager lays them out.
 */
public class BookInfo implements Serializable {
    private Long id;
    private String bookId;
    private String bookName;
    private String moduleName;
    private String url;
    private String fmUrl;
    private String zipTag;
    private int pos;
    private int pageStartNo;
    /**
     * 1 selects fmUrl; every other value, including the default 0, selects url.
     */
    private int downLoadType;
    private int state;
    private long fileSize;
    /** The row kind on the batch download page (1 heading, 4 module); not stored. */
    private int viewMode;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFmUrl() { return fmUrl; }
    public void setFmUrl(String fmUrl) { this.fmUrl = fmUrl; }
    public String getZipTag() { return zipTag; }
    public void setZipTag(String zipTag) { this.zipTag = zipTag; }
    public int getPos() { return pos; }
    public void setPos(int pos) { this.pos = pos; }
    public int getPageStartNo() { return pageStartNo; }
    public void setPageStartNo(int pageStartNo) { this.pageStartNo = pageStartNo; }
    public int getDownLoadType() { return downLoadType; }
    public void setDownLoadType(int downLoadType) { this.downLoadType = downLoadType; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public int getViewMode() { return viewMode; }
    public void setViewMode(int viewMode) { this.viewMode = viewMode; }

    /** The package this row downloads: the audio pack for type 1, else the module package. */
    public String getDownloadUrl() {
        return downLoadType == 1 ? fmUrl : url;
    }

    /** Where the package's zip is saved, e.g. <root>/<bookId>/<zipTag>.zip. */
    public String getLocalPath() {
        String u = getDownloadUrl();
        // The zip path is built by DlManager from the URL alone. It is null when the chosen URL is
        // null.
        return u == null ? null : DlManager.getInstance().getDownLoadLocFilePath(u);
    }

    /** The folder the package unpacks into, e.g. <root>/<bookId>/<zipTag>. */
    public String getLocalPathWithoutExt() {
        String path = getLocalPath();
        // Cuts at the last dot of the whole path, so .../b1/u1.zip becomes .../b1/u1. The path
        // must contain a dot.
        return path == null ? null : path.substring(0, path.lastIndexOf("."));
    }

    /** The FileDownloader id of this row's download (the same one task.start() returns). */
    public int getTaskId() {
        String u = getDownloadUrl();
        // The id comes from the URL and the save path together, so the same URL saved elsewhere
        // gets another id. 0 marks a row with no URL.
        return u == null ? 0 : FileDownloadUtils.generateId(u, getLocalPath());
    }
}
