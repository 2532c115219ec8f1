/*
 * Each of the four filters is a FilterBean: a display name plus its ContentBean choices. The
 * screens toggle isSelect on those choices on the client.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** constant/static_cascade.json: the lists the textbook centre filters by, and the publishers. */
public class StaticCascadeModel {
    public int _APP_RESULT_OPT_CODE;
    public StaticMetadataBean static_metadata;

    public static class StaticMetadataBean {
        public FilterBean publisher;
        public FilterBean rkxd;
        public FilterBean nj;
        public FilterBean zxxkc;
    }

    public static class FilterBean {
        public String name;
        public List<ContentBean> content;
    }
}
