/*
 * Abstract callback base whose getHttpResponseInterface simply returns the instance itself.
 */
package com.selrivik.pksuper.protocol;

// 调用方实现回调，引擎由此取得回调
public abstract class PKGameHttpResponseHander implements PKGameHttpResponseInterface {

    PKGameHttpResponseInterface getHttpResponseInterface() {
        return this;
    }
}
