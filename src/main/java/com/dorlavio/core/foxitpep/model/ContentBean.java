/*
 * id and value come from the service. toString prints all three fields, including the local
 * isSelect flag, which makes list states easy to inspect.
 */
package com.dorlavio.core.foxitpep.model;

/** One choice of a static cascade list (a publisher, a school stage, a grade, a subject). */
public class ContentBean {
    public String id;
    public String value;
    /** Chosen in a filter list; not sent by the service. */
    public boolean isSelect;

    @Override
    public String toString() {
        return "ContentBean{id='" + id + "', value='" + value + "', isSelect=" + isSelect + "}";
    }
}
