/*
 * Implements every DlManager.DlCallback method with an empty body, so callers can extend it and
 * override only the events they need.
 */
package com.minobex.ns.ui.study.core.utils.download;

public class DlSimpleCallback implements DlManager.DlCallback {


    @Override
    public void before() {

    }

    @Override
    public void success(long totalBytes) {

    }

    @Override
    public void error(Throwable ex) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void downloading(int progress) {

    }

    @Override
    public void downloaded() {

    }

    @Override
    public void progress(String akString, int atomicInteger, int fileCount, int speed, int state) {

    }
};
