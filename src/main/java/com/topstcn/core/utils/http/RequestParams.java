package com.topstcn.core.utils.http;

/**
 * Request parameters of the maker's core library: android-async-http's RequestParams does the work.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
