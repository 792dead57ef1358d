/*
 * Sends two API requests through addSubscription, user update and video URL lookup, with callbacks
 * that only log. Neither request hands its result to the attached view, so callers get no success
 * signal.
 */
package com.braterio.app.main;

import android.util.Log;

import com.braterio.app.base.BaseContract;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.VideoData;
import com.braterio.app.retrofit.ApiCallback;

public class HomePresenter extends BasePresenter<BaseContract.View> {


    public HomePresenter(BaseContract.View view) {
        attachView(view);
    }
    public void uploadUser(String uid, String user_name, String header_image) {
        // The success body is empty; a failure message and each finish are logged under the tag
        // "lt--".
        addSubscription(apiStores.updateUser(uid, user_name,header_image), new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity backData) {
            }

            @Override
            public void onFailure(String msg) {
                Log.e("lt--",msg);
            }

            @Override
            public void onFinish() {
                Log.e("lt--","onFinish");
            }
        });
    }

    public void getVideoUrl(String vid) {
        // The fetched VideoData is dropped; only a failure or the finish is logged.
        addSubscription(apiStores.getVideoUrl(vid), new ApiCallback<BaseEntity<VideoData>>() {
            @Override
            public void onSuccess(BaseEntity<VideoData> model) {
            }
            @Override
            public void onFailure(String msg) {
                Log.e("lt--",msg);
            }

            @Override
            public void onFinish() {
                Log.e("lt--","onFinish");
            }
        });
    }

}
