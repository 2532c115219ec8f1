/*
 * buildBookData2 and getBook skip a group whose item list is null, and copy groupName into each of
 * its books that lacks one.
 */
package com.minobex.ns.model.study;

import java.io.Serializable;
import java.util.List;

/** A group of the book list (NsData.bookJson): its name and its books ("item"). */
public class RespBookGroup implements Serializable {
    private String groupName;
    private List<RespBook> item;

    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public List<RespBook> getItem() { return item; }
    public void setItem(List<RespBook> item) { this.item = item; }
}
