/*
 * Base for HomeActivity's tab fragments: it loads content lazily, once per created view, and
 * fetches video pages from a home-data endpoint through OkGo with caching. Visibility arrives
 * through setUserVisibleHint or onHiddenChanged, and both reach lazyLoad. lazyLoad runs the
 * subclass's initData only when the view exists, the fragment is visible and nothing has loaded
 * yet. initData(cacheMode, vidIndex, direction) sends the request and passes results to the
 * abstract setData, setCacheData, loadDataFail and setRefreshing hooks, while storing the lowest
 * or highest returned vid per type. When both stored bounds equal the server's limits, they are
 * cleared and the per-type index values are recomputed.
 */
package com.braterio.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okhttputils.OkHttpUtils;
import com.braterio.app.R;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.VidIndexEntity;
import com.braterio.app.bean.VideoData;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.retrofit.BeanCallBack;
import com.braterio.app.retrofit.VideoCallback;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public  abstract class BaseFragment<P extends BasePresenter> extends Fragment{

    public View view;
    /**
     * Set by casting in onCreate, so a host that is not a HomeActivity throws ClassCastException
     * there.
     */
    public HomeActivity mActivity;
    /**
     * Read when the fragment is constructed; it may still be empty before login, and onViewCreated
     * reads it again in that case.
     */
    public String uid = UserManager.getInstance().userData.getUid();
    public int page = 1;
    public int pageSize = 10;
    public ProgressDialog progressDialog;
    protected P mvpPresenter;
    Unbinder unbinder;
    /**
     * Selects the tab's content; it goes into the request, the cache key and every per-type
     * preference key.
     */
    public String type="1";
    /**
     * Latest vid bounds from this fragment's own responses: vidMin from direction 1 loads, vidMax
     * from the others.
     */
    public String vidMin,vidMax;
    @BindView(R.id.rv_list)
    public RecyclerView mRecyclerView;
    @BindView(R.id.tv_refresh_size)
    public  TextView tvRefreshSize;
    @BindView(R.id.swipeLayout)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (HomeActivity) getActivity();

    }
    private boolean isVisible;
    //在viewpager中，因为fragment对viewpager来说是透明的，所以必须得等到view初始化完毕后
    private boolean isPrepared;
    /**
     * Reset in onCreateView, so a recreated view loads its data again.
     */
    private boolean isFirstLoad = true;
    /**
     * Lets only the first cache hit reach setCacheData for this fragment instance.
     */
    public boolean isInitCache = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirstLoad = true;
        View view=initView(inflater, container,savedInstanceState);
        //在viewpager中，因为fragment对viewpager来说是透明的，所以必须得等到view初始化完毕后，再加载数据
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化之前需要判断是否登录
        if (TextUtils.isEmpty(uid)){
            uid = UserManager.getInstance().userData.getUid();
        }
        // Created once the view exists; onDestroyView detaches it.
        mvpPresenter = createPresenter();
    }

    /**
     * 方式一
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 方式二
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            isVisible = false;
            onInvisible();
        }else{
            isVisible = true;
            onVisible();
        }
    }

    protected void onVisible(){
        lazyLoad();
    }

    protected void onInvisible(){}

    /**
     * 延迟加载Fragment内容
     * isPrepared表示View已创建完成,isFirstLoad表明是不是第一次加载,因为lazyLoad()会调用多次
     */
    protected void lazyLoad(){
        // Example: the hint turns true before onCreateView, so isPrepared is false and this
        // returns; onCreateView then calls lazyLoad again and the load runs.
        if(!isPrepared||!isVisible||!isFirstLoad){
            return;
        }
        // Cleared before initData so later visibility changes do not reload.
        isFirstLoad = false;
        initData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract P createPresenter();

    public  ProgressDialog showProgressDialog() {
        // Each call makes a new dialog and replaces the field, so dismissProgressDialog closes
        // only the latest one.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        return progressDialog;
    }
    public  ProgressDialog showProgressDialog(CharSequence message) {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public int dip2Px(float dipValue) {
        float m = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 5dp gives 7.5
        // + 0.5 = 8, where truncation alone would give 7.
        return (int) (dipValue * m + 0.5f);
    }

    public abstract void setData(final CacheMode cacheMode, List<VideoData> dataList);
    public abstract void setCacheData(List<VideoData> dataList);

    public abstract void loadDataFail(CacheMode cacheMode);

    public abstract void scrollToTop();

    public abstract void setRefreshing(Boolean isRefresh);

    public void setType(String type) {
        this.type = type;
    }
    public void initData(final CacheMode cacheMode, final String vidIndex, final int direction){
        int pageSize;
        // The request size is random: 5..12 for types "1" and "3", 12..19 for others; the pageSize
        // field is not used here.
        int temp = new Random().nextInt(8);
        if (TextUtils.equals(type,"1")||TextUtils.equals(type,"3")){
            pageSize = temp+5;
        }else {
            pageSize = temp +12;
        }
        String url = "http://api.example/api.php/Index/getHomeNewData/?uid="+uid+"&type="+type+"&pageSize="+pageSize+"&vidIndex="+vidIndex+"&direction="+direction;
        // The cache key is per type, so each tab caches and reads only its own last response.
        OkGo.<BaseEntity<VideoData>>get(url)
                .cacheKey("TabFragment_"+type)
                .cacheMode(cacheMode)
                .execute(new VideoCallback<BaseEntity<VideoData>>() {

                    @Override
                    public void onSuccess(Response<BaseEntity<VideoData>> response) {
                        final List<VideoData> dataList = response.body().data;
                        // The subclass gets the list before any bounds are updated, even when it
                        // is empty.
                        setData(cacheMode,dataList);
                        if (!dataList.isEmpty()){
                            ArrayList<Integer> tempArray = new ArrayList<Integer>();
                            for (VideoData videoData :dataList){
                                tempArray.add(Integer.parseInt(videoData.getVid()));
                            }
                            // Direction 1 stores the smallest vid as tagMin, other directions the
                            // largest as tagMax. Example: vids 105, 98 and 120 with direction 1
                            // store "98".
                            if (direction == 1){
                                vidMin= Collections.min(tempArray)+"";
                                U.savePreferences("tagMin"+type,vidMin);
                            }else {
                                vidMax=Collections.max(tempArray)+"";
                                U.savePreferences("tagMax"+type,vidMax);
                            }
                            U.savePreferences("vidIndexMax"+type,response.body().vidIndexMax);
                            U.savePreferences("vidIndexMin"+type,response.body().vidIndexMin);
                            // Compared as strings. The fields may hold bounds from earlier calls,
                            // so the reset triggers only after both ends have matched the server's
                            // limits.
                            if (TextUtils.equals(vidMin,response.body().vidIndexMin)&&TextUtils.equals(vidMax,response.body().vidIndexMax)){
                                vidMax=null;
                                vidMin=null;
                                U.savePreferences("tagMin"+type,null);
                                U.savePreferences("tagMax"+type,null);
                                reSetVidIndex();
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<BaseEntity<VideoData>> response) {
                        // Cached data is delivered once; later cache hits are ignored.
                        if (!isInitCache) {
                            final List<VideoData> dataList = response.body().data;
                            setCacheData(dataList);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onError(Response<BaseEntity<VideoData>> response) {
                        // The failure is reported with the same cache mode the request used.
                        loadDataFail(cacheMode);
                        Log.e("lt---","网络异常;;;;;;;");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or error alike, so the refresh indicator always
                        // stops.
                        setRefreshing(false);
                    }
                });

    }
    private void reSetVidIndex(){
        String url = "http://api.example/api.php/Index/getIndxes/";
        // Same computation as LaunchActivity.getIndexes: each type gets vidIndexMax - 350 + a
        // random 0..299.
        OkHttpUtils.get(url).execute(new BeanCallBack<BaseEntity<VidIndexEntity>>() {
            @Override
            public void onSuccess(BaseEntity<VidIndexEntity> listData, Call call, okhttp3.Response response) {
                for(VidIndexEntity vidIndexEntity:listData.data){
                    int vidMax = Integer.parseInt(vidIndexEntity.vidIndexMax);
                    int temp = new Random().nextInt(300);
                    int value =vidMax-350+temp;
                    U.savePreferences("type"+vidIndexEntity.type,value+"");
                }
            }
        });
    }
}
