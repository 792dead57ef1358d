// Stand-in for OkGo 3's result wrapper (com.lzy.okgo.model.Response), written for this app.
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;
    private final boolean fromCache;

    private Response(T body, okhttp3.Response rawResponse, Throwable exception, boolean fromCache) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
        this.fromCache = fromCache;
    }

    public static <T> Response<T> success(boolean fromCache, T body, okhttp3.Response rawResponse) {
        return new Response<>(body, rawResponse, null, fromCache);
    }

    public static <T> Response<T> error(boolean fromCache, okhttp3.Response rawResponse, Throwable exception) {
        return new Response<>(null, rawResponse, exception, fromCache);
    }

    public T body() {
        return body;
    }

    /** The HTTP status message; without an HTTP answer, the exception's text. */
    public String message() {
        return rawResponse != null ? rawResponse.message() : String.valueOf(exception);
    }
}
