/*
 * Shows the formats found for one video as a two-group pick list and queues the picked one for
 * download. The constructor sorts the entries into "Video" and "Music" lists and starts a thread
 * that fills in missing sizes. That thread posts to a main-thread handler, which refreshes the
 * adapter once the view exists. onCreate restores state and sets the frame style, and onCreateView
 * builds the list. The confirm button reads the adapter's selection, asks first when on mobile
 * data, and hands the entry to the download manager. Size fields are written on the worker thread
 * and read when rows are bound.
 */
package com.braterio.app.main.webfragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.braterio.app.GlobalApp;
import com.braterio.app.R;
import com.braterio.app.bean.EventBean;
import com.braterio.app.bean.YuBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.DownTaskUtlis;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class FragmentDialog2 extends DialogFragment {
    private FragmentDialog2 dialogFragment = null;
    /**
     * Index 0 to 3 into the DialogFragment styles chosen in onCreate; saved with the instance
     * state.
     */
    private int styleNum;
    private View createView;
    private ExpandableListView downList;
    private TextView video_name, tvTime;
    private ImageView video_img;
    private VideoInfoAdapter adapter;
    private TextView text_cancel, text_yes;
    private YuBean yuBean;
    /**
     * Keys must be "Video" and "Music", the names VideoInfoAdapter looks groups up by; the adapter
     * is given this same map, so size updates show on refresh.
     */
    HashMap<String, ArrayList<YuVid>> listHashMap = new HashMap<>();
    /**
     * Not kept in the saved state, so after recreation it is null unless set again, and downLoad
     * then falls back to the event bus.
     */
    DownloadListener downloadListener;

    /**
     * Used by the framework when it recreates the dialog, after a rotation or in a restored
     * process; onCreate then takes the entries back from the saved state.
     */
    public FragmentDialog2() {
    }

    /**
     * Entries whose format is exactly "audio" go to Music, and every other entry goes to Video
     * whatever its format string.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public FragmentDialog2(final int style, YuBean yuBean) {
        this.styleNum = style;
        this.yuBean = yuBean;
        final ArrayList<YuVid> musicList = new ArrayList<>();
        final ArrayList<YuVid> videoList = new ArrayList<>();
        for (YuVid yuVid : yuBean.getVidList()) {
            if (TextUtils.equals(yuVid.format, "audio")) {
                musicList.add(yuVid);
            } else {
                videoList.add(yuVid);
            }
        }
        listHashMap.put("Video", videoList);
        listHashMap.put("Music", musicList);

        // Fetch missing sizes in the background and refresh the list as they arrive
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Video rows are fetched only when the size is empty; a null reply leaves the row
                // unchanged and sends no refresh.
                for (YuVid yuVid : videoList) {
                    if (TextUtils.isEmpty(yuVid.size)) {
                        String message = DownTaskUtlis.getJsonByInternet(yuVid.url);
                        Log.e("size=====", "" + message);
                        if (message != null) {
                            yuVid.size = message;
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
                for (YuVid yuVid : musicList) {
                    // Music rows are also fetched when the size reads "0M", which the adapter
                    // likewise shows as unknown.
                    if (TextUtils.isEmpty(yuVid.size)||(yuVid.size!=null && yuVid.size.equals("0M"))) {
                        String message = DownTaskUtlis.getJsonByInternet(yuVid.url);
                        Log.e("size=====", "" + message);
                        if (message != null) {
                            yuVid.size = message;
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread so the worker can trigger list refreshes. Messages arriving before
     * onCreateView find no adapter and are dropped, but the stored size is still shown once the
     * adapter is built.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window from the values stored under "width" and "height" (360 and 640 when
        // none are stored), less U.dip2px(60) and U.dip2px(90); the dialog window exists by this
        // point.
        getDialog().getWindow().setLayout(U.getPreferences("width", 360) - U.dip2px(60.0F), U.getPreferences("height", 640) - U.dip2px(90.0F));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("styleNum", styleNum);
        outState.putSerializable("yuBean", yuBean);
        outState.putSerializable("listHashMap", listHashMap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what the full constructor set, since recreation goes through the no-argument
        // one; the size thread is not restarted, so only sizes fetched before saving come back.
        if (savedInstanceState != null) {
            styleNum = savedInstanceState.getInt("styleNum");
            yuBean = (YuBean) savedInstanceState.getSerializable("yuBean");
            listHashMap = (HashMap<String, ArrayList<YuVid>>) savedInstanceState.getSerializable("listHashMap");
        }
        int style = 0;
        // Any value outside 0 to 3 leaves style at 0, which is STYLE_NORMAL.
        switch (styleNum) {
            case 0:
                style = DialogFragment.STYLE_NORMAL;
                break;
            case 1:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
            case 2:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
        }
        setStyle(style, 0);
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        createView = inflater.inflate(R.layout.layout_video_info_dialog,
                container, false);
        init();
        return createView;
    }

    private void init() {
        downList = createView.findViewById(R.id.down_list);
        video_name = createView.findViewById(R.id.fooer);
        video_img = createView.findViewById(R.id.iv_icon);
        text_cancel = createView.findViewById(R.id.text_cacel);
        text_yes = createView.findViewById(R.id.text_yes);
        tvTime = createView.findViewById(R.id.tv_time);
        video_name.setText(yuBean.getTitle());
        tvTime.setText(yuBean.getTime());
        Glide.with(getActivity()).load(yuBean.getIcon()).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).into(video_img);
        // The confirm view goes to the adapter so that selecting a row can restyle it.
        adapter = new VideoInfoAdapter(getActivity(), text_yes, listHashMap);
        downList.setAdapter(adapter);
        downList.setGroupIndicator(null);
        // With every group still collapsed, the item count equals the group count, here 2, so each
        // group gets expanded.
        int groupCount = downList.getCount();
        for (int i = 0; i < groupCount; i++) {
            downList.expandGroup(i);
        }
        text_cancel.setOnClickListener(downCancel);
        text_yes.setOnClickListener(downClick);
    }

    View.OnClickListener downCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
    View.OnClickListener downClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adapter != null) {
                final YuVid yuVid = adapter.getYuVid();
                if (yuVid == null) {
                    U.showToast("Plaese select one to download");
                } else {
                    // The picker closes before either the download or the mobile-data prompt.
                    dismiss();
                    // On mobile data a confirmation is shown unless
                    // UserManager.isMobileDataNoDialog is set; any other connection type downloads
                    // at once.
                    if (U.getNetWorkConnectionType() == ConnectivityManager.TYPE_MOBILE) {
                        if (UserManager.isMobileDataNoDialog) {
                            downLoad(yuVid);
                        } else {
                            showIsPlayDialog(yuVid);
                        }
                    } else {
                        downLoad(yuVid);
                    }

                }

            }


        }
    };

    /**
     * Cancel does nothing; only OK starts the download.
     */
    private void showIsPlayDialog(final YuVid yuVid) {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(U.getResString(R.string.network_no_wifi_downloading)).setNegativeButton(U.getResString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


            }
        }).setPositiveButton(U.getResString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downLoad(yuVid);
            }
        })
                .create().show();


    }

    private void downLoad(YuVid yuVid) {
        // Fills the fields the download manager reads; with title "Clip" and ext "mp4" the name
        // becomes "Clip.mp4".
        yuVid.name = yuBean.getTitle() + "." + yuVid.ext;
        yuVid.videoUrl = yuVid.url;
        yuVid.iconUrl = yuBean.getIcon();
        yuVid.videoId = yuBean.getId();
        FBDownLoadManager.addTask(yuVid);
        // Uses the application context because the fragment has already been dismissed.
        Toast.makeText(GlobalApp.getInstance().getContext(), U.getResString(R.string.task_added), Toast.LENGTH_LONG).show();
        if (downloadListener != null) {
            downloadListener.startDownload();
        } else {
            // Without a listener, the start is broadcast as an EventBean with code -999.
            EventBus.getDefault().post(new EventBean(-999));
        }
    }


    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface DownloadListener {
        void startDownload();
    }


}
