/*
 * Builds one OkHttpClient with a 15-second connect timeout and 30-second read and write timeouts,
 * gives it to both OkGo and OkHttpUtils, and then initialises the download manager. When the
 * api.server system property is set, an interceptor rewrites each request's scheme, host and port
 * to that server. The static instance is assigned at the start of onCreate, so getInstance returns
 * null before the application object has been created.
 */
package com.braterio.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okhttputils.OkHttpUtils;
import com.braterio.app.down.FBDownLoadManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: sets up the one shared OkHttpClient (OkGo, okhttputils and Retrofit all use it)
 * and the download manager before any screen starts.
 */
public class GlobalApp extends Application {

    /**
     * Assigned only in onCreate and never cleared afterwards.
     */
    private static GlobalApp instance;

    public static GlobalApp getInstance() {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // -Dapi.server=http://127.0.0.1:8765 sends every request there; path and query are kept
        String server = System.getProperty("api.server");
        if (!TextUtils.isEmpty(server)) {
            // HttpUrl.get throws IllegalArgumentException for a value that is not a valid http or
            // https URL, so a bad property stops onCreate here.
            final HttpUrl target = HttpUrl.get(server);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        OkHttpClient client = builder.build();
        // OkGo is initialised with the application before its client is set; afterwards both
        // libraries share this client's connection pool and timeouts.
        OkGo.getInstance().init(this).setOkHttpClient(client);
        OkHttpUtils.getInstance().setOkHttpClient(client);
        // 恢复下载任务
        FBDownLoadManager.init();
    }
}
