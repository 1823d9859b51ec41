/*
 * Stand-in for the okhttp-utils wrapper (old 2.x callback API, no request id) that the app had
 * repackaged as arn.http.okhttp3.utils.okhttp; no registry serves it. Only the members the app
 * calls; requests go through real okhttp3, and async results reach the callback on the main
 * thread.
 */
package arn.http.okhttp3.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import arn.http.okhttp3.utils.okhttp.builder.GetBuilder;
import arn.http.okhttp3.utils.okhttp.builder.PostFormBuilder;
import arn.http.okhttp3.utils.okhttp.builder.PostStringBuilder;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler delivery;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        delivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Runs r on the main thread. */
    public void deliver(Runnable r) {
        delivery.post(r);
    }
}
