/*
 * Shows a scrolling list of hot videos with pull-to-refresh and load-more, fed by a HotPresenter
 * that reports results back through the HotContract.View callbacks. initView wires the adapter and
 * listeners, and initData then picks the first page from paging bounds stored per type. The
 * presenter answers through setData, loadDataFail, getVideoUrlSuccess and getVideoInfo. Adapter
 * button callbacks leave state for those answers: mVideoData and playPosition for inline playback,
 * mDownVideoData and startAnimLocation for downloads, and clickPosition for rows returning from
 * DetailedActivity. All delayed UI work goes through one Handler, which onDestroyView clears.
 */
package com.braterio.app.main.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.paradoxie.shopanimlibrary.AniManager;
import com.braterio.app.R;
import com.braterio.app.base.BaseFragment;
import com.braterio.app.bean.EventBean;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.detail.DetailedActivity;
import com.braterio.app.main.HotContract;
import com.braterio.app.main.HotPresenter;
import com.braterio.app.main.webfragment.FragmentDialog2;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotFragment extends BaseFragment<HotPresenter> implements HotContract.View {
    /**
     * The item whose playback URL was last requested. getVideoUrlSuccess applies a URL only to
     * this item, and the scroll listener clears it once the list moves away.
     */
    VideoData mVideoData;
    VideoData mDownVideoData;
    private boolean beFirst = true;
    private VideoAdapter mAdapter;
    /**
     * Adapter index of the row opened in DetailedActivity; onActivityResult writes the returned
     * item back at this index.
     */
    private int clickPosition = 0;
    /**
     * Row index of mVideoData, compared with the visible position to decide when to drop playback.
     */
    private int playPosition = 0;
    private boolean beShare = false;
    Unbinder unbinder;

    /**
     * Screen coordinates of the tapped download button, used as the start point of the download
     * flight animation.
     */
    private int[] startAnimLocation = new int[2];
    /**
     * Created as a field, so it posts to the thread that built the fragment; it carries the banner
     * and download-animation delays.
     */
    Handler handler = new Handler();


    @Override
    protected HotPresenter createPresenter() {
        return new HotPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's posted and delayed updates need this view and its activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Sets the spinner on before any data exists; it stays on until getDataSuccess, a non-empty
     * setData or a failure callback turns it off.
     */
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.layout_hot_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);

        mRecyclerView.setLayoutManager(manager);
        initAdapter();
        initRefreshLayout();
        mSwipeRefreshLayout.setRefreshing(true);
        return view;
    }

    private void initAdapter() {
        mAdapter = new VideoAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.addButtonClickListener(new VideoAdapter.ButtonClickListener() {
            @Override
            public void zan(VideoAdapter.VideoHolder holder, VideoData videoData) {
                if (!UserManager.beLogin) {
                    mActivity.toLogin();
                } else {
                    Animation mAnimation;
                    if (videoData.getZanState() == 0) {
                        holder.ivZan.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.like_fill_light));
                        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.zan);
                        videoData.setZanCount((Integer.parseInt(videoData.getZanCount()) + 1) + "");
                        holder.tvZanCount.setTextColor(mActivity.getResources().getColor(R.color.color_ffc107));
                        holder.ivZan.startAnimation(mAnimation);
                        videoData.setZanState(1);
                    } else {
                        holder.ivZan.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.like_light));
                        videoData.setZanCount((Integer.parseInt(videoData.getZanCount()) - 1) + "");
                        holder.tvZanCount.setTextColor(mActivity.getResources().getColor(R.color.color_75));
                        videoData.setZanState(0);
                    }
                    holder.tvZanCount.setText(U.formatCount(videoData.getZanCount()));
                    // The uid field is overwritten on every like; the same zanSubmit call serves
                    // both like and unlike.
                    uid = UserManager.getInstance().userData.getUid();
                    mvpPresenter.zanSubmit(uid, videoData.getVid());
                }
            }

            @Override
            public void itemClick(int position, VideoData videoData) {
                clickPosition = position;
                Intent intent = new Intent(mActivity, DetailedActivity.class);
                intent.putExtra("videoData", videoData);
                // onActivityResult matches on the result code 222, not on this request code.
                startActivityForResult(intent, 222);
            }

            @Override
            public void download(int[] location, VideoData videoData) {
                // Kept apart from playback's mVideoData; showDownDialog reads it when the info
                // list arrives.
                mDownVideoData = videoData;
                startAnimLocation = location;
                showLoading();
                mvpPresenter.getVideoInfo(videoData.getVid());
            }

            @Override
            public void share(VideoData videoData) {
                beShare = true;
                shareVideo(videoData);
            }

            @Override
            public void comment(int position, VideoData videoData) {
                clickPosition = position;
                Intent intent = new Intent(mActivity, DetailedActivity.class);
                intent.putExtra("videoData", videoData);
                intent.putExtra("tag", "comment");
                startActivityForResult(intent, 222);
            }

            @Override
            public void loadVideoUrl(int position, VideoData videoData) {
                beShare = false;
                playPosition = position;
                mVideoData = videoData;
                // Marks this row as the pending playback target before the request, so a late
                // reply for an earlier row is ignored.
                mvpPresenter.loadVideoUrl(videoData.getVid());
            }

        });
    }


    /**
     * Cancel clears the URL, so the row stops loading without playing. OK sets a process-wide
     * flag, so later URLs on mobile data play without asking again.
     */
    private void showIsPlayDialog(String url) {
        new AlertDialog.Builder(mActivity).setMessage(U.getResString(R.string.network_no_wifi)).setNegativeButton(U.getResString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mVideoData.isLoading = false;
                mVideoData.setVideoUrl(null);
                mAdapter.notifyDataSetChanged();
            }
        }).setPositiveButton(U.getResString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserManager.isMobileDataNoDialog = true;
                mVideoData.isLoading = false;
                mVideoData.setVideoUrl(url);
                mAdapter.notifyDataSetChanged();
            }
        }).create().show();
    }

    private void shareVideo(VideoData videoData) {
        String shareUrl = "http://m.share-host.example/share/" + videoData.getVid() + ".html";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The shared text is the title, two spaces, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, videoData.getTitle() + "  " + shareUrl);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // If the current upper bound equals the stored upper index for this type, refresh
                // from vidMin with flag 1; otherwise refresh from vidMax with flag 2.
                String vidIndexMax = U.getPreferences("vidIndexMax" + type, null);
                if (TextUtils.equals(vidMax, vidIndexMax)) {
                    initData(CacheMode.FIRST_CACHE_THEN_REQUEST, vidMin, 1);
                } else {
                    initData(CacheMode.FIRST_CACHE_THEN_REQUEST, vidMax, 2);
                }

            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Mirrors the refresh rule with the lower bound: if vidMin equals the stored lower
                // index, load from vidMax with flag 2, otherwise from vidMin with flag 1.
                // Load-more skips the cache.
                String vidIndexMin = U.getPreferences("vidIndexMin" + type, null);
                if (TextUtils.equals(vidMin, vidIndexMin)) {
                    initData(CacheMode.NO_CACHE, vidMax, 2);
                } else {
                    initData(CacheMode.NO_CACHE, vidMin, 1);
                }
            }
        }, mRecyclerView);
        mAdapter.setPositionChangeListener(new VideoAdapter.PositionChangeListener() {
            @Override
            public void onChange(int position) {
                // Releases the playing item only when the list has moved more than two rows from
                // it. For example, with playPosition 5, position 8 (distance 3) releases it and
                // position 7 (distance 2) keeps it.
                if (mVideoData != null && Math.abs(playPosition - position) > 2) {
                    mVideoData.isLoading = false;
                    mVideoData.setVideoUrl(null);
                    playPosition = 0;
                    mVideoData = null;
                    System.out.println(" etVisibility(View.GONE)etVisibility(View.GONE)  ");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // initData may run before createPresenter has supplied one, so it builds the presenter
        // itself here.
        if (mvpPresenter == null) {
            mvpPresenter = new HotPresenter(this);
        }
        // Fall back to the stored start index of this type when no page bounds were saved yet
        String tagMin = U.getPreferences("tagMin" + type, null);
        String tagMax = U.getPreferences("tagMax" + type, null);
        // Each missing bound falls back to the "type" preference for this type, then to "200". So
        // with nothing stored, both bounds are "200".
        if (tagMin == null) {
            tagMin = U.getPreferences("type" + type, "200");
        }
        if (tagMax == null) {
            tagMax = U.getPreferences("type" + type, "200");
        }
        this.vidMin = tagMin;
        this.vidMax = tagMax;

        String vidIndexMax = U.getPreferences("vidIndexMax" + type, null);
        // Same direction rule as pull-to-refresh, but applied to the freshly loaded bounds.
        if (TextUtils.equals(tagMax, vidIndexMax)) {
            initData(CacheMode.FIRST_CACHE_THEN_REQUEST, tagMin, 1);
        } else {
            initData(CacheMode.FIRST_CACHE_THEN_REQUEST, tagMax, 2);
        }
    }

    @Override
    public void getDataSuccess(ArrayList list) {
        // Also re-enables load-more, which the adapter may have switched off after an earlier end
        // or failure.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
    }

    @Override
    public void setRefreshing(final Boolean isRefresh) {
        // Posted so the change runs on the UI thread through the view's queue, whichever thread
        // the presenter calls from.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(isRefresh);
            }
        });
    }

    @Override
    public void setData(final CacheMode cacheMode, final List<VideoData> data) {
        // A null list counts as size 0, so the code below never needs a null check.
        final int size = data == null ? 0 : data.size();
        // Refresh-mode results replace the list. Other modes append to it, and an empty page
        // leaves it unchanged.
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The "N Videos Updated" banner is shown only when isInitCache is set, which
                    // the hide animation sets once it ends.
                    if (isInitCache) {
                        tvRefreshSize.setVisibility(View.VISIBLE);
                        tvRefreshSize.setText(size + " Videos Updated");
                        tvRefreshSize.clearAnimation();
                        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_size);
                        tvRefreshSize.startAnimation(mAnimation);
                    }
                    // An empty refresh keeps the current rows and the spinner, leaving them to a
                    // later callback.
                    if (size != 0) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.setNewData(data);
                    }
                }
            });
            // Hides the banner 2000 ms after it appears, and only then marks the cache as seen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_size_gone);
                    tvRefreshSize.startAnimation(mAnimation);
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvRefreshSize.setVisibility(View.GONE);
                            isInitCache = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 2000);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // Runs in every mode, so the adapter's load-more footer never stays stuck in the loading
        // state.
        mAdapter.loadMoreComplete();

    }

    @Override
    public void setCacheData(List<VideoData> data) {
        mAdapter.setNewData(data);
    }

    @Override
    public void loadDataFail(CacheMode cacheMode) {
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tvRefreshSize.setVisibility(View.VISIBLE);
                    tvRefreshSize.setText(U.getResString(R.string.refresh_fail));
                    Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_size);
                    tvRefreshSize.startAnimation(mAnimation);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_size_gone);
                    tvRefreshSize.startAnimation(mAnimation);
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvRefreshSize.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 2000);
        }
        mAdapter.loadMoreFail();
        // The failure message replaces the empty list only when no rows are loaded; existing rows
        // stay visible.
        if (mAdapter.getData().isEmpty()) {
            View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
            TextView tvNoData = notDataView.findViewById(R.id.tv_empty);
            tvNoData.setText(U.getResString(R.string.load_failed));
            mAdapter.setEmptyView(notDataView);
        }

    }

    @Override
    public void getDataFail(String msg) {

    }

    @Override
    public void getVideoUrlSuccess(String vid, String url) {
        if (mVideoData != null) {
            // Drops URLs for any video other than the current target; the user may have tapped
            // another row, or scrolled away so that mVideoData is null.
            if (TextUtils.equals(mVideoData.getVid(), vid)) {
                // Mobile data goes through the no-Wi-Fi prompt unless the user has already
                // accepted it once.
                if (U.getNetWorkConnectionType() == ConnectivityManager.TYPE_MOBILE) {
                    if (UserManager.isMobileDataNoDialog) {
                        mVideoData.isLoading = false;
                        mVideoData.setVideoUrl(url);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showIsPlayDialog(url);
                    }
                } else {
                    mVideoData.isLoading = false;
                    mVideoData.setVideoUrl(url);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void getVideoInfo(ArrayList list) {
        showDownDialog(list);
    }

    /**
     * Depends on download having set mDownVideoData first. Any dialog already tagged "basicDialog"
     * is removed in the same transaction that shows the new one, so only one stays open.
     */
    private void showDownDialog(ArrayList<YuVid> yuVids) {
        dismissProgressDialog();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("basicDialog");
        YuBean yuBean = new YuBean();
        yuBean.setTitle(mDownVideoData.getTitle());
        yuBean.setIcon(mDownVideoData.getVideoImage());
        yuBean.setId(mDownVideoData.getVid());
        yuBean.setTime(mDownVideoData.getTime());
        for (YuVid yuVid : yuVids) {
            // Each entry's url takes the non-empty audioUrl in preference to videoUrl.
            if (!TextUtils.isEmpty(yuVid.audioUrl)) {
                yuVid.url = yuVid.audioUrl;
            } else {
                yuVid.url = yuVid.videoUrl;
            }
        }
        yuBean.setVidList(yuVids);
        FragmentDialog2 fragmentDialog2 = new FragmentDialog2(DialogFragment.STYLE_NO_TITLE, yuBean);
        if (prev != null) {
            ft.remove(prev);
        }
        fragmentDialog2.show(ft, "basicDialog");
        fragmentDialog2.setDownloadListener(new FragmentDialog2.DownloadListener() {
            @Override
            public void startDownload() {
                // Waits 200 ms after the dialog signals a download before starting the flight
                // animation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadAnim();
                    }
                }, 200);

            }
        });
    }


    private void startDownloadAnim() {

        int[] endLocation = new int[2];
        // The end point sits 40 dp left of the stored "width" preference (default 360) and 60 dp
        // from the top.
        endLocation[0] = U.getPreferences("width", 360) - U.dip2px(40);
        endLocation[1] = U.dip2px(60);
        AniManager aniManager = new AniManager();
        ImageView buyImg = new ImageView(getActivity());
        buyImg.setImageResource(R.mipmap.down_hot);
        aniManager.setAnim(getActivity(), buyImg, startAnimLocation, endLocation);
        aniManager.setOnAnimListener(new AniManager.AnimListener() {
            @Override
            public void setAnimBegin(AniManager aniManager) {

            }

            @Override
            public void setAnimEnd(AniManager aniManager) {
                // When the icon lands, an EventBean with code -999 goes out on the default
                // EventBus for other listeners to react to.
                EventBus.getDefault().post(new EventBean(-999));
            }
        });
    }

    @Override
    public void showLoading() {
        showProgressDialog(U.getResString(R.string.get_video_info));
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes data carries a "videoData" extra whenever the result code is 222. The returned
        // item replaces the row at clickPosition, so that field must still hold the opened row.
        if (resultCode == 222) {
            VideoData videoData = (VideoData) data.getSerializableExtra("videoData");
            List<VideoData> list = mAdapter.getData();
            list.set(clickPosition, videoData);
            mAdapter.notifyItemChanged(clickPosition);
        }
    }


}
