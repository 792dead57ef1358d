package com.braterio.app.down;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.braterio.app.bean.EventBean;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Listener every added task gets: a task that finishes or is removed asks the badge to recount.
 */
public class FBDownLoadListener extends DownloadListener {

    public FBDownLoadListener(String tag) {
        super(tag);
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }

    @Override
    public void onFinish(File file, Progress progress) {
        EventBus.getDefault().post(new EventBean(-999));
    }

    @Override
    public void onRemove(Progress progress) {
        EventBus.getDefault().post(new EventBean(-999));
    }
}
