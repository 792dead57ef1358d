package com.braterio.app.down;

import java.util.Observable;
import java.util.Observer;

/**
 * 下载任务监听抽象类
 */
public abstract class DataWatcher implements Observer {

    public DataWatcher() {

    }
    /**
     * 观察的数据更新
     * @param o 被观察者对象
     * @param data  被观察者更新的数据
     */
    @Override
    public void update(Observable o, Object data) {
    }
}
