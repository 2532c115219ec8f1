package com.common.xlog;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks: null, an empty string, map or collection count as empty.
 */
public class Judge {

    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
