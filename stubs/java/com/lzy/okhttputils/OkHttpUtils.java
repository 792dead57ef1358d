// Stand-in for okhttputils (com.lzy.okhttputils.OkHttpUtils), written for this app: plain GET/POST
// on the app's shared OkHttpClient with the answer parsed off the main thread.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.HttpRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    private OkHttpClient okHttpClient = new OkHttpClient();

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpUtils setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, false);
    }

    /** A POST with an empty form body. */
    public static HttpRequest post(String url) {
        return new HttpRequest(url, true);
    }
}
