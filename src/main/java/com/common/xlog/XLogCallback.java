package com.common.xlog;

/**
 * Told what was uploaded, or why a call failed.
 */
public interface XLogCallback {

    void error(String msg);

    void data(String data);
}
