/*
 * Wraps the sort file's single list so it can be read as an object; its elements are
 * RespBookPageConfig's own SrcClickReadBean, so the list can be set as a page config's srClickRead
 * without conversion.
 */
package com.minobex.ns.model.study;

import java.util.List;

/**
 * A page's sort data (click_read_res/<bookId>ClickReadSort/<page>.json): the page's sentences in
 * reading order, each with its audio name, box ("x,y,w,h;...") and translation.
 */
public class ResSortBookPageConfig {
    private List<RespBookPageConfig.SrcClickReadBean> srClickRead;

    public List<RespBookPageConfig.SrcClickReadBean> getSrClickRead() { return srClickRead; }
    public void setSrClickRead(List<RespBookPageConfig.SrcClickReadBean> srClickRead) { this.srClickRead = srClickRead; }
}
