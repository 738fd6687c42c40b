/*
 * Callback pair for a network request: onError receives the call and its exception, and onResponse
 * receives the body as a string.
 */
package com.brasatia.qiyiplus.utils;

import okhttp3.Call;

/**
 * 网络请求回调
 */

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
