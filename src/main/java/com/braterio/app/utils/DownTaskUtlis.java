package com.braterio.app.utils;

import com.lzy.okgo.OkGo;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Download helpers that block: call them off the main thread.
 */
public class DownTaskUtlis {

    private DownTaskUtlis() {
    }

    /**
     * The size in bytes of the file at url, read from the Content-Length header of a GET whose body
     * is never read. Null when the size can't be had.
     */
    public static String getJsonByInternet(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute();
            String length = response.isSuccessful() ? response.header("Content-Length") : null;
            response.close();
            return length;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
