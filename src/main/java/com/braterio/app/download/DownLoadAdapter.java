/*
 * Lists download tasks in a RecyclerView in one of three modes: the summary (TYPE_ALL), the
 * finished list or the downloading list. Binding a row registers a ListDownLoadListener on its
 * task under the tag type + "_" + progress.tag, and the holder keeps the same String, so progress
 * reaches only a row still bound to it. The map of selected rows uses the same keys. Checkbox
 * changes, select-all and deleteTask share that map and report through OnItemChooseListener. Data
 * reloads go through FBDownLoadManager. A finished download and a deletion post EventBean(-999) on
 * EventBus. unRegister removes this mode's listeners from every task in OkDownload's task map.
 */
package com.braterio.app.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.braterio.app.R;
import com.braterio.app.bean.EventBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.utils.U;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载管理adapter
 */

public class DownLoadAdapter extends RecyclerView.Adapter<DownLoadAdapter.ViewHolder> {


    /**
     * The mode picks the data source in updateData, the tag prefix, and which size text bind and
     * refresh show.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_ING = 2;
    private EmptyListener emptyListener;
    private Context context;
    private NumberFormat numberFormat;
    private List<DownloadTask> values;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemNumListener onItemNumListener;
    private OnItemChooseListener onItemChooseListener;
    private int type;
    /**
     * Selected rows keyed by createTag, so a key carries this adapter's type prefix.
     */
    private Map<String, DownloadTask> map = new HashMap<>();
    private boolean checkboxIsVisible = false;

    public DownLoadAdapter(Context context, List<DownloadTask> values, int type) {
        this.context = context;
        // Percent format with at least one decimal. Example: 0.4567 shows as "45.7%" in a locale
        // that uses a point.
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(1);    //小数点后保留几位
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.values = values;
        this.type = type;
    }

    /**
     * 设置checkbox是否可见
     *
     * @param b
     */
    public void setCheckVisible(boolean b) {
        // Each change of visibility clears the selection. Hiding also tells the listener that not
        // everything is chosen, so onItemChooseListener must be set before this is called with
        // false.
        checkboxIsVisible = b;
        if (!map.isEmpty()) {
            map.clear();
        }
        if (!b) {
            onItemChooseListener.chooseChanged(false);
        }

        notifyDataSetChanged();
    }

    /**
     * 全选和全不选
     *
     * @param b
     */
    public void setChooseAll(boolean b) {
        // Fills or empties the map without calling the choose listener directly. The rows re-bind
        // and their checkboxes follow the map.
        if (b) {
            map.clear();
            for (DownloadTask task : values) {
                String tag = createTag(task);
                map.put(tag, task);
            }
        } else {
            map.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * For each selected task, remove(true) drops the task and asks OkDownload to delete its file.
     * The file at filePath is then deleted, or the file with the same name in the download folder
     * when filePath no longer exists. It then clears the selection, reports the empty map (so
     * onItemChooseListener must be set) and posts the event. With nothing selected it does
     * nothing.
     */
    public void deleteTask() {
        if (!map.isEmpty()) {
            for (Iterator<Map.Entry<String, DownloadTask>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, DownloadTask> item = it.next();
                item.getValue().remove(true);
                File file = new File(item.getValue().progress.filePath);
                if (!file.exists()) {
                    file = new File(FBDownLoadManager.dic + item.getValue().progress.fileName);
                }
                file.delete();
            }
            map.clear();
            onItemChooseListener.checkMapSize(map);
            EventBus.getDefault().post(new EventBean(-999));
        }
    }

    /**
     * 按列表类型重新加载数据
     * @param type  列表类型
     */
    public void updateData(int type) {
        // The parameter shadows the field, so the field type stays the same. TYPE_ALL also
        // refreshes FBDownLoadManager's counters, which finished summary rows display. An unknown
        // type keeps the current list.
        switch (type) {
            case TYPE_ALL:
                values = FBDownLoadManager.getDownloadTask();
                break;
            case TYPE_FINISH:
                values = FBDownLoadManager.getDownLoadFinish();
                break;
            case TYPE_ING:
                values = FBDownLoadManager.getDownLoading();
                break;
            default:
                break;
        }
        // An empty finished or downloading list goes to the empty listener instead of a refresh.
        // The summary always refreshes.
        if ((type == TYPE_ING || type == TYPE_FINISH) && values.isEmpty()) {
            if (emptyListener != null) {
                emptyListener.showEmpty();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public void updateList(ArrayList<DownloadTask> list) {
        // Takes the given list as it is, without asking FBDownLoadManager.
        this.values = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View v = inflater.inflate(R.layout.item_downloading, parent, false);
        // 实例化viewholder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 绑定数据
        final DownloadTask task = values.get(position);
        // The listener and the holder get this same String instance. onProgress relies on that,
        // because it compares by identity.
        String tag = createTag(task);
        task.register(new ListDownLoadListener(tag, holder, task));
        holder.setTag(tag);
        holder.setTask(task);
        // refresh runs before bind, so bind has the last word on which views a finished row shows.
        holder.refresh(task.progress);
        holder.bind();
        holder.itemView.setTag(task);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, task);

                }
            }
        });
    }

    public void unRegister() {
        // Tags come from createTag with this adapter's type, so only listeners added by an adapter
        // of the same type are removed.
        Map<String, DownloadTask> taskMap = OkDownload.getInstance().getTaskMap();
        for (DownloadTask task : taskMap.values()) {
            task.unRegister(createTag(task));
        }
    }

    private String createTag(DownloadTask task) {
        // Example: type 1 and progress tag "abc" give "1_abc".
        return type + "_" + task.progress.tag;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return values == null ? 0 : values.size();
    }

    /**
     * 接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, DownloadTask task);
    }

    public interface OnItemChooseListener {
        void chooseChanged(boolean b);

        void checkMapSize(Map map);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 接口
     */
    public interface OnItemNumListener {
        void finishThisActivity();
    }

    public void setOnItemNumListener(OnItemNumListener onItemNumListener) {
        this.onItemNumListener = onItemNumListener;
    }

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener;
    }

    /**
     * Remembers the task and tag of the row it shows now. Both change when RecyclerView reuses the
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        ImageView icon;
        ImageView music_icon;
        TextView netSpeed, name, downloadSize, downloadExt, downloadDate, newtag;
        ImageView downloadState, ivFinishGone;
        ProgressBar pbProgress;
        CheckBox checkBox;
        private DownloadTask task;
        private String tag;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            ivFinishGone = itemView.findViewById(R.id.iv_download_finish_gone);
            music_icon = itemView.findViewById(R.id.music_icon);
            downloadState = itemView.findViewById(R.id.download_state);
            newtag = itemView.findViewById(R.id.new_tag);
            name = itemView.findViewById(R.id.name);

            downloadSize = itemView.findViewById(R.id.downloadSize);
            downloadExt = itemView.findViewById(R.id.downloadSize3);
            downloadDate = itemView.findViewById(R.id.downloadSize5);

            netSpeed = itemView.findViewById(R.id.netSpeed);
            pbProgress = itemView.findViewById(R.id.progress_bar);
            checkBox = itemView.findViewById(R.id.checkbox);

        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void bind() {
            // A task without a bean falls back to the default image and its file name. Glide.clear
            // stops an earlier load into this reused ImageView from showing.
            Progress progress = task.progress;
            YuVid vb = (YuVid) progress.extra1;
            if (vb != null) {
                Glide.with(context).load(vb.iconUrl).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).into(icon);
                name.setText(vb.name);
                if (TextUtils.equals(vb.format, "audio")) {
                    music_icon.setVisibility(View.VISIBLE);
                } else {
                    music_icon.setVisibility(View.GONE);
                }
                // Only the finished list shows extension, date and file size in this row.
                if (type == TYPE_FINISH) {
                    setDownloadSizeViews(progress.currentSize, vb.time, vb.ext);
                }
            } else {
                Glide.clear(icon);
                icon.setImageResource(R.mipmap.default_img);
                music_icon.setVisibility(View.GONE);
                name.setText(progress.fileName);
            }
            // Finished rows hide the progress bar, speed and state icon.
            if (progress.status == Progress.FINISH) {
                pbProgress.setVisibility(View.GONE);
                netSpeed.setVisibility(View.GONE);
                downloadState.setVisibility(View.GONE);
            } else {
                pbProgress.setVisibility(View.VISIBLE);
                netSpeed.setVisibility(View.VISIBLE);
                downloadState.setVisibility(View.VISIBLE);
            }
            // The holder is its own checkbox listener and stays attached from an earlier bind.
            // These setChecked calls can therefore run onCheckedChanged, which puts or removes
            // this row's current tag.
            if (map.containsKey(tag)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if (checkboxIsVisible) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            checkBox.setOnCheckedChangeListener(this);

        }

        /**
         * 类型为已下载时的控件赋值
         */
        private void setDownloadSizeViews(long currentSize, String time, String ext) {
            // A task with no stored finish date shows today's date. The extension is shown
            // upper-case, so "mp4" becomes "MP4".
            String ftime = time;
            if (time == null || "".equals(time)) {
                ftime = getTime();
            }
            downloadExt.setVisibility(View.VISIBLE);
            downloadExt.setText(ext.toUpperCase());
            downloadDate.setVisibility(View.VISIBLE);
            downloadSize.setText(U.getDataSize(currentSize));
            downloadDate.setText(ftime);
            downloadSize.setGravity(Gravity.CENTER_VERTICAL);
        }

        public Object getTag() {
            return tag;
        }

        public void refresh(Progress progress) {
            // The status picks the text and the state icon. Only LOADING shows speed, as the
            // formatted size per second.
            switch (progress.status) {
                case Progress.NONE:
                    downloadState.setVisibility(View.VISIBLE);
                    netSpeed.setText(R.string.stop);
                    downloadState.setImageResource(R.mipmap.video_downloading);
                    break;
                case Progress.PAUSE:
                    downloadState.setVisibility(View.VISIBLE);
                    netSpeed.setText(R.string.pause);
                    downloadState.setImageResource(R.mipmap.video_downloading);
                    break;
                case Progress.ERROR:
                    downloadState.setVisibility(View.VISIBLE);
                    netSpeed.setText(R.string.downloaderror);
                    downloadState.setImageResource(R.mipmap.video_downloading);
                    break;
                case Progress.WAITING:
                    downloadState.setVisibility(View.VISIBLE);
                    netSpeed.setText(R.string.waiting);
                    downloadState.setImageResource(R.mipmap.video_pause);
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    netSpeed.setText(String.format("%s/s", speed));
                    downloadState.setImageResource(R.mipmap.video_pause);
                    break;
                case Progress.FINISH:
                    netSpeed.setText(R.string.finish);
                    downloadState.setVisibility(View.GONE);
                    ivFinishGone.setVisibility(View.GONE);
                    // The summary's finished row shows the total finished size from the last
                    // getDownloadTask call, not this task's size.
                    if (type == TYPE_ALL) {
                        downloadSize.setText(U.getDataSize(FBDownLoadManager.downloadfinishSize));
                    }
                    // The finished list shows this task's size and date, and the "new" label when
                    // the bean's isnewtag is set.
                    if (type == TYPE_FINISH && progress.extra1 != null) {
                        String time = ((YuVid) progress.extra1).time;
                        setDownloadSizeViews(progress.currentSize, time, ((YuVid) progress.extra1).ext);
                        if (((YuVid) progress.extra1).isnewtag) {
                            newtag.setVisibility(View.VISIBLE);
                        } else {
                            newtag.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            // The bar uses a range of 0 to 10000 to keep two decimal places of the fraction.
            // Example: 0.4567 sets the bar to 4567. A finished row of the summary or the finished
            // list keeps the size set above instead of the percentage.
            pbProgress.setMax(10000);
            pbProgress.setProgress((int) (progress.fraction * 10000));
            if (progress.status != Progress.FINISH || type == TYPE_ING) {
                downloadSize.setText(numberFormat.format(progress.fraction));
            }
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (onItemChooseListener != null) {
                if (isChecked) {
                    map.put(tag, task);
                    if (map.size() == values.size()) {
                        onItemChooseListener.chooseChanged(true);
                    }
                } else {
                    map.remove(tag);
                    onItemChooseListener.chooseChanged(false);

                }
                onItemChooseListener.checkMapSize(map);
            }


        }
    }

    /**
     * Bound at bind time to one holder and one task. The holder may show another row by the time a
     * callback runs.
     */
    private class ListDownLoadListener extends DownloadListener {
        private ViewHolder holder;
        private DownloadTask task;

        public ListDownLoadListener(String tag, ViewHolder holder, DownloadTask task) {
            super(tag);
            this.holder = holder;
            this.task = task;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Compares by identity: the holder and this listener share the String made in one
            // onBindViewHolder call. Once the holder is bound again, even to the same task, this
            // listener stops refreshing it.
            if (tag == holder.getTag()) {
                holder.refresh(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Only logs. It changes no row and no counter.
            Log.e("TGA", "下载出错" + progress.exception);
            if (progress.exception != null) {
                progress.exception.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            // Stamps the MM-dd finish date into the bean (when there is one), saves it with this
            // listener's task, whatever the holder shows now, reloads this list and posts
            // EventBean(-999).
            YuVid vb = (YuVid) progress.extra1;
            if (vb != null) {
                vb.time = getTime();
                task.extra1(vb).save();
            }
            // Reloads with the adapter's own type, which also updates the summary counters when
            // this is the summary list.
            updateData(type);
            EventBus.getDefault().post(new EventBean(-999));
        }

        @Override
        public void onRemove(Progress progress) {
            // Deletes the file at the task's stored path when OkDownload reports the task removed.
            HttpUtils.deleteFile(progress.filePath);
        }
    }

    /**
     * Month and day only, two digits each, joined by a hyphen, in the default locale, with no
     * year.
     */
    private String getTime() {
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(new Date(System.currentTimeMillis()));
    }

    public void setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and be passed to
     * setEmptyListener.
     */
    interface EmptyListener {
        void showEmpty();
    }
}
