// Stand-in for OkGo 3's transfer state (com.lzy.okgo.model.Progress), written for this app: one
// download's record, the row DownloadManager stores.
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

import java.io.Serializable;

public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    /** -1 while the size is not known. */
    public long totalSize = -1;
    public long currentSize;
    /** Bytes per second. */
    public transient long speed;
    public int status = NONE;
    /** Creation time; the stored lists come back in this order. */
    public long date;
    public Serializable extra1;
    public transient Throwable exception;
    public transient Request<?, ? extends Request> request;
}
