package com.braterio.app.base;

import com.braterio.app.retrofit.ApiStores;
import com.braterio.app.retrofit.AppClient;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view and the running requests. Requests run on the io scheduler and report on the main
 * thread; detachView drops the view and cancels whatever is still running.
 */
public class BasePresenter<V> {

    public V mvpView;
    protected ApiStores apiStores = AppClient.retrofit().create(ApiStores.class);
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        this.mvpView = null;
        // Once unsubscribed, later requests are dropped too, so no callback finds mvpView null.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Raw types on purpose: callers pair an Observable with a callback of another type argument.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
}
