/*
 * Turns an RxJava Subscriber's failures into user feedback: subclasses only need to supply onNext,
 * onError sorts the error by its type, and onCompleted does nothing.
 */
package com.minonor.mahua.network;

import com.minonor.mahua.AppToast;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Subscriber抽象类，处理Observer的onError事件
 * @param <T> 结果类型
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    /**
     * 捕获网络异常
     * @param e Throwable
     */
    @Override
    public void onError(Throwable e) {
        // A connection-level IOException shows one fixed toast, an HTTP error response goes to
        // ErrorManager so its body can be read, and any other throwable is only printed.
        if (e instanceof IOException) {
            AppToast.showToast("网络错误");
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ErrorManager.parseError(httpException);
        } else {
            e.printStackTrace();
        }
    }
}
