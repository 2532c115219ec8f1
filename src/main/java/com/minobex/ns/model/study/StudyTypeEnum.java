/*
 * Ties each study kind to a code string, an index into the my-books lists and a page title;
 * changing an index makes that kind read another kind's entry in those lists.
 */
package com.minobex.ns.model.study;

/**
 * The kinds of study a book offers. The index is the position of the kind in the my-books
 * answer's "default" (free module level) and "visiable" lists.
 */
public enum StudyTypeEnum {
    POINT("point", 0, "点读"), FM("fm", 1, "听力"), ANI("ani", 2, "看动画"), SCENE("scene", 3, "情景对话"),
    TEST("test", 4, "语音评测"), ORAL("oral", 5, "口语练习");

    private final String code;
    private final int index;
    /** The page title of the kind's catalog. */
    private final String name;

    StudyTypeEnum(String code, int index, String name) {
        this.code = code;
        this.index = index;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }
}
