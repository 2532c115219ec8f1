/*
 * A serializable book entry read from the book list; NsData.getBook and buildBookData2 fill
 * groupName from the enclosing group when the entry itself has none.
 */
package com.minobex.ns.model.study;

import java.io.Serializable;

/**
 * A book of the book list (list2.json): id, shown name, cover, its group, and view mode.
 */
public class RespBook implements Serializable {
    private String bookId;
    private String showName;
    private String cover;
    private String groupName;
    private String viewMode;
    /**
     * A boxed Boolean that starts false, so an entry without the flag reads unpaid, though a
     * setter call can still put null here.
     */
    private Boolean paid = false;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getShowName() { return showName; }
    public void setShowName(String showName) { this.showName = showName; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getViewMode() { return viewMode; }
    public void setViewMode(String viewMode) { this.viewMode = viewMode; }
    public Boolean getPaid() { return paid; }
    public void setPaid(Boolean paid) { this.paid = paid; }
}
