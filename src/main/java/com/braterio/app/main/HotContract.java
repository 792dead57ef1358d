/*
 * Pairs a presenter that loads one page of items by user, country code, page number and page size
 * with a view that receives item lists, errors, a resolved video URL for an ID, and video info
 * lists.
 */
package com.braterio.app.main;

import com.braterio.app.base.BaseView;
import com.braterio.app.bean.YuVid;

import java.util.ArrayList;

public interface HotContract {
    interface Presenter {
        //加载数据
        void initData(String uid, String country_code, int page, int pagesize);

    }

    interface View<T> extends BaseView {

        void getDataSuccess(ArrayList<T> list);

        void getDataFail(String msg);

        void getVideoUrlSuccess(String videoId,String videoUrl);

        void getVideoInfo(ArrayList<YuVid> list);
    }
}
