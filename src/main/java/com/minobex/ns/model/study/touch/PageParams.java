/*
 * Built once per page by NsData.dealPageParams and later given its anchor list by buildPageConfig,
 * where each call replaces textBean rather than merging into it.
 */
package com.minobex.ns.model.study.touch;

import com.minobex.ns.model.study.RespBookPageConfig;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a point-reading book as the pager shows it: the book, the page's number and its
 * number in the book (pageStartNo, 0 for covers), the module package that holds it (zipTag,
 * moduleName), the page image on the CDN (bgUrl, for pages not downloaded) and the anchors of the
 * current tab (textBean, filled from the page config by NsData.buildPageConfig).
 */
public class PageParams implements Serializable {
    private String bookId;
    /**
     * The config's page string as is, which also names the CDN image; dealPageParams leaves a
     * non-numeric page's name here and sets pageStartNo to the first package's start.
     */
    private String pageNo;
    private int pageStartNo;
    /**
     * Taken from the package URL's last segment minus ".zip", the same rule initBookInfoTable
     * uses, so it matches the row's zipTag.
     */
    private String zipTag;
    private String moduleName;
    private String bgUrl;
    private List<RespBookPageConfig.TextBean> textBean;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getPageNo() { return pageNo; }
    public void setPageNo(String pageNo) { this.pageNo = pageNo; }
    public int getPageStartNo() { return pageStartNo; }
    public void setPageStartNo(int pageStartNo) { this.pageStartNo = pageStartNo; }
    public String getZipTag() { return zipTag; }
    public void setZipTag(String zipTag) { this.zipTag = zipTag; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getBgUrl() { return bgUrl; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
    public List<RespBookPageConfig.TextBean> getTextBean() { return textBean; }
    public void setTextBean(List<RespBookPageConfig.TextBean> textBean) { this.textBean = textBean; }
}
