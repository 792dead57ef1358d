package com.braterio.app.retrofit;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Turns the Rx callbacks into onSuccess / onFailure, with onFinish after either.
 */
public abstract class ApiCallback<M> extends Subscriber<M> {

    public abstract void onSuccess(M model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();

    @Override
    public void onNext(M model) {
        onSuccess(model);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String msg;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            msg = "HTTP " + httpException.code() + " " + httpException.message();
        } else {
            // Some exceptions carry no message, and Log.e needs one.
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        onFailure(msg);
        onFinish();
    }

    @Override
    public void onCompleted() {
        onFinish();
    }
}
