package com.minobex.ns.model.study;

/**
 * The kinds of study a book offers. The index is the position of the kind in the my-books
 * answer's "default" (free module level) and "visiable" lists.
 */
public enum StudyTypeEnum {
    POINT("point", 0), FM("fm", 1), ANI("ani", 2), SCENE("scene", 3), TEST("test", 4), ORAL("oral", 5);

    private final String code;
    private final int index;

    StudyTypeEnum(String code, int index) {
        this.code = code;
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }
}
