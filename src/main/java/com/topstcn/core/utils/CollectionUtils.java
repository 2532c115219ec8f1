/*
 * Null-tolerant checks: null counts as empty, so isNotEmpty(null) is false.
 */
package com.topstcn.core.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
