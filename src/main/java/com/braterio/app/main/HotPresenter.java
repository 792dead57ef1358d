/*
 * Sends the hot-feed API calls through addSubscription and forwards their results to the attached
 * HotContract.View held in mvpView. initData and getVideoInfo both pass data on success and the
 * message on failure, and both hide loading on finish. loadVideoUrl reports only success, pairing
 * the URL with the ID it asked for. uploadUser and zanSubmit send their request but ignore every
 * outcome.
 */
package com.braterio.app.main;

import com.braterio.app.base.BaseContract;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.BaseModel;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuVid;
import com.braterio.app.retrofit.ApiCallback;

public class HotPresenter extends BasePresenter<HotContract.View> implements BaseContract.Presenter {

    public HotPresenter(HotContract.View view) {
        attachView(view);

    }

    @Override
    public void initData(String uid, String country_code, int page, int pagesize) {

        addSubscription(apiStores.initHomeData(uid, country_code, page, pagesize), new ApiCallback<BaseEntity<VideoData>>() {
            @Override
            public void onSuccess(BaseEntity<VideoData> model) {

                // The response's data is passed to the view unchanged.
                mvpView.getDataSuccess(model.data);

            }

            @Override
            public void onFailure(String msg) {

                mvpView.getDataFail(msg);

            }

            @Override
            public void onFinish() {
                // Hides the loading indicator when the request finishes.
                mvpView.hideLoading();
            }
        });
    }

    public void uploadUser(String uid, String user_name, String header_image) {
        addSubscription(apiStores.updateUser(uid, user_name,header_image), new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity backData) {
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * vid is final so the success callback can report which ID the URL belongs to; the view can
     * then match answers from several requests in flight.
     */
    public void loadVideoUrl(final String vid) {
        addSubscription(apiStores.getVideoUrl(vid), new ApiCallback<BaseModel<VideoData>>() {
            @Override
            public void onSuccess(BaseModel<VideoData> model) {
                mvpView.getVideoUrlSuccess(vid,model.data.getVideoUrl());
            }

            // A failed lookup sends nothing to the view.
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Sends the user and video IDs to apiStores.zan; all three callbacks are empty, so the outcome
     * is not reported.
     */
    public void zanSubmit(String uid, String vid) {
        addSubscription(apiStores.zan(uid, vid), new ApiCallback<BaseModel<VideoData>>() {
            @Override
            public void onSuccess(BaseModel<VideoData> backData) {
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void getVideoInfo(String vid) {
        addSubscription(apiStores.getVideoInfo(vid), new ApiCallback<BaseEntity<YuVid>>() {
            @Override
            public void onSuccess(BaseEntity<YuVid> model) {
                mvpView.getVideoInfo(model.data);

            }

            @Override
            public void onFailure(String msg) {
                // Errors go through the same getDataFail as list loading, so the view cannot tell
                // which request failed.
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

}
