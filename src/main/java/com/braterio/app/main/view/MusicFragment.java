/*
 * Shows video entries in a two-column grid and pages them through a HotPresenter. initView builds
 * the grid, attaches a DoubleAdapter and wires pull-to-refresh and load-more. initData and both
 * listeners choose between the vidMin and vidMax cursors by comparing them with stored
 * preferences, then call the three-argument initData. Results come back through setData or
 * loadDataFail. With FIRST_CACHE_THEN_REQUEST those methods show a count or failure banner for two
 * seconds; with other modes they append or show a load-more failure. The shared Handler carries
 * every banner update, and onDestroyView clears it.
 */
package com.braterio.app.main.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.braterio.app.R;
import com.braterio.app.base.BaseFragment;
import com.braterio.app.bean.VideoData;
import com.braterio.app.main.HotContract;
import com.braterio.app.main.HotPresenter;
import com.braterio.app.utils.U;
import com.braterio.app.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment<HotPresenter> implements HotContract.View {
    private DoubleAdapter mAdapter;
    private boolean beFirst = true;
    Unbinder unbinder;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so every banner
     * runnable posted below runs on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected HotPresenter createPresenter() {
        // Gives the base fragment its presenter; initData also creates one if none is set.
        return new HotPresenter(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout params are not resolved against
        // the container.
        View view = View.inflate(mActivity, R.layout.layout_recycler_double, null);
        unbinder = ButterKnife.bind(this, view);
        // Converts the 8 dp gap between grid cells to pixels before building the decoration.
        int spacingInPixels = dip2Px(8);
        addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        // Two spans per row, so items fill the grid left to right, two per line.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        initAdapter();
        initRefreshLayout();
        // Shows the spinner before the first result arrives; setData, loadDataFail or
        // setRefreshing turn it off.
        mSwipeRefreshLayout.setRefreshing(true);

        return view;
    }


    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // Index -1 appends the decoration after any the recycler already has.
        mRecyclerView.addItemDecoration(decor, -1);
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

    private void initAdapter() {
        mAdapter = new DoubleAdapter(mActivity);
        // The adapter asks for the next page once the list is scrolled to within 3 items of its
        // end.
        mAdapter.setPreLoadNumber(3);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If vidMax equals the stored "vidIndexMax"+type, the request goes from vidMin
                // with direction 1, otherwise from vidMax with direction 2. For example, vidMax
                // "350" with a stored "350" calls initData(FIRST_CACHE_THEN_REQUEST, vidMin, 1).
                // TextUtils.equals treats two nulls as equal.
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

                // Mirrors the refresh choice on the low end: if vidMin equals the stored
                // "vidIndexMin"+type, paging continues from vidMax with direction 2, otherwise
                // from vidMin with direction 1. NO_CACHE makes setData take its append branch.
                String vidIndexMin = U.getPreferences("vidIndexMin" + type, null);
                if (TextUtils.equals(vidMin, vidIndexMin)) {
                    initData(CacheMode.NO_CACHE, vidMax, 2);
                } else {
                    initData(CacheMode.NO_CACHE, vidMin, 1);
                }
            }
        }, mRecyclerView);
    }

    @Override
    protected void initData() {
        // Creates the presenter here if none has been set yet, so the request below has one to
        // use.
        if (mvpPresenter == null)
            mvpPresenter = new HotPresenter(this);
        // Cursors are read per type from "tagMin"/"tagMax" keys. When a key is absent, the
        // "type"+type preference is used, and "200" when that is absent too, so both cursors start
        // at the same value.
        vidMin = U.getPreferences("tagMin" + type, null);
        vidMax = U.getPreferences("tagMax" + type, null);

        if (vidMin == null) {
            vidMin = U.getPreferences("type" + type, "200");
        }

        if (vidMax == null) {
            vidMax = U.getPreferences("type" + type, "200");
        }
        // Same branch as the pull-to-refresh listener, so the first load and a refresh pick the
        // same cursor.
        String vidIndexMax = U.getPreferences("vidIndexMax" + type, null);
        if (TextUtils.equals(vidMax, vidIndexMax)) {
            initData(CacheMode.FIRST_CACHE_THEN_REQUEST, vidMin, 1);
        } else {
            initData(CacheMode.FIRST_CACHE_THEN_REQUEST, vidMax, 2);
        }
    }

    @Override
    public void setData(CacheMode cacheMode, final List<VideoData> data) {
        // A null list counts as zero entries and is then treated like an empty page.
        final int size = data == null ? 0 : data.size();
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            // Banner text and list replacement are posted through the Handler, so onDestroyView
            // can cancel them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tvRefreshSize.setVisibility(View.VISIBLE);
                    tvRefreshSize.setText(size + " Videos Updated");
                    Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_size);
                    tvRefreshSize.startAnimation(mAnimation);
                    // The list is replaced and the spinner stopped only when entries arrived; with
                    // zero entries the current list stays.
                    if (size != 0) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.setNewData(data);
                    }
                }
            });

            // After 2000 ms the banner fades out. The listener hides it at the end of the
            // animation, so it stays visible while fading.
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
        } else {
            // Any other cache mode comes from load-more and appends the page; an empty page adds
            // nothing.
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // Runs in every branch, so the adapter's load-more footer returns to idle after each
        // result.
        mAdapter.loadMoreComplete();
    }

    @Override
    public void setCacheData(List<VideoData> data) {
        // Replaces the whole list with the cached entries.
        mAdapter.setNewData(data);
    }

    @Override
    public void loadDataFail(CacheMode cacheMode) {
        // Same two-step banner as setData but with the failure text. Here the spinner is always
        // stopped, because no data follows.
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

        // Marks the pending load-more as failed, so the footer offers a retry.
        mAdapter.loadMoreFail();
        // The empty view appears only when nothing is loaded at all; an already filled list keeps
        // its rows.
        if (mAdapter.getData().isEmpty()) {
            // Inflated against the recycler's parent for layout params but not attached; the
            // adapter adds it.
            View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
            TextView tvNoData = notDataView.findViewById(R.id.tv_empty);
            tvNoData.setText(U.getResString(R.string.load_failed));
            mAdapter.setEmptyView(notDataView);
        }
    }

    @Override
    public void getVideoUrlSuccess(String vid, String videoUrl) {

    }

    @Override
    public void setRefreshing(final Boolean isRefresh) {
        // Posting to the view runs the change on the UI thread after pending layout.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(isRefresh);
            }
        });
    }

    @Override
    public void getVideoInfo(ArrayList list) {

    }

    @Override
    public void getDataSuccess(ArrayList list) {


    }

    @Override
    public void showLoading() {
        // Progress dialog helpers come from the base fragment.
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void getDataFail(String msg) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetError() {

    }
}
