/*
 * Gives a new empty LinkedHashMap, which keeps its keys in insertion order.
 */
package com.topstcn.core.utils;

import java.util.LinkedHashMap;

/** Map factories, as Lists has for lists. */
public class Maps {
    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }
}
