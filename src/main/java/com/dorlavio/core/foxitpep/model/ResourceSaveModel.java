/*
 * Each ListResultBean wraps a single id string, so reading the ids means unwrapping every entry.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** resuser/save.json: the ids the server gave the saved resources. */
public class ResourceSaveModel {
    public int _APP_RESULT_OPT_CODE;
    public List<ListResultBean> listResult;

    public static class ListResultBean {
        public String id;
    }
}
