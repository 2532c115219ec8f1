/* Stand-in for the leo618 zip library (com.leo618.zip, not served): a small working replacement with only the members the SDK calls. */
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
