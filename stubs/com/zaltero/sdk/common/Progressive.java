/*
 * Stand-in for the closed PDF SDK: a step-wise job (parsing, rendering). The stand-in does its work
 * in one step, so the first resume() ends it.
 */
package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;

public class Progressive {
    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    public interface Step {
        boolean run() throws PDFException;
    }

    private final Step step;
    private int state = e_ToBeContinued;

    public Progressive(Step step) {
        this.step = step;
    }

    public int resume() throws PDFException {
        if (state == e_ToBeContinued) {
            state = step.run() ? e_Finished : e_Error;
        }
        return state;
    }
}
