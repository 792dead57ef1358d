package com.braterio.app.retrofit;

import com.lzy.okgo.OkGo;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on ApiStores.API_SERVER_URL over the app's shared OkHttpClient.
 */
public class AppClient {

    private static Retrofit mRetrofit;
    private static OkHttpClient mClient;

    /**
     * Built on first use, after GlobalApp has set the client, and built again when the client
     * changes (a new Application sets a new one).
     */
    public static synchronized Retrofit retrofit() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (mRetrofit == null || mClient != client) {
            mClient = client;
            // The paths have no leading "/", so the base needs a trailing one
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(ApiStores.API_SERVER_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return mRetrofit;
    }
}
