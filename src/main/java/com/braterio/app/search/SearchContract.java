/*
 * Links the search presenter to its screens: View<T> receives result lists, failure text and video
 * info on top of BaseView's loading and empty callbacks.
 */
package com.braterio.app.search;

import com.braterio.app.base.BaseView;
import com.braterio.app.bean.YuVid;

import java.util.ArrayList;

public interface SearchContract {
    interface Presenter {
        void initDataHotKeywords();
    }


    /**
     * T is SearchKeywordEntity for the search screen and is left raw by the result screen, which
     * receives VideoData lists.
     */
    interface View<T> extends BaseView {
        void getDataSuccess(ArrayList<T> list);
        void getDataFail(String msg);
        void getVideoInfo(ArrayList<YuVid> list);
    }
}
