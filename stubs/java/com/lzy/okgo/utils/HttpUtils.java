// Stand-in for OkGo 3's helpers (com.lzy.okgo.utils.HttpUtils), written for this app.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class HttpUtils {

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Posts to the main looper (always posted, so the callbacks keep their order). */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
