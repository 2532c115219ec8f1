package com.topstcn.core.utils.http;

/**
 * Text response handler of the maker's core library: android-async-http's TextHttpResponseHandler
 * does the work (UTF-8 bodies, callbacks on the creating thread's looper).
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
