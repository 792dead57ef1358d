/*
 * Turns an okhttputils response into the type T that a subclass fixes, found by reflection on that
 * subclass's generic superclass. If T is String, the trimmed body text is returned unchanged. For
 * any other T, the body must be a JSON object whose stateCode and errorMsg can be read as strings,
 * and Gson then maps it into T. If the direct superclass is not parameterized, the raw Response is
 * returned, so T must be fixed by a direct subclass.
 */
package com.braterio.app.retrofit;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okhttputils.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class BeanCallBack<T> extends AbsCallback<T> {

    private Handler handler = new Handler();

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        Type genType = getClass().getGenericSuperclass();

        Object t = response;
        if(genType instanceof ParameterizedType){
            ParameterizedType type = (ParameterizedType) genType;
            Type[] typeArguments = type.getActualTypeArguments();

            Type typeArgument = typeArguments[0];
            // string() reads and consumes the body, so it can be read only once; the text is kept
            // for both the JSON check and Gson.
            String json = response.body().string().trim();
            t = json;
            if (typeArgument != String.class) {

                JSONObject jobj=new JSONObject(json);
                String errCode=jobj.getString("stateCode");
                // getString throws if the field is missing
                jobj.getString("errorMsg");
                // A stateCode of "1" is only logged; parsing goes on either way.
                if(errCode!=null && errCode.equals("1")){
                    Log.e("lt", "errCode == 1");
                }

                t = new Gson().fromJson(json.trim(), typeArgument);
            }

        }


        return (T)t;
    }
}
