/*
 * Pairs a view that receives a loaded list or an error message with a presenter that loads by
 * type, tag, size and direction.
 */
package com.braterio.app.base;

import java.util.ArrayList;

public interface BaseContract {
    interface View<T> extends BaseView {
        void getDataSuccess(ArrayList<T> t);
        void getDataFail(String errorMsg);
    }
    interface Presenter {
        void initData(String type,String tag,int pageSize,int direction);
    }

}
