/*
 * Declares the Retrofit endpoints of the video server. Each is a GET whose arguments become @Query
 * parameters on a path relative to API_SERVER_URL, and whose reply is an RxJava Observable of a
 * BaseEntity or BaseModel wrapper. Nothing is sent until the Observable is subscribed, which
 * SearchPresenter does through addSubscription. Calls that change server state, such as updating
 * the user, liking or commenting, are also GETs, so their values travel in the URL query.
 */
package com.braterio.app.retrofit;

import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.BaseModel;
import com.braterio.app.bean.CommentData;
import com.braterio.app.bean.SearchKeywordEntity;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuVid;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 所有的API请求接口
 */

public interface ApiStores {
    String API_SERVER_URL = "http://www.videoserver.example";

    //首页
    @GET("api.php/Index/getHomeData/?")
    Observable<BaseEntity<VideoData>> initHomeData(@Query("uid") String uid, @Query("type") String type, @Query("page") int page, @Query("pageSize") int pageSize);

    //推荐
    @GET("api.php/Index/getVideoRecommend/?")
    Observable<BaseEntity<VideoData>> getPopularVideo(@Query("uid") String uid, @Query("vid") String vid);

    //视频搜索
    @GET("api.php/Index/getSearch/?")
    Observable<BaseEntity<VideoData>> getSearchVideo(@Query("uid") String uid, @Query("keywords") String keywords, @Query("page") int page, @Query("pageSize") int pageSize);

    //更新用户信息
    @GET("api.php/Index/updateUserInfo?")
    Observable<BaseEntity> updateUser(@Query("uid") String uid, @Query("userName") String userName, @Query("headImage") String headImage);

    //热门搜索关键字
    @GET("api.php/Index/getHotSearch/")
    Observable<BaseEntity<SearchKeywordEntity>> getHotKeywords();

    //获取视频下载地址
    @GET("api.php/Index/getVideoClarity/?")
    Observable<BaseEntity<YuVid>> getVideoInfo(@Query("vid") String vid);

    //点赞
    @GET("api.php/Index/insterVideoGoodNum/?")
    Observable<BaseModel> zan(@Query("uid") String uid, @Query("vid") String vid);

    //点赞评论
    @GET("api.php/Index/insterVideoCommentGoodNum/?")
    Observable<BaseModel> zanComment(@Query("uid") String uid, @Query("cid") String cid, @Query("vid") String vid);

    //获取评论列表
    @GET("api.php/Index/getVideoComment/?")
    Observable<BaseEntity<CommentData>> getComments(@Query("uid") String uid, @Query("vid") String vid, @Query("page") int page, @Query("pageSize") int pageSize);

    //提交评论内容
    @GET("api.php/Index/insterVideoComment/?")
    Observable<BaseEntity> submitComment(@Query("uid") String uid, @Query("vid") String vid, @Query("comment") String comment);

    /**
     * Fetches a single video's details by vid, wrapped in BaseModel instead of the BaseEntity used
     * by the list calls.
     */
    @GET("api.php/Index/getVideoInfo/?")
    Observable<BaseModel<VideoData>> getVideoUrl(@Query("vid") String vid);
}
