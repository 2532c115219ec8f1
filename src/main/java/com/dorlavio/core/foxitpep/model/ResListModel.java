/*
 * Both replies share this shape. resList holds database Resource entities and stays null when
 * absent.
 */
package com.dorlavio.core.foxitpep.model;

import com.dorlavio.core.foxitpep.db.model.Resource;

import java.util.List;

/** resuser/list.json and remove.json: a user's resources on a book. */
public class ResListModel {
    public int _APP_RESULT_OPT_CODE;
    public List<Resource> resList;
}
