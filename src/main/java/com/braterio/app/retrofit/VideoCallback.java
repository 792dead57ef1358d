/*
 * Does the same job as BeanCallBack for OkGo's convertResponse: it finds T from the direct
 * subclass's type argument and returns the body text when T is String. For any other T, it
 * requires stateCode and errorMsg in the JSON and then maps the whole body with Gson. The raw
 * Response is returned when the superclass carries no type argument.
 */
package com.braterio.app.retrofit;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class VideoCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type genType = getClass().getGenericSuperclass();

        Object t = response;
        if(genType instanceof ParameterizedType){
            ParameterizedType type = (ParameterizedType) genType;
            Type[] typeArguments = type.getActualTypeArguments();

            Type typeArgument = typeArguments[0];
            // Unlike BeanCallBack, the body is not trimmed before parsing or returning, and it can
            // be consumed only once.
            String json = response.body().string();
            t = json;
            if (typeArgument != String.class) {
                JSONObject jobj = new JSONObject(json);
                String errCode = jobj.getString("stateCode");
                // getString throws if the field is missing
                jobj.getString("errorMsg");
                // stateCode "1" only produces a log line; conversion still proceeds.
                if (errCode != null && errCode.equals("1")) {
                    Log.e("lt", "errCode == 1");
                }

                t = new Gson().fromJson(json, typeArgument);
            }

        }


        return (T)t;
    }
}
