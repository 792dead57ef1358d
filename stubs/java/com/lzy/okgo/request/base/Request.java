// Stand-in for OkGo 3's request base (com.lzy.okgo.request.base.Request), written for this app:
// cache key and mode, and execute() running the call with the three cache modes.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Protocol;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "OkGo");
        thread.setDaemon(true);
        return thread;
    });

    protected final String url;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Defaults to the url. */
    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public abstract okhttp3.Request generateRequest();

    /**
     * onStart is posted to the main thread at once; the cache and the network are read on a
     * background thread, where convertResponse runs; the results and onFinish are posted back.
     */
    public void execute(final Callback<T> callback) {
        HttpUtils.runOnUiThread(() -> callback.onStart(this));
        EXECUTOR.execute(() -> run(callback));
    }

    private void run(final Callback<T> callback) {
        final String key = cacheKey != null ? cacheKey : url;
        // Every mode but NO_CACHE reads the cache first here and then, except under
        // IF_NONE_CACHE_REQUEST, also asks the network. OkGo instead reads the cache only after a
        // failed request under REQUEST_FAILED_READ_CACHE, and follows the HTTP cache rules under
        // DEFAULT.
        if (cacheMode != CacheMode.NO_CACHE) {
            String cached = CacheManager.get(key);
            if (cached != null) {
                T body = null;
                boolean converted = false;
                try {
                    body = callback.convertResponse(rebuild(generateRequest(), cached));
                    converted = true;
                } catch (Throwable e) {
                    // A cached body the callback can't read counts as no cache.
                }
                if (converted) {
                    final Response<T> response = Response.success(true, body, null);
                    HttpUtils.runOnUiThread(() -> callback.onCacheSuccess(response));
                    if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                        HttpUtils.runOnUiThread(callback::onFinish);
                        return;
                    }
                }
            }
        }
        okhttp3.Response raw = null;
        Response<T> response;
        boolean ok = false;
        try {
            raw = OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).execute();
            if (!raw.isSuccessful()) {
                throw new IOException("HTTP " + raw.code() + " " + raw.message());
            }
            String text = raw.body().string();
            T body = callback.convertResponse(raw.newBuilder()
                    .body(ResponseBody.create(raw.body().contentType(), text)).build());
            if (cacheMode != CacheMode.NO_CACHE) {
                // This stub stores the raw body text and runs convertResponse on it again on each
                // cache read, where OkGo stores the converted object.
                CacheManager.put(key, text);
            }
            response = Response.success(false, body, raw);
            ok = true;
        } catch (Throwable e) {
            response = Response.error(false, raw, e);
        } finally {
            if (raw != null) {
                raw.close();
            }
        }
        final Response<T> result = response;
        if (ok) {
            HttpUtils.runOnUiThread(() -> callback.onSuccess(result));
        } else {
            HttpUtils.runOnUiThread(() -> callback.onError(result));
        }
        HttpUtils.runOnUiThread(callback::onFinish);
    }

    /** A 200 answer carrying a cached body, for convertResponse. */
    private static okhttp3.Response rebuild(okhttp3.Request request, String body) {
        return new okhttp3.Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(null, body))
                .build();
    }
}
