/*
 * Callbacks for one request, each receiving its task id: sent, success body, cancelled or
 * exception.
 */
package com.selrivik.pksuper.protocol;

// 网络请求的回调
public interface PKGameHttpResponseInterface {

    void onSendRequest(int taskId);

    void onResponseSuccess(int taskId, String result);

    void onCancel(int taskId);

    void onException(int taskId, Exception e);
}
