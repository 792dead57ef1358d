/*
 * Pairs the detail screen's presenter and view: the presenter starts a paged load by user, video,
 * page and size, and the view receives lists, URLs, format info, comment confirmation or failure
 * text.
 */
package com.braterio.app.detail;

import com.braterio.app.base.BaseView;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuVid;

import java.util.ArrayList;

public interface DetailContract {
  interface Presenter {

    void initData(String uid, String vid, int page, int pageSize);

  }

  interface View<T> extends BaseView {

    void getDataSuccess(ArrayList<T> data);

    void getDataFail(String msg);

    void commentSuccess();

    void getPopularSuccess(ArrayList<VideoData> list);

    void getVideoUrlSuccess(String videoUrl);

    void getVideoInfo(ArrayList<YuVid> yuVid);
  }
}
