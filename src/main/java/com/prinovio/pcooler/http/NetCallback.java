/*
 * Base callback for network requests; every success and failure overload has an empty body, so a
 * subclass overrides only those its request path calls, keyed by URL, tag or request id.
 */
package com.prinovio.pcooler.http;

import java.io.InputStream;

public abstract class NetCallback {


    /**
     * 请求成功时执行
     * @param data 数据
     */
    public void onSuccess(String API_URL, InputStream data, long length){

    }
    public void onSuccess(int requestId, String data){

    }
    public void onSuccess(int requestId, InputStream data, long length){

    }
    public void onSuccess(int requestId, InputStream data, long length, String newUrl){

    }

    /**
     * 请求失败时执行,default empty implementation.
     */
    public void onFailure(String Log_TAG, String error){

    }

    public void onFailure(int requestId, String error){

    }
}
