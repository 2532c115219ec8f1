/*
 * A single hook with no arguments, run once an image save has finished.
 */
package com.topstcn.core.utils;

/** The maker's core library: called once ImageUtils.saveImage has saved the image. */
public interface SaveImageCallback {
    void callback();
}
