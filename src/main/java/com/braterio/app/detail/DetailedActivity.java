/*
 * Shows one video with its comments: it plays the video, fills a header with the video's title,
 * like, comment and popular-video data, and pages comments into a RecyclerView. onCreate reads the
 * "tag" and "videoData" extras and builds the player, adapter and header. initAllData then asks
 * the presenter for a page of comments, the playable address and the popular list, and the
 * presenter answers through the View callbacks such as getDataSuccess, getVideoUrlSuccess,
 * getPopularSuccess and getDataFail. videoData, page and uid are state shared by all these
 * callbacks. Likes and new comments change videoData locally and store it as this screen's result
 * with code 222.
 */
package com.braterio.app.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.bean.CommentData;
import com.braterio.app.bean.VideoData;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.List;

public class DetailedActivity extends BaseActivity<DetailPresenter> implements DetailContract.View {

    @BindView(R.id.et_input_comment)
    EditText etInputComment;
    @BindView(R.id.exo_play_context_id)
    VideoPlayerView videoPlayerView;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    private VideoData videoData;
    private HeaderView headerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private CommentAdapter mAdapter;
    @BindView(R.id.fl_progress)
    FrameLayout flProgress;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    private ExoUserPlayer exoPlayerManager;

    /**
     * Transition name given to the player view in initVideo, so a shared-element transition
     * started with the same name lands on the player.
     */
    public static final String VIEW_NAME_HEADER_IMAGE = "123";
    private String vid;
    /**
     * Value of the "tag" extra; when it equals "comment", every successful comment page load also
     * scrolls down to the first comment.
     */
    private String mTag;
    @BindView(R.id.iv_submit)
    ImageView ivSubmit;
    /**
     * First entry of the most recent non-empty popular list; an empty list leaves the previous
     * value in place.
     */
    private VideoData tempVideoDataPopular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        mTag = getIntent().getStringExtra("tag");
        // Every later step reads videoData, so this extra has to be present for the screen to
        // start.
        videoData = (VideoData) getIntent().getSerializableExtra("videoData");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh starts disabled, so the refresh listener set in initRefreshLayout only
        // runs if the layout is enabled later.
        mSwipeRefreshLayout.setEnabled(false);
        // Order matters: initAdapter creates mAdapter and headerView, which initRefreshLayout and
        // setVideoData dereference, so both must run after it.
        initVideo();
        initAdapter();
        initRefreshLayout();
        initAllData();
        setVideoData();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailedActivity.this.finish();
            }
        });


    }

    /**
     * Falls back to the signed-in user's id when uid is empty, then sends three independent
     * requests for this video: comments at the current page, the play address and the popular
     * list.
     */
    private void initAllData() {
        if(TextUtils.isEmpty(uid)){
            uid= UserManager.getInstance().userData.getUid();
        }
        mvpPresenter.initData(uid, videoData.getVid(), page, pageSize);
        mvpPresenter.loadVideoUrl(videoData.getVid());
        mvpPresenter.initHotVideo(uid,videoData.getVid());
    }

    /**
     * Draws the header from videoData: a zan state of 1 shows the filled like icon in the
     * highlight colour, any other value the plain icon. The hot-download badge is shown only when
     * its flag is 1. onPlayEnd calls this again after swapping in another video.
     */
    private void setVideoData() {
        Glide.with(this).load(videoData.getVideoImage()).fitCenter()
                .placeholder(R.mipmap.default_img)
                .into(videoPlayerView.getPreviewImage());
        if (videoData.getZanState() == 1) {
            headerView.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.like_fill_light));
            headerView.tvZanCount.setTextColor(getResources().getColor(R.color.color_ffc107));
        } else {
            headerView.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.like_light));
            headerView.tvZanCount.setTextColor(getResources().getColor(R.color.color_75));
        }
        headerView.tvZanCount.setText(U.formatCount(videoData.getZanCount()));
        headerView.tvContent.setText(videoData.getTitle());
        headerView.tvCommentCount.setText(U.formatCount(videoData.getCommentCount()));
        if(videoData.getIsHotDownload()==1){
            headerView.ivDownHot.setVisibility(View.VISIBLE);
        }else{
            headerView.ivDownHot.setVisibility(View.GONE);
        }
    }


    @Override
    protected DetailPresenter createPresenter() {
        return new DetailPresenter(this);
    }


    /**
     * Among the listener callbacks only onPlayEnd does any work; the others are left empty.
     */
    private void initVideo() {
        exoPlayerManager = new ExoUserPlayer(this, videoPlayerView,new DataSource(this));
        ViewCompat.setTransitionName(videoPlayerView, VIEW_NAME_HEADER_IMAGE);
        exoPlayerManager.setVideoInfoListener(new VideoInfoListener() {
            @Override
            public void onPlayStart() {
            }

            @Override
            public void onLoadingChanged() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
            }

            @Override
            public void onPlayEnd() {
                Log.e("lt--", "onPlayEndonPlayEndonPlayEndonPlayEndonPlayEndonPlayEnd");
                // With the switch on, the first popular video replaces the current one and the
                // whole screen reloads; without a popular list yet nothing follows. The progress
                // overlay stays until getVideoUrlSuccess or getDataFail hides it.
                if (headerView.switchBtn.isChecked() && tempVideoDataPopular != null) {
                    flProgress.setVisibility(View.VISIBLE);
                    videoData = tempVideoDataPopular;
                    setVideoData();
                    // page goes back to 1 before initAllData, so setData's page-1 branch replaces
                    // the old video's comments instead of appending to them.
                    page = 1;
                    initAllData();
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void isPlaying(boolean playWhenReady) {

            }


        });
        // The replay layout's button plays the video again.
        videoPlayerView.getReplayLayout().findViewById(R.id.replay_btn_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exoPlayerManager.startPlayer();
            }
        });
    }


    /**
     * Not signed in leads to login, and empty text shows a prompt. Otherwise the comment is sent
     * and the box is cleared right away, without waiting for commentSuccess.
     */
    @OnClick( R.id.iv_submit)
    public void onViewClicked() {
        if(TextUtils.isEmpty(uid)){
            uid= UserManager.getInstance().userData.getUid();
        }
        if (!UserManager.getInstance().beLogin) {
            toLogin();
        } else if (TextUtils.isEmpty(etInputComment.getText().toString())) {
            U.showToast(U.getResString(R.string.write_comment));
        } else {
            Log.e("lt---", "vid===" + videoData.getVid());
            mvpPresenter.submitComment(uid, videoData.getVid(), etInputComment.getText().toString());
            hideKeyboard();
            etInputComment.setText("");
        }

    }

    /**
     * Pull-to-refresh reloads page 1 and turns load-more off until getDataSuccess turns it back
     * on. Load-more raises page before requesting it, and getDataFail lowers it again when the
     * adapter is still loading.
     */
    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
                mAdapter.setEnableLoadMore(false);
                page = 1;
                mvpPresenter.initData(uid, videoData.getVid(), page, pageSize);
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                mvpPresenter.initData(uid, videoData.getVid(), page, pageSize);
            }
        }, mRecyclerView);

    }

    /**
     * Example with pageSize 10: page 1 with 4 items replaces the list and ends load-more. Page 3
     * with 10 items is appended and allows another load. A later page with null or 0 items appends
     * nothing and ends load-more.
     */
    private void setData(List data) {
        int size = data == null ? 0 : data.size();
        if (page == 1) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < pageSize) {
            mAdapter.loadMoreEnd(false);
        } else {
            mAdapter.loadMoreComplete();

        }
    }

    /**
     * The player follows the activity lifecycle: resume, pause, destroy and configuration changes
     * are passed straight on to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("lt--", "onResume");
        exoPlayerManager.onResume();
    }

    @Override
    public void onPause() {
        Log.d("lt---", "onPause");
        super.onPause();
        exoPlayerManager.onPause();
    }



    @Override
    protected void onDestroy() {
        exoPlayerManager.onDestroy();
        super.onDestroy();
    }

    // 全屏切换会调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        exoPlayerManager.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back goes to the player first. The screen closes, with its return transition, only when the
     * player's onBackPressed returns true.
     */
    @Override
    public void onBackPressed() {
        if (exoPlayerManager.onBackPressed()) {
            ActivityCompat.finishAfterTransition(this);
            exoPlayerManager.onDestroy();
        }
    }

    /**
     * headerView is added as adapter position 0, so comments start at position 1, which is where
     * the scroll-to-comments calls go. A preload number of 3 asks for the next page three items
     * before the end of the list.
     */
    private void initAdapter() {
        mAdapter = new CommentAdapter(this);
        headerView = new HeaderView(this);
        mAdapter.addHeaderView(headerView);
        mAdapter.setPreLoadNumber(3);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.addButtonClickListener(new CommentAdapter.ButtonClickListener() {
            @Override
            public void zan(CommentAdapter.CommentHolder holder, CommentData item) {
                if (!UserManager.getInstance().beLogin) {
                    toLogin();
                } else {
                    if (item.getZanState() == 0) {
                        holder.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.comment_like_fill_light));
                        Animation mAnimation = AnimationUtils.loadAnimation(DetailedActivity.this, R.anim.zan_comment);
                        // Integer.parseInt needs the count to be a plain decimal string; any other
                        // text throws NumberFormatException.
                        item.setZanCount(Integer.parseInt(item.getZanCount()) + 1 + "");
                        holder.tvZanCount.setTextColor(getResources().getColor(R.color.color_ffc107));
                        holder.ivZan.startAnimation(mAnimation); //开始动画
                        item.setZanState(1);
                    } else {
                        holder.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.comment_like_light));
                        item.setZanCount(Integer.parseInt(item.getZanCount()) - 1 + "");
                        holder.tvZanCount.setTextColor(getResources().getColor(R.color.color_75));
                        item.setZanState(0);
                    }
                    holder.tvZanCount.setText(U.formatCount(item.getZanCount()));
                    uid = UserManager.getInstance().userData.getUid();
                    mvpPresenter.zanCommentSubmit(uid, item.getCid(), videoData.getVid());
                }
            }
        });
        headerView.llCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 is the first comment, just below the header.
                mRecyclerView.smoothScrollToPosition(1);
            }
        });
        headerView.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(videoData);

            }
        });
        headerView.llDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays until getVideoInfo opens the download dialog or
                // getDataFail dismisses it.
                showLoading();
                mvpPresenter.getVideoInfo(videoData.getVid());
            }
        });
        headerView.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().beLogin) {
                    toLogin();
                } else {
                    // Same toggle as for comments, applied to videoData. updateItem then records
                    // the changed video as the result.
                    if (videoData.getZanState() == 0) {
                        headerView.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.like_fill_light));
                        Animation mAnimation = AnimationUtils.loadAnimation(DetailedActivity.this, R.anim.zan);
                        videoData.setZanCount(Integer.parseInt(videoData.getZanCount()) + 1 + "");
                        headerView.tvZanCount.setTextColor(getResources().getColor(R.color.color_ffc107));
                        headerView.ivZan.startAnimation(mAnimation); //开始动画
                        videoData.setZanState(1);
                    } else {
                        headerView.ivZan.setImageDrawable(getResources().getDrawable(R.mipmap.like_light));
                        videoData.setZanCount(Integer.parseInt(videoData.getZanCount()) - 1 + "");
                        headerView.tvZanCount.setTextColor(getResources().getColor(R.color.color_75));
                        videoData.setZanState(0);
                    }
                    headerView.tvZanCount.setText(U.formatCount(videoData.getZanCount()));
                    uid = UserManager.getInstance().userData.getUid();
                    mvpPresenter.zanSubmit(uid, videoData.getVid());
                    updateItem();
                }
            }
        });

    }

    /**
     * Only sets the result (code 222 with the current videoData), which the caller receives when
     * this screen finishes. Each call overwrites the previous one, so the last state is the one
     * returned.
     */
    private void updateItem() {
        Intent intent = new Intent(this, DetailedActivity.class);
        intent.putExtra("videoData", videoData);
        setResult(222, intent);
    }

    /**
     * Sends the title, two spaces and a share page address built from the vid as plain text
     * through the system chooser.
     */
    private void shareVideo(VideoData videoData) {
        String shareUrl = "http://m.videoshare.example/share/" + videoData.getVid() + ".html";
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, videoData.getTitle() + "  " + shareUrl);
        share_intent.setType("text/plain");
        startActivity(Intent.createChooser(share_intent, "Share"));
    }


    /**
     * Stops the refresh spinner and re-enables the load-more that pull-to-refresh turned off, then
     * hands the page to setData. With tag "comment", every success also posts a scroll to the
     * first comment 500 ms later on this thread's Handler.
     */
    @Override
    public void getDataSuccess(ArrayList list) {
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
        setData(list);
        if (TextUtils.equals(mTag, "comment")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(1);
                }
            }, 500);

        }
    }

    /**
     * A failed comment page, comment, video address or video info: the overlay and progress dialog
     * go, a failed next page goes back to the last page shown, and the user is told.
     */
    @Override
    public void getDataFail(String msg) {
        flProgress.setVisibility(View.GONE);
        dismissProgressDialog();
        if (mAdapter.isLoading()) {
            page--;
            mAdapter.loadMoreFail();
        }
        U.showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog(U.getResString(R.string.get_video_info));
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Hides the overlay, stores the address in videoData and gives it to the player. On a mobile
     * connection playback starts only if mobile data was accepted earlier; otherwise
     * showIsPlayDialog asks first. Any other connection type starts playback at once.
     */
    @Override
    public void getVideoUrlSuccess(String videoUrl) {
        flProgress.setVisibility(View.GONE);
        videoData.setVideoUrl(videoUrl);
        exoPlayerManager.setPlayUri(videoUrl);
        if(U.getNetWorkConnectionType()==ConnectivityManager.TYPE_MOBILE){
            if(UserManager.isMobileDataNoDialog){
                exoPlayerManager.startPlayer();
            }else{
                showIsPlayDialog();
            }
        }else{
            exoPlayerManager.startPlayer();
        }

    }


    @Override
    public void commentSuccess() {
        // The count string is incremented locally, e.g. "7" to "8", and then page 1 is reloaded
        // so the new one appears and later pages follow on.
        videoData.setCommentCount(Integer.parseInt(videoData.getCommentCount()) + 1 + "");
        headerView.tvCommentCount.setText("" + videoData.getCommentCount());
        page = 1;
        mvpPresenter.initData(uid, videoData.getVid(), page, pageSize);
        // The raised comment count becomes part of the result returned to the caller.
        updateItem();
        mRecyclerView.smoothScrollToPosition(1);


    }

    @Override
    public void showEmpty() {

    }


    @Override
    public void showNetError() {

    }

    @Override
    public void getVideoInfo(ArrayList list) {
        showDownDialog(list, videoData);
    }

    /**
     * An empty list changes nothing. Otherwise the first video is kept for onPlayEnd, and the
     * header list is refilled and resized, with a scroll to the top both before and after.
     */
    @Override
    public void getPopularSuccess(ArrayList arrayList) {
        if (arrayList.size() > 0) {
            tempVideoDataPopular = (VideoData) arrayList.get(0);
            mRecyclerView.scrollToPosition(0);
            headerView.setData(this, arrayList);
            mRecyclerView.scrollToPosition(0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN results carry a sign-in response. The user is saved locally before the
        // profile is uploaded.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                UserManager.getInstance().saveUser(firebaseUser);
                uid = firebaseUser.getUid();
                // Accounts without a profile photo have no photo URL
                String photoUrl = firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString();
                mvpPresenter.uploadUser(firebaseUser.getUid(), firebaseUser.getDisplayName(), photoUrl);
            }

        }
    }

    /**
     * Cancel leaves the player stopped and the question comes back for the next address. OK sets
     * the shared static flag, so later mobile-data playback starts without asking, and then starts
     * this video.
     */
    private void showIsPlayDialog(){
        new AlertDialog.Builder(this)
                .setMessage(U.getResString(R.string.network_no_wifi))
                .setNegativeButton(U.getResString(R.string.cancle),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(U.getResString(R.string.ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.isMobileDataNoDialog=true;
                        exoPlayerManager.startPlayer();
                    }
                })
                .create()
                .show();
    }
}
