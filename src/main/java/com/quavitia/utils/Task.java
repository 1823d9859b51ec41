/*
 * Wraps OkHttpUtils for asynchronous GET requests and POST requests with a string body. Each
 * reports the response body to CCallBack.onFinish, or a fixed error code to onFailure. Every
 * callback use is null-checked, so callers may pass null to send a request without waiting for its
 * result. Requests and outcomes are logged at each stage.
 */
package com.quavitia.utils;

import okhttp3.Call;
import okhttp3.Request;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.StringCallback;
import arn.utils.Logger;

import com.quavitia.interfaces.CCallBack;

import java.lang.ref.WeakReference;

public class Task {
    protected static Logger logger = Logger.getLogger();
    protected static String HTTP = "http://";

    public static void get(final String url, final CCallBack<String> cCallBack) {
        logger.d("get() called with: url = [" + url + "], cCallBack = [" + cCallBack + "]");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        logger.d("onBefore() called with: request = [" + request + "]");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        logger.e("onError() called with: call = [" + call + "], e = [" + e + "]");
                        if (cCallBack != null) {
                            // Every kind of error maps to the same code; the exception itself only
                            // reaches the log.
                            cCallBack.onFailure(-80000002, "");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        logger.d("onResponse() called with: response = [" + response + "]");
                        if (cCallBack != null) {
                            cCallBack.onFinish(response);
                        }
                    }

                });
    }

    public static <T> CCallBack getWeakCallBack(CCallBack<T> cCallBack) {
        WeakReference<CCallBack<T>> reference = new WeakReference<CCallBack<T>>(cCallBack);
        return reference.get();
    }

    /**
     * params is sent unchanged as the request body through postString.
     */
    public static void post(String url, String params, final CCallBack<String> cCallBack) {
        logger.d("post() called with: url = [" + url + "], params = [" + params + "]");
        OkHttpUtils
                .postString()
                .url(url)
                .content(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        logger.d("onBefore() called with: request = [" + request + "]");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        logger.e("onError() called with: call = [" + call + "], e = [" + e + "]");
                        // Failures are reported with the same fixed code as in get.
                        if (cCallBack != null) cCallBack.onFailure(-80000002, "");
                    }

                    @Override
                    public void onResponse(String response) {
                        logger.d("onResponse() called with: response = [" + response + "]");
                        if (cCallBack != null) cCallBack.onFinish(response);
                    }
                });
    }
}
