package com.braterio.app.detail;

import android.content.Context;

import chuangyuan.ycj.videolibrary.listener.DataSourceListener;

/**
 * The data source handed to ExoUserPlayer by the player screens.
 */
public class DataSource implements DataSourceListener {
    private Context context;

    public DataSource(Context context) {
        this.context = context;
    }
}
