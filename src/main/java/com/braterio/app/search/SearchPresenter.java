/*
 * Sends three search-related requests from ApiStores through addSubscription and passes each reply
 * to the attached view: paged video search, hot keywords, and video download info. The view is
 * attached in the constructor, so each activity passes itself when it builds the presenter. Each
 * callback's onFinish calls hideLoading, and every onFailure forwards the message to getDataFail.
 */
package com.braterio.app.search;

import com.braterio.app.base.BaseContract;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.SearchKeywordEntity;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuVid;
import com.braterio.app.retrofit.ApiCallback;

public class SearchPresenter extends BasePresenter<SearchContract.View> implements BaseContract.Presenter {

    public SearchPresenter(SearchContract.View view) {
        attachView(view);
    }

    /**
     * The paged search used by SearchResultActivity; page is captured so the reply can tell the
     * first page from later ones.
     */
    @Override
    public void initData(String uid, final String keywords, final int page, int pageSize) {
        addSubscription(apiStores.getSearchVideo(uid,keywords, page, pageSize), new ApiCallback<BaseEntity<VideoData>>() {
            @Override
            public void onSuccess(BaseEntity<VideoData> model) {
                // Only an empty first page goes to showEmpty. An empty page 3, for example, goes
                // to getDataSuccess, where the short list ends load-more.
                if (page == 1 && model.data.size() == 0) {
                    mvpView.showEmpty();
                } else {
                    mvpView.getDataSuccess(model.data);
                }
            }

            @Override
            public void onFailure(String msg) {
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

    /**
     * The no-argument overload fetches hot keywords for SearchActivity and delivers them through
     * the same getDataSuccess as search results.
     */
    public void initData() {
        addSubscription(apiStores.getHotKeywords(), new ApiCallback<BaseEntity<SearchKeywordEntity>>() {
            @Override
            public void onSuccess(BaseEntity<SearchKeywordEntity> model) {
                mvpView.getDataSuccess(model.data);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

    /**
     * The reply list alone goes to the view; SearchResultActivity pairs it with the VideoData it
     * saved before asking.
     */
    public void getVideoInfo(String vid) {
        addSubscription(apiStores.getVideoInfo(vid), new ApiCallback<BaseEntity<YuVid>>() {
            @Override
            public void onSuccess(BaseEntity<YuVid> model) {
                mvpView.getVideoInfo(model.data);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }
}
