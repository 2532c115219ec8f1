/*
 * Stand-in for a helper of the closed PDF SDK (its own package com.zaltero.sdk.l0, next to the
 * project's d.java): text checks.
 */
package com.zaltero.sdk.l0;

public final class k {
    private k() {
    }

    /** True for null or empty text. */
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
