/*
 * Stand-in for the closed speech-scoring engine (com.stkouyu SkEgnManager), which cannot be had:
 * only what the lesson player calls. There is no engine to hold, so recycle has nothing to free.
 */
package com.stkouyu;

import android.content.Context;

public class SkEgnManager {
    private static SkEgnManager instance;

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) instance = new SkEgnManager();
        return instance;
    }

    /** Frees the engine. */
    public void recycle() {
    }
}
