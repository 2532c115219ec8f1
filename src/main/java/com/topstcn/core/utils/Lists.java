/*
 * Gives a new empty ArrayList whose element type is inferred where it is called.
 */
package com.topstcn.core.utils;

import java.util.ArrayList;

public class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
