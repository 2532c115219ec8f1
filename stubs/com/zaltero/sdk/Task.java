/*
 * Stand-in for the closed PDF SDK: a unit of work that PDFViewCtrl.addTask runs, then finishes.
 */
package com.zaltero.sdk;

public abstract class Task {
    protected abstract void execute();

    protected abstract void finish();
}
