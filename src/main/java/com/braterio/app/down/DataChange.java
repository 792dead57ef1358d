/*
 * Lazily created process-wide Observable; getInstance is synchronized so concurrent first calls
 * cannot create two instances.
 */
package com.braterio.app.down;

import java.util.Observable;

/**
 * 下载数据的被观察者（单例），DataWatcher 在这里注册
 */
public class DataChange extends Observable {

    private static DataChange instance;

    private DataChange() {
    }

    public static synchronized DataChange getInstance() {
        if (instance == null) {
            instance = new DataChange();
        }
        return instance;
    }
}
