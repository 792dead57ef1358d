// Stand-in for OkServer 2's DownloadTask (com.lzy.okserver.download), written for this app: one
// download of progress.url into progress.filePath on OkDownload's pool, resumable, kept in SQLite.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Listener callbacks run on the main thread. The status goes WAITING (start) → LOADING (with
 * onProgress about three times a second) → FINISH (onFinish) or ERROR (onError); pause() makes it
 * PAUSE. The record is written to the database on each change while the task is the live one of
 * its tag in OkDownload's map.
 */
public class DownloadTask {

    /** Told when the server refuses the stored url (a 4xx answer), instead of an error. */
    public interface ReloadUrlListener {
        void reloadUrl();
    }

    private static final long NOTIFY_INTERVAL = 300;

    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private ReloadUrlListener reloadUrlListener;
    /** The current run; a pause or a removal cancels it. */
    private Run run;

    private static class Run {
        volatile boolean canceled;
        volatile Call call;
        Future<?> future;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /** Replaces the listener registered with the same tag. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public void setReloadUrlListener(ReloadUrlListener reloadUrlListener) {
        this.reloadUrlListener = reloadUrlListener;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** The file's name inside the task's folder. */
    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = new File(progress.folder, fileName).getAbsolutePath();
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        if (progress.status == Progress.FINISH && new File(progress.filePath).exists()) {
            notifyFinish(new File(progress.filePath));
            return;
        }
        progress.status = Progress.WAITING;
        progress.speed = 0;
        progress.exception = null;
        saveIfLive();
        post(l -> l.onStart(progress));
        post(l -> l.onProgress(progress));
        final Run current = new Run();
        run = current;
        current.future = OkDownload.getInstance().getThreadPool().submit(() -> download(current));
    }

    /** Stops a waiting or running download; the status becomes PAUSE. */
    public synchronized void pause() {
        if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
            return;
        }
        cancelRun();
        progress.status = Progress.PAUSE;
        progress.speed = 0;
        saveIfLive();
        post(l -> l.onProgress(progress));
    }

    /** Stops the download, forgets the task (database and OkDownload's map), deletes the file if asked. */
    public void remove(boolean deleteFile) {
        synchronized (this) {
            cancelRun();
        }
        Map<String, DownloadTask> tasks = OkDownload.getInstance().getTaskMap();
        if (tasks.get(progress.tag) == this) {
            tasks.remove(progress.tag);
        }
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile) {
            HttpUtils.deleteFile(progress.filePath);
        }
        post(l -> l.onRemove(progress));
    }

    private void cancelRun() {
        if (run != null) {
            run.canceled = true;
            if (run.future != null) {
                run.future.cancel(false);
            }
            Call call = run.call;
            if (call != null) {
                call.cancel();
            }
            run = null;
        }
    }

    /** Worker side: true while this run still counts (not paused or removed, task still live). */
    private boolean active(Run current) {
        return !current.canceled && OkDownload.getInstance().getTaskMap().get(progress.tag) == this;
    }

    private void download(Run current) {
        File file = new File(progress.filePath);
        long offset = 0;
        if (file.exists() && progress.currentSize > 0 && file.length() >= progress.currentSize) {
            offset = progress.currentSize;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(progress.url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        current.call = call;
        try (Response response = call.execute()) {
            if (response.code() >= 400 && response.code() < 500 && reloadUrlListener != null) {
                final ReloadUrlListener listener = reloadUrlListener;
                if (setStatus(current, Progress.ERROR)) {
                    HttpUtils.runOnUiThread(listener::reloadUrl);
                }
                return;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (response.code() != 206) {
                // The server sent the whole file.
                offset = 0;
            }
            long length = response.body().contentLength();
            progress.totalSize = length < 0 ? -1 : offset + length;
            progress.currentSize = offset;
            if (!setStatus(current, Progress.LOADING)) {
                return;
            }
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw");
                 InputStream in = response.body().byteStream()) {
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastSize = offset;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= NOTIFY_INTERVAL) {
                        progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                        lastTime = now;
                        lastSize = progress.currentSize;
                        if (!setStatus(current, Progress.LOADING)) {
                            return;
                        }
                    }
                }
            }
            progress.totalSize = progress.currentSize;
            if (setStatus(current, Progress.FINISH)) {
                notifyFinish(file);
            }
        } catch (Throwable e) {
            synchronized (this) {
                if (!active(current)) {
                    return;
                }
                progress.exception = e;
            }
            if (setStatus(current, Progress.ERROR)) {
                post(l -> l.onError(progress));
            }
        }
    }

    /**
     * Worker side: sets the status (and the fraction), saves and posts onProgress, unless the run
     * no longer counts; returns whether it still does.
     */
    private synchronized boolean setStatus(Run current, int status) {
        if (!active(current)) {
            return false;
        }
        progress.status = status;
        if (status == Progress.FINISH) {
            progress.fraction = 1;
            progress.speed = 0;
        } else if (progress.totalSize > 0) {
            progress.fraction = (float) progress.currentSize / progress.totalSize;
        }
        if (status == Progress.ERROR) {
            progress.speed = 0;
        }
        if (status != Progress.LOADING) {
            run = null;
        }
        save();
        post(l -> l.onProgress(progress));
        return true;
    }

    private void notifyFinish(final File file) {
        post(l -> l.onFinish(file, progress));
    }

    private void saveIfLive() {
        if (OkDownload.getInstance().getTaskMap().get(progress.tag) == this) {
            save();
        }
    }

    /** Runs the call for every registered listener on the main thread. */
    private void post(final Consumer<DownloadListener> call) {
        HttpUtils.runOnUiThread(() -> {
            List<DownloadListener> list = new ArrayList<>(listeners.values());
            for (DownloadListener listener : list) {
                call.accept(listener);
            }
        });
    }
}
