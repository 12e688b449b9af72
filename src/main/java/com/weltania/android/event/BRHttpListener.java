/*
 * Turns one request outcome into exactly one callback, either success with the body or failure.
 */
package com.weltania.android.event;

/**
 * 网络请求回调，均在主线程
 */
public abstract class BRHttpListener {

    protected abstract void onSuccess(String body) throws Throwable;

    protected abstract void onFailure(Throwable error, String msg);

    // 分发结果：error 为空时 onSuccess，onSuccess 抛出或请求出错时 onFailure
    public final void dispatch(String body, Throwable error) {
        if (error == null) {
            try {
                onSuccess(body);
                return;
            } catch (Throwable e) {
                error = e;
            }
        }
        // Both a request error and an exception thrown by onSuccess land here, and msg is that
        // error's toString, such as "java.net.ConnectException: …".
        onFailure(error, error.toString());
    }
}
