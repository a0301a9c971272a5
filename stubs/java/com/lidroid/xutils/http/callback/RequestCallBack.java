/*
 * Stand-in for xUtils 2's RequestCallBack (the library is served by no registry here): HttpUtils
 * calls one of the two on the main thread when the request ends.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
