/*
 * Routes post requests through one static AsyncHttpClient shared by all callers, with the reply
 * delivered asynchronously to the handler; post passes no Context, so these requests are not
 * grouped under a caller for cancelRequests.
 */
package com.torronor.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 共用一个AsyncHttpClient发起post请求
 * 
 */
public class AsyncHttpClientPost {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
