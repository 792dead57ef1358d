/*
 * Drives the video detail screen by building API requests from apiStores and handing each one,
 * with an ApiCallback, to BasePresenter's addSubscription, then forwarding results to the attached
 * view. On success the view receives comments, popular videos, the video URL or format info.
 * Failures from the comment load, comment submit, URL load and video info go to getDataFail, while
 * initHotVideo only logs them. Only the comment load and the video info request call hideLoading
 * in onFinish, and the user upload and both like calls ignore every outcome.
 */
package com.braterio.app.detail;

import android.util.Log;

import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.BaseModel;
import com.braterio.app.bean.CommentData;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuVid;
import com.braterio.app.retrofit.ApiCallback;

public class DetailPresenter extends BasePresenter<DetailContract.View>
  implements DetailContract.Presenter {

  /**
   * Attaches the view in the constructor, before any request is made, so the callbacks below can
   * reach mvpView.
   */
  public DetailPresenter(DetailContract.View view) {
    attachView(view);
  }

  @Override
  public void initData(String uid, String vid, int page, int pageSize) {
    // Passes model.data straight to the view, so the view gets whatever list the reply held, with
    // no state-code check here.
    addSubscription(apiStores.getComments(uid, vid, page, pageSize),
      new ApiCallback<BaseEntity<CommentData>>() {
        @Override
        public void onSuccess(BaseEntity<CommentData> model) {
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
   * 提交用户信息(用户名、头像)
   *
   * @param uid       用户id
   * @param userName  用户名
   * @param headImage 头像
   */
  public void uploadUser(String uid, String userName, String headImage) {
    // The reply is discarded in every callback, so the caller gets no signal of success or
    // failure.
    addSubscription(apiStores.updateUser(uid, userName, headImage),
      new ApiCallback<BaseEntity>() {
        @Override
        public void onSuccess(BaseEntity model) {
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
   * 评论提交
   *
   * @param uid     用户id
   * @param vid     视频id
   * @param comment 评论内容
   */
  public void submitComment(String uid, String vid, String comment) {
    // On success the view is only told that the comment went through and receives no reply data.
    addSubscription(apiStores.submitComment(uid, vid, comment),
      new ApiCallback<BaseEntity>() {
        @Override
        public void onSuccess(BaseEntity model) {
          mvpView.commentSuccess();
        }

        @Override
        public void onFailure(String msg) {
          mvpView.getDataFail(msg);
        }

        @Override
        public void onFinish() {
        }
      });
  }

  public void loadVideoUrl(String vid) {
    addSubscription(apiStores.getVideoUrl(vid), new ApiCallback<BaseModel<VideoData>>() {
      @Override
      public void onSuccess(BaseModel<VideoData> model) {
        // Takes the URL from model.data, so a success reply needs a data object; only the URL is
        // passed on.
        mvpView.getVideoUrlSuccess(model.data.getVideoUrl());
      }

      @Override
      public void onFailure(String msg) {
        mvpView.getDataFail(msg);
      }

      @Override
      public void onFinish() {
      }
    });
  }

  public void initHotVideo(String uid, String vid) {
    // Failures and completion go only to the log under the lt--- tag, so the view is not told when
    // this load fails.
    addSubscription(apiStores.getPopularVideo(uid, vid), new ApiCallback<BaseEntity<VideoData>>() {
      @Override
      public void onSuccess(BaseEntity<VideoData> model) {
        mvpView.getPopularSuccess(model.data);
      }

      @Override
      public void onFailure(String msg) {
        Log.e("lt---", msg);
      }

      @Override
      public void onFinish() {
        Log.e("lt---", "onFinish");
      }
    });
  }

  /**
   * 视频点赞; the result and failure are both ignored.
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

  /**
   * 评论点赞
   *
   * @param uid     用户id
   * @param cid     评论id
   * @param vid     视频id
   */
  public void zanCommentSubmit(String uid, String cid, String vid) {
    // Sends uid, cid and vid in that order; every callback is empty, as in the video like call.
    addSubscription(apiStores.zanComment(uid, cid, vid),
      new ApiCallback<BaseModel<VideoData>>() {
        @Override
        public void onSuccess(BaseModel<VideoData> model) {
        }

        @Override
        public void onFailure(String msg) {
        }

        @Override
        public void onFinish() {
        }
      });
  }

  //获取视频信息
  public void getVideoInfo(String vid) {
    // Delivers the list of format entries from model.data and, like initData, hides loading in
    // onFinish.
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
