/*
 * chapterlist holds database Section entities for all the requested books together, in one flat
 * list.
 */
package com.dorlavio.core.foxitpep.model;

import com.dorlavio.core.foxitpep.db.model.Section;

import java.util.List;

/** textbook/clist.json: the chapters of the books asked for. */
public class SectionModel {
    public int _APP_RESULT_OPT_CODE;
    public List<Section> chapterlist;
}
