/*
 * Shows finished downloads of one kind, video or audio depending on the "title" extra, in a
 * swipeable list, and lets the user play, share, rename or delete them. onCreate first splits the
 * finished tasks into videoList and musicList in initType, then initView gives DownLoadAdapter the
 * list that matches the title. Each deletion calls initType again and pushes the rebuilt list back
 * with updateList. The ischeck flag, toggled by the delete icon and the cancel text, decides
 * whether a row tap toggles its checkbox or opens the action menu. The adapter reports selection
 * changes back through chooseChanged and checkMapSize, which drive the select-all and delete
 * buttons.
 */
package com.braterio.app.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lzy.okserver.download.DownloadTask;
import com.braterio.app.GlobalApp;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.YuVid;
import com.braterio.app.detail.PlayerActivity;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.utils.U;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's item-click, selection-count and choose-all listener; all three are
 * registered in initView.
 */
public class DownloadFinishActivity extends BaseActivity implements DownLoadAdapter.OnItemClickListener,
        DownLoadAdapter.OnItemNumListener, DownLoadAdapter.OnItemChooseListener {

    @BindView(R.id.fl_empty)
    FrameLayout flEmpty;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_recycler_view)
    SwipeMenuRecyclerView swipeRecyclerView;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_delete)
    Button btnDelete;

    @BindView(R.id.iv_delete_btn)
    ImageView ivDeleteBtn;
    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.ll_edit)
    LinearLayout llEdit;
    @BindView(R.id.tv_cancel_delete)
    TextView tvCancelDelete;
    /**
     * Title extra from the launching intent; only the exact string "Video" selects the video list,
     * and any other value, including null, selects the audio list.
     */
    private String mTitle;
    /**
     * Both lists are replaced with new instances on every initType call, so after a deletion the
     * fresh one must be handed to the adapter through updateList.
     */
    private List<DownloadTask> videoList;
    private ArrayList<DownloadTask> musicList;
    private LinearLayoutManager layoutManager;
    private DownLoadAdapter adapter;
    /**
     * True while edit mode is on; onItemClick reads it to choose between toggling the row checkbox
     * and showing the action dialog.
     */
    protected boolean ischeck = false;
    private int type;
    /**
     * Dialog labels in the order onItemClick's switch expects: 0 play, 1 share, 2 delete, 3
     * rename, 4 cancel; reordering them means changing the switch too.
     */
    private String[] actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_finish);
        ButterKnife.bind(this);
        mTitle = getIntent().getStringExtra("title");
        tvEmpty.setText(U.getResString(R.string.no_download_anything));
        initToolBar(toolbar, true, mTitle);

        actions = new String[]{getResources().getString(R.string.play), getResources().getString(R.string.share_video),
                getResources().getString(R.string.delete), getResources().getString(R.string.rename),
                getResources().getString(R.string.cancle)};
        // initType must run before initView, which builds the adapter from the lists and type it
        // fills; initSwipeRecyclerView only reads layoutManager inside its click listener, so it
        // can run before initView creates it.
        initType();
        initSwipeRecyclerView();
        initView();


        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Gives every row one right-side red delete item; tapping it marks that row's checkbox and
     * then opens the same confirmation used by the delete button, rather than removing the single
     * task directly.
     */
    private void initSwipeRecyclerView() {
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(DownloadFinishActivity.this);
                deleteItem.setBackgroundColor(getResources().getColor(R.color.color_f3522b));
                deleteItem.setImage(R.mipmap.ic_delete_white_24dp);
                deleteItem.setHeight(dip2Px(87));
                deleteItem.setWidth(dip2Px(84));
                rightMenu.addMenuItem(deleteItem);

            }
        };

        swipeRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);

        // 菜单点击监听。
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                menuBridge.closeMenu();
                menuBridge.getDirection();// 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition();// RecyclerView的Item的position。
                menuBridge.getPosition();// 菜单在RecyclerView的Item中的Position。
                // The row view is found by adapter position so its checkbox can be ticked before
                // the batch confirmation appears.
                View viewByPosition = layoutManager.findViewByPosition(adapterPosition);
                CheckBox checkbox = viewByPosition.findViewById(R.id.checkbox);
                checkbox.setChecked(true);
                deleteVideo();

            }
        };
        swipeRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    /**
     * The delete icon and the cancel text swap visibility, so only the one that matches the
     * current edit mode is shown.
     */
    @OnClick({R.id.btn_all, R.id.btn_delete, R.id.iv_delete_btn, R.id.tv_cancel_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_all:
                chooseAllVideo(btnAll);
                break;
            case R.id.btn_delete:
                deleteVideo();
                break;
            case R.id.iv_delete_btn:
                isEditing();
                ivDeleteBtn.setVisibility(View.GONE);
                tvCancelDelete.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel_delete:
                isNoEdit();
                tvCancelDelete.setVisibility(View.GONE);
                ivDeleteBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Picks the list that matches the title, shows the empty state if that list has no tasks, and
     * registers this activity for all three adapter callbacks.
     */
    private void initView() {

        layoutManager = new LinearLayoutManager(this);
        // initType always sets TYPE_FINISH, so this branch always runs: rows are drawn reversed and
        // the last task in the list appears at the top.
        if (type == DownLoadAdapter.TYPE_FINISH) {
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
        }

        swipeRecyclerView.setLayoutManager(layoutManager);

        if (TextUtils.equals(mTitle, "Video")) {
            adapter = new DownLoadAdapter(GlobalApp.getInstance().getContext(), videoList, type);
            showEmpty(videoList);
        } else {
            adapter = new DownLoadAdapter(GlobalApp.getInstance().getContext(), musicList, type);
            showEmpty(musicList);
        }
        swipeRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemNumListener(this);
        adapter.setOnItemChooseListener(this);
    }

    /**
     * Reads all finished tasks and splits them by the format of the YuVid stored in
     * progress.extra1. Exactly "video" goes to videoList, any other non-null format goes to
     * musicList, and tasks with no YuVid or a null format end up in neither list. For example,
     * tasks with formats video, mp3 and null give one video, one music and one dropped task.
     */
    protected void initType() {
        videoList = new ArrayList<>();
        musicList = new ArrayList<>();

        List<DownloadTask> list = FBDownLoadManager.getDownLoadFinish();
        type = DownLoadAdapter.TYPE_FINISH;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                YuVid videoBean = (YuVid) list.get(i).progress.extra1;
                if (videoBean != null && videoBean.format != null) {
                    if (TextUtils.equals("video", videoBean.format)) {
                        videoList.add(list.get(i));
                    } else {
                        musicList.add(list.get(i));
                    }
                }
            }

        }

    }

    @Override
    public void finishThisActivity() {

    }

    /**
     * In edit mode a tap flips the row's checkbox; otherwise it opens the action menu built from
     * actions.
     */
    @Override
    public void onItemClick(View view, final DownloadTask task) {
        if (ischeck) {
            CheckBox cb = view.findViewById(R.id.checkbox);
            if (cb.isChecked()) {
                cb.setChecked(false);
            } else {
                cb.setChecked(true);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(actions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The play action chooses the player from the format again: video
                            // opens the in-app PlayerActivity, and anything else opens an external
                            // audio viewer.
                            if (TextUtils.equals("video", ((YuVid) task.progress.extra1).format)) {
                                playVideo(task);
                            } else {
                                playMusic(task);
                            }
                            break;
                        case 1:
                            shareVideo(task);
                            break;
                        case 2:
                            deleteThisVideo(task);
                            break;
                        case 3:
                            dialog.cancel();
                            createRenameDialog(task);
                            break;
                        case 4:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();

        }
    }

    /*
    播放视频
     */
    private void playVideo(DownloadTask task) {
        YuVid vb = (YuVid) task.progress.extra1;
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("tag", 1);
        // PlayerActivity receives a three-element array holding the file URI, the icon URL and the
        // display name, in that order.
        intent.putExtra("imgurl", new String[]{Uri.fromFile(new File(task.progress.filePath)).toString(),
                vb.iconUrl, vb.name});
        startActivity(intent);
        // Clears the new marker, redraws the list, and saves the changed YuVid back into the
        // task's extra1 so the cleared flag is persisted.
        vb.isnewtag = false;
        adapter.notifyDataSetChanged();
        task.extra1(vb).save();
    }

    /*
        播放音频
         */
    private void playMusic(DownloadTask task) {
        YuVid vb = (YuVid) task.progress.extra1;
        vb.isnewtag = false;
        task.extra1(vb).save();
        adapter.notifyDataSetChanged();
        Intent intent_music = new Intent("android.intent.action.VIEW");
        // The file is exposed as a content URI under the "com.braterio.app.my.provider" authority;
        // FileProvider.getUriForFile throws if no provider is declared for that authority. The
        // read-grant flag lets the receiving app open the file.
        Uri uri = FileProvider.getUriForFile(DownloadFinishActivity.this, "com.braterio.app.my.provider",
                new File(task.progress.filePath));
        intent_music.setDataAndType(uri, "audio/*");
        intent_music.putExtra("withtabs", true);
        intent_music.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent_music);
    }

    /*
    分享视频
     */
    private void shareVideo(DownloadTask task) {
        File file = new File(task.progress.filePath);
        // If the recorded path no longer exists, the share uses FBDownLoadManager.dic plus the
        // videoId with an .mp4 extension instead.
        if (!file.exists()) {
            file = new File(FBDownLoadManager.dic + ((YuVid) task.progress.extra1).videoId + ".mp4");
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.braterio.app.my.provider", file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The wildcard type lets any app that accepts a stream appear in the chooser.
        share.setType("*/*");
        startActivity(Intent.createChooser(share, "Share"));
    }

    /*
    删除一个视频
     */
    private void deleteThisVideo(final DownloadTask task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(U.getResString(R.string.delete_file));
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The true argument asks OkServer to delete the downloaded file along with the
                // task; the lists are then rebuilt from the manager so the removed task
                // disappears.
                task.remove(true);
                initType();
                if (TextUtils.equals(mTitle, "Video")) {
                    adapter.updateList((ArrayList<DownloadTask>) videoList);
                    // showEmpty only turns the empty state on; nothing here hides it again.
                    showEmpty(videoList);
                } else {
                    adapter.updateList(musicList);
                    showEmpty(musicList);
                }
            }
        });
        builder.create().show();
    }

    /*
    重命名弹出的对话框
     */
    private void createRenameDialog(final DownloadTask task) {
        final YuVid vib = (YuVid) task.progress.extra1;
        // Strips the last "." + ext suffix to prefill the editor; for example, name "clip.mp4"
        // with ext "mp4" becomes "clip".
        String name = vib.name.substring(0, vib.name.lastIndexOf("." + vib.ext));
        View view = LayoutInflater.from(this).inflate(R.layout.rename, null);
        final EditText et = view.findViewById(R.id.rename_edt);
        et.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.rename_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et.getText().toString();
                // Empty input closes the dialog without renaming anything.
                if (name == null || "".equals(name)) {
                    dialog.cancel();
                } else {
                    dialog.cancel();
                    // The original extension is always re-appended, so typing "trip" for an mp4
                    // gives "trip.mp4".
                    String newName = name + "." + vib.ext;
                    if (renameFile(task.progress.filePath, newName)) {
                        // Only a successful file rename changes the name and is saved to the task.
                        vib.name = newName;
                        task.fileName(vib.name).extra1(vib).save();
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(DownloadFinishActivity.this, R.string.renameerror, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /*
    文件重命名
     */
    private boolean renameFile(String path, String name) {
        // Places the new file in FBDownLoadManager.dic rather than the old file's folder. It
        // returns false without touching anything when a file of that name already exists there;
        // otherwise it returns whatever File.renameTo reports.
        File file = new File(path);
        File newfile = new File(FBDownLoadManager.dic + name);
        if (!newfile.exists()) {
            return file.renameTo(newfile);
        }
        return false;
    }

    /**
     * 切换到编辑模式
     */
    public void isEditing() {
        // Shows the select-all/delete bar and the adapter's checkboxes; setting ischeck makes row
        // taps toggle checkboxes instead of opening the action menu.
        llEdit.setVisibility(View.VISIBLE);
        ischeck = true;
        adapter.setCheckVisible(true);

    }

    /**
     * 切换到非编辑模式
     */
    public void isNoEdit() {
        // Reverses everything isEditing turned on.
        llEdit.setVisibility(View.GONE);
        ischeck = false;
        adapter.setCheckVisible(false);
    }

    //选择状态发生改变
    @Override
    public void chooseChanged(boolean b) {
        // The adapter's choose-all state drives the label: true shows cancel and false shows
        // choose all, which keeps it consistent with chooseAllVideo's text test.
        if (b) {
            btnAll.setText(R.string.cancle);
        } else {
            btnAll.setText(R.string.chooseAll);
        }

    }

    //勾选和删除按钮的点击功能
    @Override
    public void checkMapSize(Map map) {
        // An empty selection map disables the delete button and greys it out; any entry enables it
        // in the same red used for the swipe delete item.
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
        // The current label, not a stored flag, decides the direction: if it shows choose all,
        // every row is selected; anything else clears the selection.
        if (((Button) view).getText().equals(getResources().getString(R.string.chooseAll))) {
            adapter.setChooseAll(true);
            ((Button) view).setText(R.string.cancle);

        } else {
            adapter.setChooseAll(false);
            ((Button) view).setText(R.string.chooseAll);

        }
    }

    public void deleteVideo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deletcheckbox);
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Deleting the checked tasks is left to the adapter. The lists are then rebuilt
                // and the select-all label reset, because the selection it referred to is gone.
                adapter.deleteTask();
                initType();
                if (TextUtils.equals(mTitle, "Video")) {
                    adapter.updateList((ArrayList<DownloadTask>) videoList);
                    showEmpty(videoList);
                } else {
                    adapter.updateList(musicList);
                    showEmpty(musicList);
                }

                if (!btnAll.getText().equals(getResources().getString(R.string.chooseAll))) {
                    btnAll.setText(R.string.chooseAll);
                }


            }
        });

        builder.create().show();

    }

    private void showEmpty(List<DownloadTask> list) {
        // Does nothing for a non-empty list, so it never takes the screen out of the empty state.
        if (list.size() == 0) {
            flEmpty.setVisibility(View.VISIBLE);
            ivDeleteBtn.setVisibility(View.GONE);
            tvCancelDelete.setVisibility(View.GONE);
            llEdit.setVisibility(View.GONE);
        }

    }


}
