// Stand-in for OkServer 2's download manager (com.lzy.okserver.OkDownload), written for this app:
// the folder, the thread pool and the live tasks by tag.
package com.lzy.okserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private String folder;
    /** Runs at most corePoolSize downloads at once; the others wait in the queue. */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "OkDownload");
                thread.setDaemon(true);
                return thread;
            });
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    /** The context the tasks in the map belong to; a new one (OkGo.init again) drops them. */
    private Context boundContext;

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public synchronized Map<String, DownloadTask> getTaskMap() {
        Context context = OkGo.getInstance().getContext();
        if (context != boundContext) {
            // Tasks of the former application stop by themselves once they are out of the map.
            taskMap.clear();
            boundContext = context;
        }
        return taskMap;
    }

    /** The task of this tag when there is one, else a new, unsaved one downloading the request's url. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        Map<String, DownloadTask> tasks = INSTANCE.getTaskMap();
        DownloadTask task = tasks.get(tag);
        if (task == null) {
            Progress progress = new Progress();
            progress.tag = tag;
            progress.url = request.getUrl();
            progress.request = request;
            progress.folder = INSTANCE.folder;
            progress.fileName = fileNameOf(request.getUrl());
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
            progress.date = System.currentTimeMillis();
            task = new DownloadTask(progress);
            tasks.put(tag, task);
        }
        return task;
    }

    /** One task per stored record: the live task of its tag, or a new one made from the record. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        Map<String, DownloadTask> tasks = INSTANCE.getTaskMap();
        List<DownloadTask> list = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = tasks.get(progress.tag);
            if (task == null) {
                // Nothing runs for a record read back from the database.
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                }
                task = new DownloadTask(progress);
                tasks.put(progress.tag, task);
            }
            list.add(task);
        }
        return list;
    }

    public void startAll() {
        for (DownloadTask task : getTaskMap().values()) {
            if (task.progress.status != Progress.FINISH) {
                task.start();
            }
        }
    }

    public void pauseAll() {
        for (DownloadTask task : getTaskMap().values()) {
            task.pause();
        }
    }

    private static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download_" + Integer.toHexString(url.hashCode()) : name;
    }
}
