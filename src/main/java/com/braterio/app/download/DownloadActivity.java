package com.braterio.app.download;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.EventBean;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.utils.U;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Downloads screen: the finished summary on top, the unfinished tasks below. The toolbar's trash
 * icon and cancel text switch the unfinished list's edit mode.
 */
public class DownloadActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    // DownLoadingFragment shows and hides these two as its list empties.
    @BindView(R.id.iv_delete_btn)
    ImageView ivDeleteBtn;
    @BindView(R.id.tv_cancel_delete)
    TextView tvCancelDelete;
    private DownLoadedFragment downLoadedFragment;
    private DownLoadingFragment downLoadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ButterKnife.bind(this);
        initToolBar(toolbar, true, U.getResString(R.string.my_downloads));

        downLoadedFragment = new DownLoadedFragment();
        downLoadingFragment = new DownLoadingFragment();
        // Must come before the fragment's view is made, which reads ivDeleteBtn and tvCancelDelete.
        downLoadingFragment.setDownloadActivity(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_downloaded, downLoadedFragment)
                .add(R.id.fl_downloading, downLoadingFragment)
                .commit();
        EventBus.getDefault().register(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * The fragments' views are made by onStart, so the summary can be filled here each time the
     * screen shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        FBDownLoadManager.getDownloadTask();
        downLoadedFragment.setData();
    }

    /**
     * A task that finishes or is removed posts -999: the summary follows it while the screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean eventBean) {
        if (eventBean.getNum() == -999) {
            FBDownLoadManager.getDownloadTask();
            downLoadedFragment.setData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.iv_delete_btn, R.id.tv_cancel_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete_btn:
                downLoadingFragment.isEditing();
                ivDeleteBtn.setVisibility(View.GONE);
                tvCancelDelete.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel_delete:
                downLoadingFragment.isNoEdit();
                tvCancelDelete.setVisibility(View.GONE);
                ivDeleteBtn.setVisibility(View.VISIBLE);
                break;
        }
    }
}
