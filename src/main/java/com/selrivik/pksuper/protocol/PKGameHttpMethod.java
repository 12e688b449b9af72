/*
 * POST is the only method, and its name becomes the request method.
 */
package com.selrivik.pksuper.protocol;

// 网络请求方法
public enum PKGameHttpMethod {
    POST
}
