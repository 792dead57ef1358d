/*
 * Callbacks a screen implements to show loading, network-error and empty states.
 */
package com.braterio.app.base;

public interface BaseView {

    void showLoading();
    void hideLoading();
    void showNetError();
    void showEmpty();

}
