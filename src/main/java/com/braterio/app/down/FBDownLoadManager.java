/*
 * Wraps the OkDownload singleton in static helpers for the app's download list. init sets the
 * download folder and allows three downloads at a time, then rebuilds tasks for every record saved
 * in the download database. addTask queues one bean's URL with the bean attached as extra data.
 * The list getters rebuild tasks from the database on each call. getDownloadTask also recomputes
 * the public static counters that list rows read afterwards. init has to run before startAll or
 * pauseAll, because only init sets the okDownload field.
 */
package com.braterio.app.down;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.braterio.app.bean.YuVid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理器
 */

public class FBDownLoadManager {

    /**
     * Ends with a slash, so a bare file name can be appended directly, as DownLoadAdapter does
     * when it looks for a file to delete.
     */
    public static final String dic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fbdown/";
    private static OkDownload okDownload;
    /**
     * Only getDownloadTask writes these counters, so they hold the figures from its latest call,
     * not live values.
     */
    public static int downloadingNum = 0;       //正在下载的数量
    public static int downloadfinishNum =0;     //下载完成的数量
    public static long downloadfinishSize =0;     //下载完成的总大小
    public static int downloadVideoNum = 0;
    public static long downloadfinishVideoSize =0;

    public static int downloadMusicNum = 0;
    public static long downloadfinishMusicSize =0;

    private FBDownLoadManager() {
        // 此工具类不能实例化
    }

    /**
     * 初始化okdown
     */
    public static void init() {
        okDownload = OkDownload.getInstance();
        okDownload.setFolder(dic);
        //同一时间正在下载任务个数
        okDownload.getThreadPool().setCorePoolSize(3);
        //获取所有的任务
        List<Progress> list = DownloadManager.getInstance().getAll();
        //恢复所有任务
        if (list != null) {
            // restore builds task objects for the saved progress records so that later lookups
            // find them. It does not start them.
            OkDownload.restore(list);
        }
    }

    /**
     * 添加下载任务
     */
    public static void addTask(YuVid videoBean) {
        // A "/" in the title would become a subdirectory of the download folder, so "a/b" is
        // stored as "a_b". This changes the bean's own name, which is also the bean attached as
        // extra1.
        videoBean.name = videoBean.name.replace("/", "_");
        GetRequest<File> request = OkGo.get(videoBean.videoUrl);
        // The URL is the task tag and the listener's tag. extra1 carries the bean so list rows can
        // read its icon, name, format and time. save writes the record to the database before
        // start, so restore can find it later.
        OkDownload.request(videoBean.videoUrl, request).
                extra1(videoBean).
                fileName(videoBean.name).
                register(new FBDownLoadListener(videoBean.videoUrl)).save().start();
    }

    /**
     * 获取正在下载
     *
     * @return
     */
    public static List<DownloadTask> getDownLoading() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Gives a new list of tasks built from the records still in the downloading state.
        return OkDownload.restore(downloadManager.getDownloading());
    }

    /**
     * 获取已下载完成
     *
     * @return
     */
    public static List<DownloadTask> getDownLoadFinish() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        return OkDownload.restore(downloadManager.getFinished());
    }

    /**
     * 获取下载界面顶部数据
     *
     * @return
     */
    public static List<DownloadTask> getDownloadTask() {
        // Returns at most two tasks: the first downloading task and the first finished task, for
        // the summary rows. It also refreshes the static counters, which start again from zero
        // on every call.
        List<DownloadTask> list = new ArrayList<>();
        downloadingNum = 0;
        downloadfinishNum = 0;
        List<DownloadTask> downloadinglist = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        List<DownloadTask> downloadfinishlist = OkDownload.restore(DownloadManager.getInstance().getFinished());
        if (downloadinglist != null && !downloadinglist.isEmpty()) {
            list.add(downloadinglist.get(0));
            downloadingNum = downloadinglist.size();
        }
        // The sizes add up currentSize over finished tasks. Only tasks whose bean has a format are
        // split into music or video, so the two counts can add up to less than downloadfinishNum.
        // Example: finished tasks of 2 MB audio, 5 MB mp4 and 1 MB with no bean give a total of 8
        // MB, music 2 MB and video 5 MB.
        downloadfinishSize =0;
        downloadfinishMusicSize=0;
        downloadfinishVideoSize=0;
        downloadMusicNum=0;
        downloadVideoNum=0;
        if (downloadfinishlist != null && !downloadfinishlist.isEmpty()) {
            list.add(downloadfinishlist.get(0));
            downloadfinishNum = downloadfinishlist.size();
            for (int i = 0; i < downloadfinishlist.size(); i++) {
                downloadfinishSize+=downloadfinishlist.get(i).progress.currentSize;
                YuVid videoBean = (YuVid) downloadfinishlist.get(i).progress.extra1;
                if (videoBean != null && videoBean.format != null) {
                    if (TextUtils.equals("audio", videoBean.format)) {
                        downloadMusicNum++;
                        downloadfinishMusicSize+=downloadfinishlist.get(i).progress.currentSize;
                    } else {
                        downloadVideoNum++;
                        downloadfinishVideoSize+=downloadfinishlist.get(i).progress.currentSize;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 启动下载
     */
    public static void startAll() {
        // Uses the instance set in init, so calling this before init fails on a null field.
        okDownload.startAll();
    }

    /**
     * 停止下载
     */
    public static void pauseAll() {
        okDownload.pauseAll();

    }


}
