// Stand-in for okhttputils' request (com.lzy.okhttputils.request), written for this app: what
// OkHttpUtils.get/post return.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private final String url;
    private final boolean post;

    public HttpRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /**
     * Enqueues the call; a 2xx answer goes through parseNetworkResponse (OkHttp's thread) to
     * onSuccess, anything else to onError (both on the main thread).
     */
    public <T> void execute(final AbsCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (post) {
            builder.post(new FormBody.Builder().build());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // Every non-2xx answer goes to onError here. okhttputils fails only a 404 or a
                    // 5xx answer and passes other codes on to parsing.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final T t = callback.parseNetworkResponse(response);
                    main.post(() -> callback.onSuccess(t, call, response));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
