/*
 * Stand-in for the closed data-reporter library (not served by any registry): a small working
 * replacement with only the members the project calls.
 */
package com.iget.datareporter;

/**
 * Sends one batch. The receiver answers with DataReporter.uploadSucess(key) or uploadFailed(key).
 */
public interface IReport {
    void upload(long key, byte[][] data);
}
