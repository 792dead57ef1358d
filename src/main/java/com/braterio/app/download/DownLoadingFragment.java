/*
 * Lists in-progress download tasks from FBDownLoadManager.getDownLoading() in a RecyclerView
 * through DownLoadAdapter. It also runs an edit mode with checkboxes, select-all and a confirmed
 * delete. A tap outside edit mode starts or pauses the task, after installing a listener that
 * fetches fresh stream URLs for the task's saved video and picks the one matching the saved
 * format. The hosting DownloadActivity must be set through setDownloadActivity before the view is
 * created, because the empty checks show and hide that activity's delete and cancel views. The
 * fields list, type and ischeck are shared between the adapter callbacks, the edit-mode toggles
 * and the delete dialog.
 */
package com.braterio.app.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.braterio.app.R;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.YuVid;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.retrofit.VideoCallback;
import com.braterio.app.utils.U;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered with the adapter as both item-click and choose listener, so taps, selection changes
 * and select-all state all flow back here.
 */
public class DownLoadingFragment extends Fragment implements DownLoadAdapter.OnItemClickListener, DownLoadAdapter.OnItemChooseListener {
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.ll_edit)
    LinearLayout llEdit;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.fl_empty)
    FrameLayout flEmpty;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.adView)
    AdView mAdView;
    private DownLoadAdapter adapter;
    /**
     * Filled by initType and handed to the adapter, so the adapter and checkEmpty see the same
     * list object.
     */
    protected List<DownloadTask> list;

    /**
     * True while edit mode is on; it decides whether a tap toggles a checkbox or starts and pauses
     * the task.
     */
    protected boolean ischeck = false;
    private DownloadActivity downloadActivity;
    /**
     * Chosen in initType and reused for the adapter, the layout direction and updateData after a
     * delete.
     */
    private int type;

    public void setDownloadActivity(DownloadActivity downloadActivity) {
        this.downloadActivity = downloadActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.downloading_fragment, null);
        // Binding has to come before initType and initView, which both touch the bound views.
        unbinder = ButterKnife.bind(this, view);
        tvEmpty.setText(U.getResString(R.string.why_download));
        // initType runs first because initView reads the list and type it sets.
        initType();
        initView();
         AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return view;
    }

    private void initView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // TYPE_FINISH lays the list out in reverse. This class sets TYPE_ING, so only an overriding
        // initType reaches this branch.
        if (type == DownLoadAdapter.TYPE_FINISH) {
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
        }

        // Pull-to-refresh is switched off; the layout only wraps the list here.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new DownLoadAdapter(getActivity(), list, type);

        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        adapter.setOnItemChooseListener(this);
        // Called by the adapter when its data runs out; it hides the same views as the empty
        // branch of checkEmpty.
        adapter.setEmptyListener(new DownLoadAdapter.EmptyListener() {
            @Override
            public void showEmpty() {
                flEmpty.setVisibility(View.VISIBLE);
                downloadActivity.ivDeleteBtn.setVisibility(View.GONE);
                downloadActivity.tvCancelDelete.setVisibility(View.GONE);
                llEdit.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads the in-progress tasks, sets TYPE_ING and updates the empty placeholder; protected so a
     * subclass can supply another list and type.
     */
    protected void initType() {
        list = FBDownLoadManager.getDownLoading();
        type = DownLoadAdapter.TYPE_ING;
        checkEmpty();
    }

    /**
     * A no-argument Handler posts to the looper of the thread that constructs the fragment; the
     * reload listener uses it to leave the download task's callback.
     */
    Handler handler = new Handler();

    /**
     * An empty list shows the placeholder and hides the delete icon, the cancel text and the edit
     * bar. A non-empty list only shows the delete icon and leaves the edit bar as it was.
     */
    public void checkEmpty() {
        if (list.size() == 0) {
            flEmpty.setVisibility(View.VISIBLE);
            downloadActivity.ivDeleteBtn.setVisibility(View.GONE);
            downloadActivity.tvCancelDelete.setVisibility(View.GONE);
            llEdit.setVisibility(View.GONE);
        } else {
            flEmpty.setVisibility(View.GONE);
            downloadActivity.ivDeleteBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Turns edit mode on: shows the select-all and delete bar and asks the adapter to show
     * checkboxes.
     */
    public void isEditing() {

        llEdit.setVisibility(View.VISIBLE);
        ischeck = true;
        adapter.setCheckVisible(true);
    }

    public void isNoEdit() {

        llEdit.setVisibility(View.GONE);
        ischeck = false;
        adapter.setCheckVisible(false);
    }

    @Override
    public void onItemClick(View view, final DownloadTask task) {
        // In edit mode a tap only flips the row's checkbox, and the task is left as it is.
        if (ischeck) {
            final CheckBox cb = view.findViewById(R.id.checkbox);
            if (cb.isChecked()) {
                cb.setChecked(false);
            } else {
                cb.setChecked(true);
            }
        } else {
            final Progress progress = task.progress;
            // When the stored URL has expired, fetch fresh stream URLs and pick the one matching the saved format
            task.setReloadUrlListener(new DownloadTask.ReloadUrlListener() {
                @Override
                public void reloadUrl() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // progress.extra1 carries the YuVid saved for this task; if it is null
                            // the reload does nothing and the task stays as it was.
                            final YuVid bean = (YuVid) progress.extra1;
                            if (bean != null) {
                                String url = "http://www.videoapi.example/api.php/Index/getVideoClarity/?vid=" + bean.videoId;
                                GetRequest<BaseEntity<YuVid>> getRequest= OkGo.get(url);
                                getRequest.cacheMode(CacheMode.NO_CACHE).execute(new VideoCallback<BaseEntity<YuVid>>() {
                                    @Override
                                    public void onSuccess(Response<BaseEntity<YuVid>> response) {
                                        final List<YuVid> listData = response.body().data;
                                        // An empty reply changes nothing and the task is not
                                        // restarted.
                                        if (!listData.isEmpty()) {
                                            // The old URL is kept so the fallback pass can tell
                                            // whether the first pass changed progress.url.
                                            String oldUrl = progress.url;
                                            for (YuVid newData : listData) {
                                                // For audio the extension must match; a candidate
                                                // with size "0M" is taken whatever the saved size,
                                                // otherwise the sizes must be equal. The break after
                                                // the if/else ends the loop at the first accepted
                                                // entry.
                                                if (TextUtils.equals(bean.format, "audio")) {
                                                    if (!TextUtils.equals(bean.ext, newData.ext)) {
                                                        continue;
                                                    }
                                                    if (newData.size.equals("0M")) {
                                                        progress.url = newData.audioUrl;
                                                        progress.request = OkGo.get(newData.audioUrl);
                                                    } else {
                                                        if (!TextUtils.equals(bean.size, newData.size)) {
                                                            continue;
                                                        }
                                                        progress.url = newData.audioUrl;
                                                        progress.request = OkGo.get(newData.audioUrl);
                                                    }

                                                } else {
                                                    // For video, ext, w_h and clarity must all match.
                                                    // For example, a saved mp4 at 1280x720 with clarity
                                                    // "hd" skips an mp4 at 640x360 and takes the mp4 at
                                                    // 1280x720 "hd".
                                                    if (!(TextUtils.equals(bean.ext, newData.ext) && TextUtils.equals(bean.w_h, newData.w_h) && TextUtils.equals(bean.clarity, newData.clarity))) {
                                                        continue;
                                                    }
                                                    progress.url = newData.videoUrl;
                                                    progress.request = OkGo.get(newData.videoUrl);
                                                    break;
                                                }
                                                break;
                                            }
                                            // No exact match found: fall back to the first entry with the same extension
                                            if (oldUrl.equals(progress.url)) {
                                                for (YuVid newData : listData) {
                                                    if (TextUtils.equals(bean.format, "audio")) {
                                                        if (!TextUtils.equals(bean.ext, newData.ext)) {
                                                            continue;
                                                        }
                                                        progress.url = newData.audioUrl;
                                                        progress.request = OkGo.get(newData.audioUrl);
                                                    } else {
                                                        if (!TextUtils.equals(bean.ext, newData.ext)) {
                                                            continue;
                                                        }
                                                        progress.url = newData.videoUrl;
                                                        progress.request = OkGo.get(newData.videoUrl);
                                                    }
                                                    break;
                                                }
                                            }
                                            // The status is set to PAUSE, one of the states the
                                            // tap handler below restarts from, and start is then
                                            // posted to a later handler turn.
                                            progress.status = Progress.PAUSE;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    task.start();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // NONE, ERROR and PAUSE start the task, and LOADING pauses it. Any other status falls
            // through the switch and the tap does nothing.
            switch (progress.status) {
                case Progress.NONE:
                case Progress.ERROR:
                case Progress.PAUSE:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
            }
        }
    }

    @Override
    public void chooseChanged(boolean b) {
        if (b) {
            btnAll.setText(R.string.cancle);
        } else {
            btnAll.setText(R.string.chooseAll);
        }
    }

    @Override
    public void checkMapSize(Map map) {
        if (map.isEmpty()) {
            btnDelete.setEnabled(false);
            btnDelete.setTextColor(getResources().getColor(R.color.color_75));
            btnDelete.setBackgroundColor(getResources().getColor(R.color.color_e6));
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(getResources().getColor(R.color.color_white));
            btnDelete.setBackgroundColor(getResources().getColor(R.color.color_f3522b));
        }
    }

    public void chooseAllVideo(View view) {
        // The button's current label is the only record of the select-all state, so comparing it
        // with the chooseAll string decides which way to toggle.
        if (((Button) view).getText().equals(getResources().getString(R.string.chooseAll))) {
            adapter.setChooseAll(true);
            ((Button) view).setText(R.string.cancle);
        } else {
            adapter.setChooseAll(false);
            ((Button) view).setText(R.string.chooseAll);
        }
    }

    /**
     * Deletion happens only after the positive button in the confirmation dialog; cancelling just
     * closes it.
     */
    public void deleteVideo(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(U.getResString(R.string.delete_file))
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After the adapter deletes the chosen tasks, the select-all label is
                        // reset and the adapter reloads data for the same type.
                        adapter.deleteTask();
                        if (!btnAll.getText().equals(getResources().getString(R.string.chooseAll))) {
                            btnAll.setText(R.string.chooseAll);
                        }
                        adapter.updateData(type);
                    }
                });
        builder.create().show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's listeners leave the tasks first: after unbinding, the bound views must not
        // be touched, including by the empty checks.
        adapter.unRegister();
        unbinder.unbind();
    }

    /**
     * A single ButterKnife handler for both edit-bar buttons, split by view id.
     */
    @OnClick({R.id.btn_all, R.id.btn_delete})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_all:
                chooseAllVideo(btnAll);
                break;
            case R.id.btn_delete:
                deleteVideo(btnDelete);
                break;
        }
    }
}
