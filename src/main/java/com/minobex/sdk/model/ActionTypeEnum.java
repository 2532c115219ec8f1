/*
 * Each constant carries a string, returned by getName, that is the constant's own name in lower
 * case, for example POINT gives "point".
 */
package com.minobex.sdk.model;

/**
 * What a host asks to open: the point-reading book, the FM audio book, or one of the catalog kinds.
 */
public enum ActionTypeEnum {
    POINT("point"), FM("fm"), ANI("ani"), SCENE("scene"), TEST("test"), ORAL("oral");

    private final String name;

    ActionTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
