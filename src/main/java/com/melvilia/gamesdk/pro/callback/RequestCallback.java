/*
 * Result callback for network requests; ApiRequest invokes at most one of these per request on the
 * main thread.
 */
package com.melvilia.gamesdk.pro.callback;

/**
 * 网络请求回调，在主线程执行
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(Throwable ex, boolean isOnCallback);
}
