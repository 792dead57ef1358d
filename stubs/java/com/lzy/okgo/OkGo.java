// Stand-in for OkGo 3 (com.lzy.okgo), written for this app: the entry point holding the context,
// the shared OkHttpClient and the SQLite store of the response cache and the download records.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.db.DBHelper;
import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the application and opens its database. Called again with a new Application (a new
     * test), it rebinds to that one.
     */
    public OkGo init(Application app) {
        context = app;
        DBHelper.init(app);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
