/*
 * Bundles what one request needs (URL, method, signed parameters and callback), and each instance
 * creates its own requester.
 */
package com.selrivik.pksuper.protocol;

import lombok.AllArgsConstructor;

// 网络请求任务的信息
@AllArgsConstructor
final class PKGameHttpEngineInfo {

    final String url;
    final PKGameHttpMethod httpMethod;
    final PKGameHttpSignGenerator requestParams;
    final PKGameHttpResponseInterface handler;
    final PKGameHttpRequester requester = new PKGameHttpRequester();
}
