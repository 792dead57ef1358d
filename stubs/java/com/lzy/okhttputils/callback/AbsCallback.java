// Stand-in for okhttputils' callback (com.lzy.okhttputils.callback.AbsCallback), written for this app.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Runs on the main thread. */
    public abstract void onSuccess(T t, Call call, Response response);

    /** Runs on the main thread; response is null when no HTTP answer came. */
    public void onError(Call call, Response response, Exception e) {
    }
}
